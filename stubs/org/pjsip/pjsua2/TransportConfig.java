package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a transport's settings; port 0 takes a free port. */
public class TransportConfig {
  public int port;
}
