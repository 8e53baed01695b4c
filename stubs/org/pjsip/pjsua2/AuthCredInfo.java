package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): credentials for a realm ("*": any); data type 0 is a plain password. */
public class AuthCredInfo {
  public String realm;
  public String username;
  public String data;

  public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
    this.realm = realm;
    this.username = username;
    this.data = data;
  }
}
