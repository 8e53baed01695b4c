package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): log settings; only lines up to level are written. */
public class LogConfig {
  public int level = 5;
  public int consoleLevel = 4;
  public LogWriter writer;
}
