package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): given to Call.onCallMediaState. */
public class OnCallMediaStateParam {
}
