/*
 * Turns a PJSUA2 endpoint into a SIP phone with one account and one tracked call. Public control
 * methods queue their work on a single worker thread, which starts the endpoint on the first
 * register, registers itself with the native library, and then acts on the account or the current
 * call. Native callbacks in the inner account and call classes run on PJSUA2 threads. They report
 * through the Listener, drive ring tones and the incoming-call notification, and update a volatile
 * call snapshot. register must succeed before call or transfer do anything, and shutdown queues a
 * full teardown and then stops the worker from taking new tasks.
 */
package com.sollabex.sollabex_mobile

import android.content.Context
import android.media.AudioManager
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.OnIncomingCallParam
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.TransportConfig
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_transport_type_e
import org.pjsip.pjsua2.pjsua_call_flag
import org.pjsip.pjsua2.pjsua_call_media_status

class PjsipManager(private val context: Context) {

    /**
     * Callbacks may arrive on the worker thread, from failure paths in register and call, or on
     * PJSUA2 threads; states are plain words such as "registered", "failed", "connecting",
     * "disconnected", "dialing", "ringing", "active", "ended", or "state-" plus the raw invite
     * state.
     */
    interface Listener {
        fun onIncomingCall(from: String)
        fun onCallState(state: String)
        fun onRegistrationStatus(state: String)
    }

    companion object {
        private const val TAG = "SollabexSip"

        /**
         * Runs once, when the class is first used, so both native libraries are loaded before any
         * Endpoint is built.
         */
        init {
            // The C++ runtime is loaded before pjsua2.
            System.loadLibrary("c++_shared")
            System.loadLibrary("pjsua2")
        }
    }

    private var listener: Listener? = null
    /**
     * One thread runs the queued tasks in submit order, so tasks never race each other over
     * endpoint, account or currentCall; the callbacks below still read and write currentCall from
     * PJSUA2 threads.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private var endpoint: Endpoint? = null
    private var account: SollabexAccount? = null
    private var currentCall: SollabexCall? = null
    /**
     * Saved by register so uriFor can put bare destinations on the registrar's port.
     */
    private var registrarPort = 0
    /**
     * Also read by onCallMediaState, so a muted microphone stays disconnected when media is
     * reconnected after hold or resume.
     */
    private var muted = false
    /**
     * Reset by shutdown so the worker registers again with a later endpoint; every task calls
     * ensureThreadRegistered before touching PJSUA2.
     */
    private var threadRegistered = false
    private val audio = AudioFeedback(context)
    private val pjLogWriter = PjLogWriter()

    // Lightweight thread-safe call snapshot.
    @Volatile private var snapState: String = "idle"
    @Volatile private var snapFrom: String = ""
    @Volatile private var snapDirection: String = "outgoing"

    fun playKeyTone(key: String) {
        audio.playKeyTone(key)
    }

    /**
     * Returns null while the state is "idle"; otherwise the direction is "incoming" only for calls
     * set up by onIncomingCall.
     */
    fun getCurrentCallSnapshot(): Map<String, String>? {
        val state = snapState
        if (state == "idle") return null
        return mapOf("state" to state, "from" to snapFrom, "direction" to snapDirection)
    }

    fun setListener(l: Listener?) { listener = l }

    private fun ensureThreadRegistered() {
        if (threadRegistered) return
        endpoint?.libRegisterThread("sollabex-worker")
        threadRegistered = true
    }

    /**
     * Builds the endpoint once, in the order create, init, transports, start. Port 0 lets the OS
     * choose a free local port for both the UDP and TCP transports, and level 5 logging reaches
     * Logcat through pjLogWriter.
     */
    private fun ensureStarted() {
        if (endpoint != null) return
        val ep = Endpoint()
        val cfg = EpConfig().apply {
            uaConfig.userAgent = "SollaBex-Mobile/0.1"
            logConfig.level = 5
            logConfig.consoleLevel = 5
            logConfig.writer = pjLogWriter
        }
        ep.libCreate()
        ep.libInit(cfg)
        val tcfg = TransportConfig().apply { port = 0 }
        ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, tcfg)
        ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, tcfg)
        ep.libStart()
        endpoint = ep
        Log.i(TAG, "PJSUA2 endpoint started")
    }

    fun register(server: String, port: Int, username: String, password: String) {
        worker.submit {
            try {
                ensureStarted()
                ensureThreadRegistered()
                account?.runCatching { delete() }
                val cfg = AccountConfig().apply {
                    idUri = "sip:$username@$server"
                    regConfig.registrarUri = "sip:$server:$port"
                    // Digest credentials for any realm ("*"), with data type 0 meaning the
                    // password is given in plain text.
                    val cred = AuthCredInfo("digest", "*", username, 0, password)
                    sipConfig.authCreds.add(cred)
                }
                val acc = SollabexAccount()
                acc.create(cfg)
                account = acc
                registrarPort = port
                Log.i(TAG, "Account created, REGISTER sent")
            } catch (t: Throwable) {
                Log.e(TAG, "register failed", t)
                listener?.onRegistrationStatus("failed")
            }
        }
    }

    /**
     * Leaves the endpoint running, so a later register reuses it; each step ignores its own error
     * so the account is still cleared and "disconnected" is still reported.
     */
    fun unregister() {
        worker.submit {
            try {
                ensureThreadRegistered()
                currentCall?.runCatching {
                    hangup(CallOpParam())
                }
                currentCall = null
                account?.runCatching { setRegistration(false) }
                account?.runCatching { delete() }
                account = null
                listener?.onRegistrationStatus("disconnected")
            } catch (t: Throwable) {
                Log.e(TAG, "unregister failed", t)
            }
        }
    }

    /**
     * Any existing call is hung up first. The snapshot and ringback start only after makeCall
     * succeeds, and onCallState stops the ringback on "active" or "ended".
     */
    fun call(destination: String) {
        worker.submit {
            try {
                ensureThreadRegistered()
                val acc = account ?: run {
                    Log.w(TAG, "call() without account")
                    return@submit
                }
                val uri = uriFor(destination, acc)
                currentCall?.runCatching { hangup(CallOpParam()) }
                val c = SollabexCall(acc)
                c.makeCall(uri, CallOpParam(true))
                currentCall = c
                snapState = "dialing"; snapFrom = destination; snapDirection = "outgoing"
                audio.startRingback()
                Log.i(TAG, "Outgoing call to $uri")
            } catch (t: Throwable) {
                Log.e(TAG, "call failed", t)
                listener?.onCallState("ended")
            }
        }
    }

    /**
     * Clears currentCall at once, so when this call later reaches DISCONNECTED the quiet-call
     * check in onCallState does not apply and "ended" is still reported.
     */
    fun hangup() {
        worker.submit {
            try {
                ensureThreadRegistered()
                currentCall?.runCatching { hangup(CallOpParam()) }
                currentCall = null
            } catch (t: Throwable) { Log.e(TAG, "hangup failed", t) }
        }
    }

    /**
     * Sends 200 OK on the ringing call that onIncomingCall stored; the call then reaches CONFIRMED
     * and onCallState reports "active".
     */
    fun answer() {
        worker.submit {
            try {
                ensureThreadRegistered()
                val c = currentCall ?: return@submit
                val prm = CallOpParam().apply { statusCode = 200 }
                c.answer(prm)
                Log.i(TAG, "answer()")
            } catch (t: Throwable) { Log.e(TAG, "answer failed", t) }
        }
    }

    /**
     * Declines the call with 603 and clears it in the same way as hangup.
     */
    fun reject() {
        worker.submit {
            try {
                ensureThreadRegistered()
                val c = currentCall ?: return@submit
                val prm = CallOpParam().apply { statusCode = 603 }
                c.hangup(prm)
                currentCall = null
                Log.i(TAG, "reject()")
            } catch (t: Throwable) { Log.e(TAG, "reject failed", t) }
        }
    }

    /**
     * The flag is stored even with no call, so the next media connection honours it. Only active
     * audio streams are switched, and an error on one stream does not stop the others.
     */
    fun setMuted(muted: Boolean) {
        worker.submit {
            try {
                ensureThreadRegistered()
                this.muted = muted
                val c = currentCall ?: return@submit
                val ep = endpoint ?: return@submit
                val audMgr = ep.audDevManager()
                val info = c.info
                for (i in 0 until info.media.size) {
                    val mi = info.media[i]
                    if (mi.type == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                        mi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                        val am = c.getAudioMedia(i)
                        if (muted) {
                            runCatching { audMgr.captureDevMedia.stopTransmit(am) }
                        } else {
                            runCatching { audMgr.captureDevMedia.startTransmit(am) }
                        }
                    }
                }
                Log.i(TAG, "setMuted($muted)")
            } catch (t: Throwable) { Log.e(TAG, "setMuted failed", t) }
        }
    }

    /**
     * Holding uses setHold; resuming sends a re-INVITE with default call settings plus the unhold
     * flag.
     */
    fun setHold(onHold: Boolean) {
        worker.submit {
            try {
                ensureThreadRegistered()
                val c = currentCall ?: return@submit
                if (onHold) {
                    c.setHold(CallOpParam())
                } else {
                    // A re-INVITE with the unhold flag resumes the held media.
                    c.reinvite(CallOpParam(true).apply { opt.flag = pjsua_call_flag.PJSUA_CALL_UNHOLD.toLong() })
                }
                Log.i(TAG, "setHold($onHold)")
            } catch (t: Throwable) { Log.e(TAG, "setHold failed", t) }
        }
    }

    fun sendDtmf(digit: String) {
        worker.submit {
            try {
                ensureThreadRegistered()
                val c = currentCall ?: return@submit
                c.dialDtmf(digit)
                Log.i(TAG, "sendDtmf($digit)")
            } catch (t: Throwable) { Log.e(TAG, "sendDtmf failed", t) }
        }
    }

    /**
     * Runs on the caller's thread and touches only the Android AudioManager, not PJSUA2. The
     * communication mode is set first, with errors ignored, before switching the speakerphone.
     */
    @Suppress("DEPRECATION")
    fun setSpeaker(on: Boolean) {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            runCatching { am.mode = AudioManager.MODE_IN_COMMUNICATION }
            am.isSpeakerphoneOn = on
            Log.i(TAG, "setSpeaker($on)")
        } catch (t: Throwable) { Log.e(TAG, "setSpeaker failed", t) }
    }

    /**
     * Asks PJSUA2 to transfer the current call to the destination, resolved the same way as for
     * call.
     */
    fun transfer(destination: String) {
        worker.submit {
            try {
                ensureThreadRegistered()
                val c = currentCall ?: return@submit
                val acc = account ?: return@submit
                val uri = uriFor(destination, acc)
                c.xfer(uri, CallOpParam())
                Log.i(TAG, "transfer to $uri")
            } catch (t: Throwable) { Log.e(TAG, "transfer failed", t) }
        }
    }

    /**
     * A destination that already contains '@' is used as given. A bare number or user is placed on
     * the account's domain, at the registrar's port.
     */
    private fun uriFor(destination: String, acc: Account): String {
        val domain = acc.info.uri.substringAfter('@').substringBefore(':')
        return if (destination.contains('@')) "sip:$destination" else "sip:$destination@$domain:$registrarPort"
    }

    /**
     * Tears down the call, then the account, then the endpoint (libDestroy before delete).
     * worker.shutdown still lets this queued task run, but no task submitted afterwards is
     * accepted.
     */
    fun shutdown() {
        worker.submit {
            try {
                ensureThreadRegistered()
                currentCall?.runCatching { hangup(CallOpParam()) }
                currentCall = null
                account?.runCatching { delete() }
                account = null
                endpoint?.let { ep ->
                    ep.runCatching { libDestroy() }
                    ep.runCatching { delete() }
                }
                endpoint = null
                threadRegistered = false
            } catch (t: Throwable) { Log.e(TAG, "shutdown failed", t) }
        }
        worker.shutdown()
    }

    private inner class SollabexAccount : Account() {
        /**
         * Examples: an active registration with 200 gives "registered", and 403 gives "failed". A
         * 200 after setRegistration(false) leaves regIsActive false and gives "connecting", as
         * does any status below 400 that is not an active 2xx.
         */
        override fun onRegState(prm: OnRegStateParam) {
            try {
                val ai = info
                val status = when {
                    ai.regIsActive && ai.regStatus in 200..299 -> "registered"
                    ai.regStatus >= 400 -> "failed"
                    else -> "connecting"
                }
                Log.i(TAG, "onRegState: $status (sip=${ai.regStatus} ${ai.regStatusText})")
                listener?.onRegistrationStatus(status)
            } catch (t: Throwable) { Log.e(TAG, "onRegState handler failed", t) }
        }

        /**
         * Runs on a PJSUA2 thread. A 180 Ringing is sent immediately. Only one call is tracked, so
         * a call that arrives while another is current is refused with 486 Busy Here.
         */
        override fun onIncomingCall(prm: OnIncomingCallParam) {
            try {
                // The call object is built before the busy check so the 486 reply can be sent on
                // it.
                val c = SollabexCall(this, prm.callId)
                if (currentCall != null) {
                    c.runCatching { answer(CallOpParam().apply { statusCode = 486 }) }
                    return
                }
                val ringing = CallOpParam().apply { statusCode = 180 }
                c.runCatching { answer(ringing) }
                currentCall = c
                // Reduces the remote URI to its user part for the notification, the snapshot and
                // the listener.
                val from = parseRemoteUri(c.info.remoteUri)
                snapState = "ringing"; snapFrom = from; snapDirection = "incoming"
                Log.i(TAG, "onIncomingCall from=$from")
                audio.startIncomingRing()
                // A failure to show the notification is ignored, so the listener still hears of
                // the call.
                IncomingCallNotifier.runCatching { show(this@PjsipManager.context, from) }
                listener?.onIncomingCall(from)
            } catch (t: Throwable) { Log.e(TAG, "onIncomingCall handler failed", t) }
        }
    }

    private inner class SollabexCall : Call {
        constructor(acc: Account) : super(acc)
        constructor(acc: Account, callId: Int) : super(acc, callId)

        /**
         * Maps invite states to the listener's words; any other state is passed through as
         * "state-" plus its value.
         */
        override fun onCallState(prm: OnCallStateParam) {
            try {
                val ci = info
                val status = when (ci.state) {
                    pjsip_inv_state.PJSIP_INV_STATE_CALLING -> "dialing"
                    pjsip_inv_state.PJSIP_INV_STATE_EARLY,
                    pjsip_inv_state.PJSIP_INV_STATE_INCOMING -> "ringing"
                    pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> "active"
                    pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> "ended"
                    else -> "state-${ci.state}"
                }
                Log.i(TAG, "onCallState: $status (state=${ci.state})")
                // A call other than the current one, such as an older call still ending, is quiet.
                if (currentCall != null && currentCall !== this) return
                // Only live states are copied into the snapshot; "ended" instead resets it to idle
                // below.
                if (status in listOf("dialing", "ringing", "active")) snapState = status
                listener?.onCallState(status)
                // Both ring tones and the notification stop once the call is answered or over,
                // whichever side started it.
                if (status == "active" || status == "ended") {
                    IncomingCallNotifier.runCatching { dismiss(this@PjsipManager.context) }
                    audio.stopIncomingRing()
                    audio.stopRingback()
                }
                if (status == "ended") {
                    // The identity check leaves the field alone if another call has already
                    // replaced this one.
                    if (currentCall === this) currentCall = null
                    snapState = "idle"; snapFrom = ""
                }
            } catch (t: Throwable) { Log.e(TAG, "onCallState handler failed", t) }
        }

        /**
         * Connects each active audio stream both ways: remote audio to the speaker and, unless
         * muted, the microphone to the remote side. This runs again whenever media changes, for
         * example after hold or resume.
         */
        override fun onCallMediaState(prm: OnCallMediaStateParam) {
            try {
                val ci = info
                // Returns quietly once shutdown has cleared the endpoint.
                val ep = endpoint ?: return
                val audMgr = ep.audDevManager()
                for (i in 0 until ci.media.size) {
                    val mi = ci.media[i]
                    if (mi.type == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                        mi.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                        val am = getAudioMedia(i)
                        am.startTransmit(audMgr.playbackDevMedia)
                        // The muted flag set by setMuted decides whether the microphone is
                        // reconnected.
                        if (!muted) audMgr.captureDevMedia.startTransmit(am)
                        Log.i(TAG, "Audio routed for media index $i")
                    }
                }
            } catch (t: Throwable) { Log.e(TAG, "onCallMediaState handler failed", t) }
        }
    }

    private fun parseRemoteUri(uri: String): String {
        val scheme = "sip:"
        val idx = uri.indexOf(scheme)
        if (idx < 0) return uri
        val tail = uri.substring(idx + scheme.length)
        val atIdx = tail.indexOf('@')
        if (atIdx > 0) return tail.substring(0, atIdx)
        val end = tail.indexOf('>')
        return if (end > 0) tail.substring(0, end) else tail
    }
}
