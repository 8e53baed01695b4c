/*
 * Wraps a native record with a media id and a target media id; getters and setters go straight to
 * pjsua2JNI using swigCPtr, and the ownership set at construction decides whether delete frees the
 * record.
 */
package org.pjsip.pjsua2;

public class VideoMediaDisconnectInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * The public constructor creates owning wrappers; passing false gives a view whose delete only
   * forgets the pointer.
   */
  protected VideoMediaDisconnectInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaDisconnectInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VideoMediaDisconnectInfo obj) {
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

  /**
   * Synchronized so that concurrent calls from user code and the finalizer cannot free the record
   * twice; afterwards swigCPtr is 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaDisconnectInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMediaId(long value) {
    pjsua2JNI.VideoMediaDisconnectInfo_mediaId_set(swigCPtr, this, value);
  }

  public long getMediaId() {
    return pjsua2JNI.VideoMediaDisconnectInfo_mediaId_get(swigCPtr, this);
  }

  public void setTargetMediaId(long value) {
    pjsua2JNI.VideoMediaDisconnectInfo_targetMediaId_set(swigCPtr, this, value);
  }

  public long getTargetMediaId() {
    return pjsua2JNI.VideoMediaDisconnectInfo_targetMediaId_get(swigCPtr, this);
  }

  public VideoMediaDisconnectInfo() {
    this(pjsua2JNI.new_VideoMediaDisconnectInfo(), true);
  }

}
