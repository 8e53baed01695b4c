package com.sollabex.sollabex_mobile

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToneGenerator

/** J10-J14 and J16 in an active call from alice to bob, both registered to Kamailio here. */
@RunWith(RobolectricTestRunner::class)
class ControlTest {
    private val alice = Phone().apply { register("alice") }
    private val bob = Phone().apply { register("bob") }
    private val phones = mutableListOf(alice, bob)

    init {
        alice.type("Number", "bob")
        alice.click("Call")
        bob.await("Incoming call from alice")
        bob.click("Answer")
        alice.await("Call: active")
        bob.await("Call: active")
    }

    @After
    fun close() = phones.forEach { it.close() }

    private fun log() = ShadowLog.getLogsForTag("PJSIP").map { it.msg }

    private fun awaitLog(what: String, count: Int = 1, matches: (String) -> Boolean) =
        Phone.await(what) { log().count(matches) >= count }

    @Test
    fun muteStopsAndUnmuteRestartsTheMicrophone() {
        val capture = Regex("conf: Port capture transmitting to port call \\d+")
        val before = log().count { it.matches(capture) }
        alice.click("Mute")
        awaitLog("capture disconnected") { it.matches(Regex("conf: Port capture stop transmitting to port call \\d+")) }
        alice.click("Unmute")
        awaitLog("capture connected again", before + 1) { it.matches(capture) }
    }

    @Test
    fun holdAndResume() {
        val routed = { ShadowLog.getLogsForTag("SollabexSip").count { it.msg.startsWith("Audio routed") } }
        val before = routed()
        alice.click("Hold")
        awaitLog("held offer") { it.startsWith("TX") && it.contains("INVITE sip:") && it.contains("a=sendonly") }
        awaitLog("held answer") { it.startsWith("TX") && it.contains("SIP/2.0 200 OK") && it.contains("a=recvonly") }
        assertEquals(before, routed())
        alice.click("Resume")
        Phone.await("audio routed again on both sides") { routed() == before + 2 }
    }

    @Test
    fun keyPlaysItsToneAndSendsItsDigit() {
        alice.click("5")
        awaitLog("INFO received") { it.startsWith("RX") && it.contains("INFO sip:") && it.contains("Signal=5") }
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_DTMF_5 })
    }

    @Test
    fun speakerOnAndOff() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        alice.click("Speaker on")
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        alice.click("Speaker off")
        assertFalse(audio.isSpeakerphoneOn)
    }

    @Test
    fun transferToCarol() {
        val carol = Phone().apply { register("carol") }
        phones.add(carol)
        alice.type("Number", "carol")
        alice.click("Transfer")
        carol.await("Incoming call from bob")
    }

    @Test
    fun shutdownEndsTheCallAndUnregisters() {
        phones.remove(alice)
        alice.close()
        bob.await("Call: ended")
        awaitLog("the unregistration answered") {
            it.startsWith("RX") && it.contains("SIP/2.0 200 OK") && it.contains(" REGISTER\r\n") && !it.contains("Contact:")
        }
    }
}
