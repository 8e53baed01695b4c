package com.sollabex.sollabex_mobile

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator

/**
 * Key tones, the ringback tone and the incoming ringtone, played by Android's ToneGenerator and
 * RingtoneManager. Called from the worker and from SIP threads.
 */
class AudioFeedback(private val context: Context) {
    private val tones = ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2)
    private var ringtone: Ringtone? = null

    /** "0"-"9", "*" and "#" play their DTMF tone; any other key plays nothing. */
    fun playKeyTone(key: String) {
        val tone = when (key) {
            "*" -> ToneGenerator.TONE_DTMF_S
            "#" -> ToneGenerator.TONE_DTMF_P
            in (0..9).map { it.toString() } -> ToneGenerator.TONE_DTMF_0 + key.toInt()
            else -> return
        }
        tones.startTone(tone, 150)
    }

    fun startRingback() {
        tones.startTone(ToneGenerator.TONE_SUP_RINGTONE)
    }

    fun stopRingback() {
        tones.stopTone()
    }

    @Synchronized
    fun startIncomingRing() {
        if (ringtone != null) return
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(context, uri)?.also { it.play() }
    }

    @Synchronized
    fun stopIncomingRing() {
        ringtone?.stop()
        ringtone = null
    }
}
