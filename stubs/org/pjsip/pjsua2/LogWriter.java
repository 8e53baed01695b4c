package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): receives the library's log; the application overrides write. */
public class LogWriter {
  public void write(LogEntry entry) {
  }
}
