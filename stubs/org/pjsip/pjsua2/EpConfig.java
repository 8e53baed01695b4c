package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): endpoint settings given to Endpoint.libInit. */
public class EpConfig {
  public UaConfig uaConfig = new UaConfig();
  public LogConfig logConfig = new LogConfig();
}
