package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): an account's identity and the last registration answer. */
public class AccountInfo {
  public String uri;
  public boolean regIsActive;
  public int regStatus;
  public String regStatusText;
}
