package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a call operation's status code (0: the operation's default). */
public class CallOpParam {
  public int statusCode;

  public CallOpParam() {
  }

  public CallOpParam(boolean useDefaultCallSetting) {
  }
}
