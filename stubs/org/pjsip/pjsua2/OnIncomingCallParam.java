package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): given to Account.onIncomingCall; callId binds a Call to it. */
public class OnIncomingCallParam {
  public int callId;
}
