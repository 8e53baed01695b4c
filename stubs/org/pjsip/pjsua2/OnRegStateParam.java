package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): given to Account.onRegState; the state is read from Account.getInfo. */
public class OnRegStateParam {
}
