/*
 * Wraps a native video player; all of its calls go through pjsua2JNI with swigCPtr, and native
 * failures surface as java.lang.Exception. The enumeration methods return new vector wrappers that
 * own their native results.
 */
package org.pjsip.pjsua2;

public class VideoPlayer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoPlayer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoPlayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VideoPlayer obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoPlayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates the native player and owns it.
   */
  public VideoPlayer() {
    this(pjsua2JNI.new_VideoPlayer(), true);
  }

  public void createVideoPlayer(String file_name) throws java.lang.Exception {
    pjsua2JNI.VideoPlayer_createVideoPlayer(swigCPtr, this, file_name);
  }

  public AudioMediaVector2 mediaEnumPorts() throws java.lang.Exception {
    // The vector wrapper is built with ownership true, so the caller should delete it or leave it
    // to the finalizer to free the native vector.
    return new AudioMediaVector2(pjsua2JNI.VideoPlayer_mediaEnumPorts(swigCPtr, this), true);
  }

  public VideoMediaVector mediaEnumVidPorts() throws java.lang.Exception {
    // Follows the same owning rule as mediaEnumPorts, applied to the video ports.
    return new VideoMediaVector(pjsua2JNI.VideoPlayer_mediaEnumVidPorts(swigCPtr, this), true);
  }

  public int getVideoDevId() throws java.lang.Exception {
    return pjsua2JNI.VideoPlayer_getVideoDevId(swigCPtr, this);
  }

}
