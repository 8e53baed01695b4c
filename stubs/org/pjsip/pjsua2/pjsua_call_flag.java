package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): call flags; the one that releases a local hold. */
public final class pjsua_call_flag {
  public static final int PJSUA_CALL_UNHOLD = 1;
}
