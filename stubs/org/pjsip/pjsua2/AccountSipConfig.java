package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): the account's credentials. */
public class AccountSipConfig {
  public AuthCredInfoVector authCreds = new AuthCredInfoVector();
}
