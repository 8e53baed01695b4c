package com.sollabex.sollabex_mobile

import android.util.Log
import org.pjsip.pjsua2.LogEntry
import org.pjsip.pjsua2.LogWriter

/** Forwards PJSIP native log messages into Android's Logcat under the "PJSIP" tag. */
internal class PjLogWriter : LogWriter() {
    /**
     * Trailing whitespace and newlines are stripped because Logcat adds its own line break. A null
     * message is dropped.
     */
    override fun write(entry: LogEntry) {
        val msg = entry.msg?.trimEnd() ?: return
        Log.d("PJSIP", msg)
    }
}
