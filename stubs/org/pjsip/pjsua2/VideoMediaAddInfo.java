package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): the info of an added video media; it has no fields here. */
public class VideoMediaAddInfo {
  private final long swigCPtr;

  protected VideoMediaAddInfo(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaAddInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
