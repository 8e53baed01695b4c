package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): media types; only audio is offered. */
public enum pjmedia_type {
  PJMEDIA_TYPE_AUDIO
}
