package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a call's state, peer (its header value) and media. */
public class CallInfo {
  public pjsip_inv_state state;
  public String remoteUri;
  public CallMediaInfoVector media = new CallMediaInfoVector();
}
