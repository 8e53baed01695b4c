package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a video port of a device. */
public class VideoMedia {
  /**
   * The pointer and ownership flag are dropped, unlike SWIG wrappers, which keep both.
   */
  protected VideoMedia(long cPtr, boolean cMemoryOwn) {
  }
}
