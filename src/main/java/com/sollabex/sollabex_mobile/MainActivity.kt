package com.sollabex.sollabex_mobile

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** The start: one screen, built in code, with a control for each operation of the [PjsipManager]. */
class MainActivity : Activity(), PjsipManager.Listener {
    private lateinit var sip: PjsipManager
    private lateinit var column: LinearLayout
    private lateinit var row: LinearLayout
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sip = PjsipManager(applicationContext)
        sip.setListener(this)
        column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        status = TextView(this).apply { text = "idle" }
        column.addView(status)
        val server = field("Server")
        val port = field("Port", "5060", InputType.TYPE_CLASS_NUMBER)
        val username = field("Username")
        val password = field("Password", "", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        val number = field("Number")
        newRow()
        button("Register") {
            sip.register(server.value(), port.value().toIntOrNull() ?: 5060, username.value(), password.value())
        }
        button("Unregister") { sip.unregister() }
        newRow()
        button("Call") { sip.call(number.value()) }
        button("Answer") { sip.answer() }
        button("Reject") { sip.reject() }
        button("Hang up") { sip.hangup() }
        newRow()
        toggle("Mute", "Unmute") { sip.setMuted(it) }
        toggle("Hold", "Resume") { sip.setHold(it) }
        toggle("Speaker on", "Speaker off") { sip.setSpeaker(it) }
        button("Transfer") { sip.transfer(number.value()) }
        for (keys in listOf("123", "456", "789", "*0#")) {
            newRow()
            for (key in keys.map { it.toString() }) {
                button(key) {
                    sip.playKeyTone(key)
                    sip.sendDtmf(key)
                }
            }
        }
        setContentView(ScrollView(this).apply { addView(column) })
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS), 0)
    }

    /** A screen that comes back shows the call that is still going on. */
    override fun onResume() {
        super.onResume()
        sip.getCurrentCallSnapshot()?.let { show("Call: ${it["state"]}, ${it["direction"]}, ${it["from"]}") }
    }

    override fun onDestroy() {
        sip.shutdown()
        super.onDestroy()
    }

    override fun onIncomingCall(from: String) = show("Incoming call from $from")

    override fun onCallState(state: String) = show("Call: $state")

    override fun onRegistrationStatus(state: String) = show("Registration: $state")

    private fun show(line: String) = runOnUiThread { status.text = line }

    private fun field(hint: String, value: String = "", type: Int = InputType.TYPE_CLASS_TEXT) =
        EditText(this).apply {
            this.hint = hint
            setText(value)
            inputType = type
            column.addView(this)
        }

    private fun EditText.value() = text.toString().trim()

    private fun newRow() {
        row = LinearLayout(this)
        column.addView(row)
    }

    private fun button(label: String, action: (Button) -> Unit) =
        row.addView(Button(this).apply {
            text = label
            setOnClickListener { action(this) }
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

    /** A control with two states: a click flips its label and passes the new state on. */
    private fun toggle(off: String, on: String, action: (Boolean) -> Unit) = button(off) {
        val turnOn = it.text == off
        it.text = if (turnOn) on else off
        action(turnOn)
    }
}
