package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a call's media status, from the SDP directions. */
public enum pjsua_call_media_status {
  PJSUA_CALL_MEDIA_NONE, PJSUA_CALL_MEDIA_ACTIVE, PJSUA_CALL_MEDIA_LOCAL_HOLD, PJSUA_CALL_MEDIA_REMOTE_HOLD
}
