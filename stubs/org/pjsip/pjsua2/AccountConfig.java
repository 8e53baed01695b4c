package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): an account's settings given to Account.create. */
public class AccountConfig {
  public String idUri;
  public AccountRegConfig regConfig = new AccountRegConfig();
  public AccountSipConfig sipConfig = new AccountSipConfig();
}
