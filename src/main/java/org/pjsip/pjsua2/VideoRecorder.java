/*
 * Wraps a native video recorder that can call back into Java. The constructor links this object to
 * the native side so that onMaxSize overrides in subclasses receive native callbacks. Ownership
 * can be moved either way at run time, and the media getters return owning wrappers.
 */
package org.pjsip.pjsua2;

public class VideoRecorder {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoRecorder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoRecorder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(VideoRecorder obj) {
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
        pjsua2JNI.delete_VideoRecorder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first so that delete only zeroes the pointer and leaves the native recorder
   * alone.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Clears the Java flag and informs native code as well, so neither delete nor the finalizer
   * frees the recorder afterwards.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    pjsua2JNI.VideoRecorder_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsua2JNI.VideoRecorder_change_ownership(this, swigCPtr, true);
  }

  public VideoRecorder() {
    this(pjsua2JNI.new_VideoRecorder(), true);
    // Runs after the native object exists, because it needs swigCPtr to link this Java object as
    // the callback target.
    pjsua2JNI.VideoRecorder_director_connect(this, swigCPtr, true, true);
  }

  /**
   * Each overload maps to its own native entry taking fewer arguments, and nothing on the Java
   * side fills in the omitted ones. A null format passes address 0.
   */
  public void createVideoRecorder(String file_name, int args, MediaFormatVideo fmt_video, MediaFormatAudio fmt_audio, long max_size) throws java.lang.Exception {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_0(swigCPtr, this, file_name, args, MediaFormatVideo.getCPtr(fmt_video), fmt_video, MediaFormatAudio.getCPtr(fmt_audio), fmt_audio, max_size);
  }

  public void createVideoRecorder(String file_name, int args, MediaFormatVideo fmt_video, MediaFormatAudio fmt_audio) throws java.lang.Exception {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_1(swigCPtr, this, file_name, args, MediaFormatVideo.getCPtr(fmt_video), fmt_video, MediaFormatAudio.getCPtr(fmt_audio), fmt_audio);
  }

  public void createVideoRecorder(String file_name, int args, MediaFormatVideo fmt_video) throws java.lang.Exception {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_2(swigCPtr, this, file_name, args, MediaFormatVideo.getCPtr(fmt_video), fmt_video);
  }

  public void createVideoRecorder(String file_name, int args) throws java.lang.Exception {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_3(swigCPtr, this, file_name, args);
  }

  public void createVideoRecorder(String file_name) throws java.lang.Exception {
    pjsua2JNI.VideoRecorder_createVideoRecorder__SWIG_4(swigCPtr, this, file_name);
  }

  public VideoMedia getVideoMedia() throws java.lang.Exception {
    // Built with ownership true, so deleting the returned wrapper frees its native media object.
    return new VideoMedia(pjsua2JNI.VideoRecorder_getVideoMedia(swigCPtr, this), true);
  }

  public AudioMedia getAudioMedia() throws java.lang.Exception {
    return new AudioMedia(pjsua2JNI.VideoRecorder_getAudioMedia(swigCPtr, this), true);
  }

  public void onMaxSize() {
    // An exact VideoRecorder calls the plain native method. A subclass calls the explicit base
    // variant, so super.onMaxSize() inside an override runs the native default instead of
    // dispatching back into the override.
    if (getClass() == VideoRecorder.class) pjsua2JNI.VideoRecorder_onMaxSize(swigCPtr, this); else pjsua2JNI.VideoRecorder_onMaxSizeSwigExplicitVideoRecorder(swigCPtr, this);
  }

}
