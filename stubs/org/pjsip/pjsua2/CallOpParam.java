package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a call operation's status code (0: its default) and flags. */
public class CallOpParam {
  public int statusCode;
  public CallSetting opt = new CallSetting();

  public CallOpParam() {
  }

  /**
   * The argument is ignored, unlike PJSUA2, where true fills opt with the default call settings.
   */
  public CallOpParam(boolean useDefaultCallSetting) {
  }

  public static class CallSetting {
    public long flag;
  }
}
