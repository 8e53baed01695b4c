package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): one line of the library's log. */
public class LogEntry {
  public String msg;

  LogEntry(String msg) {
    this.msg = msg;
  }
}
