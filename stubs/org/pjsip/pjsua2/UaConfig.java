package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): user agent settings. */
public class UaConfig {
  public String userAgent = "pjsua2";
}
