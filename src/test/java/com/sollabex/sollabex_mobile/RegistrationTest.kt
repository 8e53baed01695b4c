package com.sollabex.sollabex_mobile

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Registration, unregistration and the library log, against Kamailio (stubs/kamailio.cfg) on this machine. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @Test
    fun registersUnregistersAndLogsTheRegister() {
        val phone = Phone()
        phone.register("alice")
        assertTrue(ShadowLog.getLogsForTag("PJSIP").any { it.msg.contains("REGISTER sip:127.0.0.1:5080 SIP/2.0") })
        phone.click("Unregister")
        phone.await("Registration: disconnected")
        phone.close()
    }

    @Test
    fun wrongPasswordFails() {
        val phone = Phone()
        phone.register("alice", "wrong", "Registration: failed")
        phone.close()
    }
}
