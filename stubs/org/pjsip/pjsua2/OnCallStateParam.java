package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): given to Call.onCallState; the state is read from Call.getInfo. */
public class OnCallStateParam {
}
