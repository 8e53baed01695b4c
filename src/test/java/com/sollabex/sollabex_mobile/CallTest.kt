package com.sollabex.sollabex_mobile

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.util.DataSource

/** Placing, answering, rejecting and hanging up calls, and the snapshot: alice and bob, registered to Kamailio on this machine. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val alice = Phone().apply { register("alice") }
    private val bob = Phone().apply { register("bob") }
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val players = mutableListOf<MediaPlayer>()

    init {
        val ringtone = DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI)
        ShadowMediaPlayer.addMediaInfo(ringtone, ShadowMediaPlayer.MediaInfo(60_000, 0))
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
    }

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
        assertTrue("Call: dialing" in alice.shown)
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_SUP_RINGTONE })
        assertEquals("alice", notifications.allNotifications.single().extras.getString("android.text"))
        assertTrue(players.single().isPlaying)
        bob.controller.pause().resume()
        bob.await("Call: ringing, incoming, alice")

        bob.click("Answer")
        alice.await("Call: active")
        bob.await("Call: active")
        Phone.await("notification gone, ring stopped") {
            notifications.allNotifications.isEmpty() && !players.single().isPlaying
        }
        val log = ShadowLog.getLogsForTag("PJSIP").map { it.msg }
        assertTrue(log.any { it.matches(Regex("conf: Port call \\d+ transmitting to port playback")) })
        assertTrue(log.any { it.matches(Regex("conf: Port capture transmitting to port call \\d+")) })
        bob.controller.pause().resume()
        bob.await("Call: active, incoming, alice")

        bob.click("Hang up")
        alice.await("Call: ended")
        bob.await("Call: ended")
        bob.controller.pause().resume()
        assertEquals("Call: ended", bob.shown.last())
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
