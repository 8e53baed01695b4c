package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a call's media streams. */
public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {
}
