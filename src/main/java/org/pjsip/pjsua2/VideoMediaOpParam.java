/*
 * Wraps a native parameter block made of five sub-records, for add, remove, connect, disconnect
 * and update operations. Each getter asks pjsua2JNI for a sub-record's address and wraps it
 * without ownership. Each setter passes a sub-record's address, taken with getCPtr, into the
 * block. Lifetime follows the same swigCMemOwn rules as the sub-record wrappers.
 */
package org.pjsip.pjsua2;

public class VideoMediaOpParam {
  /**
   * Address of the native block, read by every getter and setter; 0 after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoMediaOpParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoMediaOpParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VideoMediaOpParam obj) {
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
        pjsua2JNI.delete_VideoMediaOpParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAddInfo(VideoMediaAddInfo value) {
    // A null value passes address 0 through getCPtr.
    pjsua2JNI.VideoMediaOpParam_addInfo_set(swigCPtr, this, VideoMediaAddInfo.getCPtr(value), value);
  }

  /**
   * Returns null when native gives 0. Otherwise the wrapper is built with ownership false, so
   * deleting or collecting it never frees the native sub-record.
   */
  public VideoMediaAddInfo getAddInfo() {
    long cPtr = pjsua2JNI.VideoMediaOpParam_addInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaAddInfo(cPtr, false);
  }

  public void setRemoveInfo(VideoMediaRemoveInfo value) {
    pjsua2JNI.VideoMediaOpParam_removeInfo_set(swigCPtr, this, VideoMediaRemoveInfo.getCPtr(value), value);
  }

  public VideoMediaRemoveInfo getRemoveInfo() {
    long cPtr = pjsua2JNI.VideoMediaOpParam_removeInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaRemoveInfo(cPtr, false);
  }

  public void setConnectInfo(VideoMediaConnectInfo value) {
    pjsua2JNI.VideoMediaOpParam_connectInfo_set(swigCPtr, this, VideoMediaConnectInfo.getCPtr(value), value);
  }

  /**
   * Follows the same non-owning rule as getAddInfo: each call builds a fresh wrapper over the
   * address that native returns.
   */
  public VideoMediaConnectInfo getConnectInfo() {
    long cPtr = pjsua2JNI.VideoMediaOpParam_connectInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaConnectInfo(cPtr, false);
  }

  public void setDisconnectInfo(VideoMediaDisconnectInfo value) {
    pjsua2JNI.VideoMediaOpParam_disconnectInfo_set(swigCPtr, this, VideoMediaDisconnectInfo.getCPtr(value), value);
  }

  public VideoMediaDisconnectInfo getDisconnectInfo() {
    long cPtr = pjsua2JNI.VideoMediaOpParam_disconnectInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaDisconnectInfo(cPtr, false);
  }

  public void setUpdateInfo(VideoMediaUpdateInfo value) {
    pjsua2JNI.VideoMediaOpParam_updateInfo_set(swigCPtr, this, VideoMediaUpdateInfo.getCPtr(value), value);
  }

  public VideoMediaUpdateInfo getUpdateInfo() {
    long cPtr = pjsua2JNI.VideoMediaOpParam_updateInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VideoMediaUpdateInfo(cPtr, false);
  }

  /**
   * Allocates the native block and owns it, so delete or the finalizer releases it.
   */
  public VideoMediaOpParam() {
    this(pjsua2JNI.new_VideoMediaOpParam(), true);
  }

}
