package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): the transports that the stand-in creates. */
public enum pjsip_transport_type_e {
  PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP
}
