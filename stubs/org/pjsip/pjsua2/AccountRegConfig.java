package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): where the account registers. */
public class AccountRegConfig {
  public String registrarUri;
}
