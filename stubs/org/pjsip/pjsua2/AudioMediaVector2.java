package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a list of audio ports. The stand-in devices decode nothing, so the lists that they give are empty. */
public class AudioMediaVector2 extends java.util.ArrayList<AudioMedia> {
  protected AudioMediaVector2(long cPtr, boolean cMemoryOwn) {
  }
}
