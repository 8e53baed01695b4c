package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): an audio format; pointer 0 stands for the default format. */
public class MediaFormatAudio {
  private transient long swigCPtr;

  protected static long getCPtr(MediaFormatAudio obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
