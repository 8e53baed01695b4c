/*
 * Wraps a native record holding a media id and a target media id, reading and writing each field
 * through pjsua2JNI with the address kept in swigCPtr.
 */
package org.pjsip.pjsua2;

public class VideoMediaConnectInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoMediaConnectInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaConnectInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native record to the caller: it throws unless this wrapper owns the record, clears
   * ownership before delete so delete only zeroes the pointer, and returns the old address; a null
   * argument gives 0.
   */
  protected static long swigRelease(VideoMediaConnectInfo obj) {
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
   * Frees native memory only when owned, then sets the pointer to 0, so a second call or the
   * finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_VideoMediaConnectInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setMediaId(long value) {
    pjsua2JNI.VideoMediaConnectInfo_mediaId_set(swigCPtr, this, value);
  }

  public long getMediaId() {
    return pjsua2JNI.VideoMediaConnectInfo_mediaId_get(swigCPtr, this);
  }

  public void setTargetMediaId(long value) {
    pjsua2JNI.VideoMediaConnectInfo_targetMediaId_set(swigCPtr, this, value);
  }

  public long getTargetMediaId() {
    return pjsua2JNI.VideoMediaConnectInfo_targetMediaId_get(swigCPtr, this);
  }

  public VideoMediaConnectInfo() {
    this(pjsua2JNI.new_VideoMediaConnectInfo(), true);
  }

}
