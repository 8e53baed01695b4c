package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a video format; pointer 0 stands for the default format. */
public class MediaFormatVideo {
  private transient long swigCPtr;

  protected static long getCPtr(MediaFormatVideo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
