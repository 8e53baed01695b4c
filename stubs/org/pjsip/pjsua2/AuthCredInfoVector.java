package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a list of credentials. */
public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
