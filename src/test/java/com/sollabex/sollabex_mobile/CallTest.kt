package com.sollabex.sollabex_mobile

import android.app.NotificationManager
import android.content.Context
import android.media.ToneGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToneGenerator

/** J5-J9 and J15: two phones, alice and bob, registered to Kamailio on this machine. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val alice = Phone().apply { register("alice") }
    private val bob = Phone().apply { register("bob") }
    private val notifications = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    )

    @After
    fun close() {
        alice.close()
        bob.close()
    }

    private fun aliceCallsBob() {
        alice.type("Number", "bob")
        alice.click("Call")
        bob.await("Incoming call from alice")
        alice.await("Call: ringing")
    }

    @Test
    fun placeReceiveAnswerHangUp() {
        aliceCallsBob()
        assertTrue("dialing" , "Call: dialing" in alice.shown)
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_SUP_RINGTONE })
        assertEquals("alice", notifications.allNotifications.single().extras.getString("android.text"))
        bob.controller.pause().resume()
        bob.await("Call: ringing, incoming, alice")

        bob.click("Answer")
        alice.await("Call: active")
        bob.await("Call: active")
        assertTrue(notifications.allNotifications.isEmpty())
        val log = ShadowLog.getLogsForTag("PJSIP").map { it.msg }
        assertTrue(log.any { it.matches(Regex("conf: Port call \\d+ transmitting to port playback")) })
        assertTrue(log.any { it.matches(Regex("conf: Port capture transmitting to port call \\d+")) })
        bob.controller.pause().resume()
        bob.await("Call: active, incoming, alice")

        bob.click("Hang up")
        alice.await("Call: ended")
        bob.await("Call: ended")
    }

    @Test
    fun rejectEndsTheCall() {
        aliceCallsBob()
        bob.click("Reject")
        alice.await("Call: ended")
    }

    @Test
    fun hangingUpWhileRingingCancels() {
        aliceCallsBob()
        alice.click("Hang up")
        alice.await("Call: ended")
        bob.await("Call: ended")
    }
}
