/*
 * Imitates the native side with a map from made-up pointers to field tables. alloc hands out
 * pointers in steps of 16 with no memory behind them. The video devices only check or create their
 * file, while the library decodes, renders and records frames.
 */
package org.pjsip.pjsua2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * PJSUA2 stand-in (stubs/): the native entry points of the video wrappers. A struct is a field
 * table behind its pointer; a VideoMediaOpParam embeds its info structs. No video device exists
 * here: the player opens its file, the recorder creates its file, and no frame moves.
 */
public class pjsua2JNI {
  private static final Map<Long, Map<String, Object>> heap = new ConcurrentHashMap<>();
  private static final AtomicLong next = new AtomicLong();
  private static final String[] OP_INFOS =
      {"addInfo", "removeInfo", "connectInfo", "disconnectInfo", "updateInfo"};

  private static long alloc() {
    long ptr = next.addAndGet(16);
    heap.put(ptr, new ConcurrentHashMap<>());
    return ptr;
  }

  /** Like the library, a pointer to no struct fails; here with NullPointerException. */
  private static Map<String, Object> at(long ptr) {
    Map<String, Object> struct = heap.get(ptr);
    if (struct == null) throw new NullPointerException("no struct at " + ptr);
    return struct;
  }

  private static long get(long ptr, String field) {
    return (Long) at(ptr).getOrDefault(field, 0L);
  }

  private static void set(long ptr, String field, long value) {
    at(ptr).put(field, value);
  }

  private static void copy(long from, long to) {
    Map<String, Object> fields = new HashMap<>(at(from));
    at(to).clear();
    at(to).putAll(fields);
  }

  /** A device's entry points fail until its file is open, as in the library. */
  private static void opened(long ptr) throws Exception {
    if (!at(ptr).containsKey("file")) throw new Exception("device not created");
  }

  public static long new_VideoMediaConnectInfo() { return alloc(); }
  public static void delete_VideoMediaConnectInfo(long ptr) { heap.remove(ptr); }
  public static void VideoMediaConnectInfo_mediaId_set(long ptr, VideoMediaConnectInfo self, long value) { set(ptr, "mediaId", value); }
  public static long VideoMediaConnectInfo_mediaId_get(long ptr, VideoMediaConnectInfo self) { return get(ptr, "mediaId"); }
  public static void VideoMediaConnectInfo_targetMediaId_set(long ptr, VideoMediaConnectInfo self, long value) { set(ptr, "targetMediaId", value); }
  public static long VideoMediaConnectInfo_targetMediaId_get(long ptr, VideoMediaConnectInfo self) { return get(ptr, "targetMediaId"); }
  public static long new_VideoMediaDisconnectInfo() { return alloc(); }
  public static void delete_VideoMediaDisconnectInfo(long ptr) { heap.remove(ptr); }
  public static void VideoMediaDisconnectInfo_mediaId_set(long ptr, VideoMediaDisconnectInfo self, long value) { set(ptr, "mediaId", value); }
  public static long VideoMediaDisconnectInfo_mediaId_get(long ptr, VideoMediaDisconnectInfo self) { return get(ptr, "mediaId"); }
  public static void VideoMediaDisconnectInfo_targetMediaId_set(long ptr, VideoMediaDisconnectInfo self, long value) { set(ptr, "targetMediaId", value); }
  public static long VideoMediaDisconnectInfo_targetMediaId_get(long ptr, VideoMediaDisconnectInfo self) { return get(ptr, "targetMediaId"); }
  public static long new_VideoMediaRemoveInfo() { return alloc(); }
  public static void delete_VideoMediaRemoveInfo(long ptr) { heap.remove(ptr); }
  public static void VideoMediaRemoveInfo_mediaId_set(long ptr, VideoMediaRemoveInfo self, long value) { set(ptr, "mediaId", value); }
  public static long VideoMediaRemoveInfo_mediaId_get(long ptr, VideoMediaRemoveInfo self) { return get(ptr, "mediaId"); }
  public static long new_VideoMediaUpdateInfo() { return alloc(); }
  public static void delete_VideoMediaUpdateInfo(long ptr) { heap.remove(ptr); }
  public static void VideoMediaUpdateInfo_mediaId_set(long ptr, VideoMediaUpdateInfo self, long value) { set(ptr, "mediaId", value); }
  public static long VideoMediaUpdateInfo_mediaId_get(long ptr, VideoMediaUpdateInfo self) { return get(ptr, "mediaId"); }

  public static long new_VideoMediaOpParam() {
    long ptr = alloc();
    for (String info : OP_INFOS) set(ptr, info, alloc());
    return ptr;
  }

  public static void delete_VideoMediaOpParam(long ptr) {
    for (String info : OP_INFOS) heap.remove(get(ptr, info));
    heap.remove(ptr);
  }

  public static void VideoMediaOpParam_addInfo_set(long ptr, VideoMediaOpParam self, long value, VideoMediaAddInfo info) { copy(value, get(ptr, "addInfo")); }
  public static long VideoMediaOpParam_addInfo_get(long ptr, VideoMediaOpParam self) { return get(ptr, "addInfo"); }
  public static void VideoMediaOpParam_removeInfo_set(long ptr, VideoMediaOpParam self, long value, VideoMediaRemoveInfo info) { copy(value, get(ptr, "removeInfo")); }
  public static long VideoMediaOpParam_removeInfo_get(long ptr, VideoMediaOpParam self) { return get(ptr, "removeInfo"); }
  public static void VideoMediaOpParam_connectInfo_set(long ptr, VideoMediaOpParam self, long value, VideoMediaConnectInfo info) { copy(value, get(ptr, "connectInfo")); }
  public static long VideoMediaOpParam_connectInfo_get(long ptr, VideoMediaOpParam self) { return get(ptr, "connectInfo"); }
  public static void VideoMediaOpParam_disconnectInfo_set(long ptr, VideoMediaOpParam self, long value, VideoMediaDisconnectInfo info) { copy(value, get(ptr, "disconnectInfo")); }
  public static long VideoMediaOpParam_disconnectInfo_get(long ptr, VideoMediaOpParam self) { return get(ptr, "disconnectInfo"); }
  public static void VideoMediaOpParam_updateInfo_set(long ptr, VideoMediaOpParam self, long value, VideoMediaUpdateInfo info) { copy(value, get(ptr, "updateInfo")); }
  public static long VideoMediaOpParam_updateInfo_get(long ptr, VideoMediaOpParam self) { return get(ptr, "updateInfo"); }

  public static long new_VideoPlayer() { return alloc(); }
  public static void delete_VideoPlayer(long ptr) { heap.remove(ptr); }
  /**
   * Only checks that a regular file exists at the path, whereas the library also opens it as a
   * video stream, so a file that the library could not play passes here.
   */
  public static void VideoPlayer_createVideoPlayer(long ptr, VideoPlayer self, String file) throws Exception {
    if (!new File(file).isFile()) throw new Exception("cannot open " + file);
    at(ptr).put("file", file);
  }

  /**
   * Returns pointer 0 where the library returns a new vector of the player's ports;
   * VideoMediaVector ignores the pointer, so the caller gets an empty list.
   */
  public static long VideoPlayer_mediaEnumPorts(long ptr, VideoPlayer self) throws Exception { opened(ptr); return 0; }
  public static long VideoPlayer_mediaEnumVidPorts(long ptr, VideoPlayer self) throws Exception { opened(ptr); return 0; }

  /** The player renders to the default render device (-2), as in the library. */
  public static int VideoPlayer_getVideoDevId(long ptr, VideoPlayer self) throws Exception { opened(ptr); return -2; }

  public static long new_VideoRecorder() { return alloc(); }
  public static void delete_VideoRecorder(long ptr) { heap.remove(ptr); }

  /** The recorder never reaches a size limit, so it never calls back. */
  public static void VideoRecorder_director_connect(VideoRecorder self, long ptr, boolean own, boolean weak) { }
  public static void VideoRecorder_change_ownership(VideoRecorder self, long ptr, boolean take) { }

  /**
   * Creates or truncates the file and leaves it empty. Every createVideoRecorder overload ignores
   * its formats, media and size limit, where the library writes the recorded streams.
   */
  private static void record(long ptr, String file) throws Exception {
    new FileOutputStream(file).close();
    at(ptr).put("file", file);
  }

  public static void VideoRecorder_createVideoRecorder__SWIG_0(long ptr, VideoRecorder self, String file, int args, long video, MediaFormatVideo fmtVideo, long audio, MediaFormatAudio fmtAudio, long maxSize) throws Exception { record(ptr, file); }
  public static void VideoRecorder_createVideoRecorder__SWIG_1(long ptr, VideoRecorder self, String file, int args, long video, MediaFormatVideo fmtVideo, long audio, MediaFormatAudio fmtAudio) throws Exception { record(ptr, file); }
  public static void VideoRecorder_createVideoRecorder__SWIG_2(long ptr, VideoRecorder self, String file, int args, long video, MediaFormatVideo fmtVideo) throws Exception { record(ptr, file); }
  public static void VideoRecorder_createVideoRecorder__SWIG_3(long ptr, VideoRecorder self, String file, int args) throws Exception { record(ptr, file); }
  public static void VideoRecorder_createVideoRecorder__SWIG_4(long ptr, VideoRecorder self, String file) throws Exception { record(ptr, file); }

  /** The device's ports are the device itself. */
  public static long VideoRecorder_getVideoMedia(long ptr, VideoRecorder self) throws Exception { opened(ptr); return ptr; }
  public static long VideoRecorder_getAudioMedia(long ptr, VideoRecorder self) throws Exception { opened(ptr); return ptr; }
  public static void VideoRecorder_onMaxSize(long ptr, VideoRecorder self) { }
  public static void VideoRecorder_onMaxSizeSwigExplicitVideoRecorder(long ptr, VideoRecorder self) { }
}
