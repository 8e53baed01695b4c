package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): a list of video ports. The stand-in devices decode nothing, so the lists that they give are empty. */
public class VideoMediaVector extends java.util.ArrayList<VideoMedia> {
  protected VideoMediaVector(long cPtr, boolean cMemoryOwn) {
  }
}
