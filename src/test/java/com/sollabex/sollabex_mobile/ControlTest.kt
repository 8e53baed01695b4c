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

/** In-call controls and shutdown in an active call from alice to bob. */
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

    /** How many lines of the log under the tag match the pattern. */
    private fun logged(pattern: String, tag: String = "PJSIP") =
        ShadowLog.getLogsForTag(tag).count { Regex(pattern, RegexOption.DOT_MATCHES_ALL).containsMatchIn(it.msg) }

    private fun carol() = Phone().apply { register("carol") }.also { phones.add(it) }

    private val microphone = "^conf: Port capture transmitting to port call"

    private fun awaitLogged(pattern: String, count: Int = 1) = Phone.await(pattern) { logged(pattern) >= count }

    @Test
    fun muteStopsAndUnmuteRestartsTheMicrophone() {
        val before = logged(microphone)
        alice.click("Mute")
        awaitLogged("^conf: Port capture stop transmitting to port call")
        alice.click("Unmute")
        awaitLogged(microphone, before + 1)
    }

    /** Alice is muted: resuming routes audio again, but not her microphone. */
    @Test
    fun holdAndResume() {
        val before = logged("Audio routed", "SollabexSip")
        val muted = logged(microphone)
        alice.click("Mute")
        alice.click("Hold")
        awaitLogged("^TX.*INVITE sip:.*a=sendonly")
        awaitLogged("^TX.*200 OK.*a=recvonly")
        awaitLogged("^TX.*ACK sip:", 2)
        assertEquals(before, logged("Audio routed", "SollabexSip"))
        alice.click("Resume")
        Phone.await("audio routed again on both sides") { logged("Audio routed", "SollabexSip") == before + 2 }
        assertEquals(muted, logged(microphone))
    }

    @Test
    fun keyPlaysItsToneAndSendsItsDigit() {
        alice.click("5")
        awaitLogged("^RX.*INFO sip:.*Signal=5")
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
    fun secondCallIsRefusedAndTheFirstGoesOn() {
        val carol = carol()
        carol.type("Number", "bob")
        carol.click("Call")
        carol.await("Call: ended")
        bob.controller.pause().resume()
        bob.await("Call: active, incoming, alice")
        bob.click("Hang up")
        alice.await("Call: ended")
    }

    @Test
    fun transferToCarol() {
        val carol = carol()
        alice.type("Number", "carol")
        alice.click("Transfer")
        carol.await("Incoming call from bob")
    }

    @Test
    fun shutdownEndsTheCallAndUnregisters() {
        phones.remove(alice)
        alice.close()
        bob.await("Call: ended")
        awaitLogged("^RX(?!.*Contact:).*200 OK.* REGISTER\r\n")
    }
}
