package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): one media stream of a call. */
public class CallMediaInfo {
  public pjmedia_type type;
  public pjsua_call_media_status status;
}
