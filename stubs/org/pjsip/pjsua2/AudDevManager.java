package org.pjsip.pjsua2;

/** PJSUA2 stand-in (stubs/): the sound device's two bridge ports, with no device behind them. */
public class AudDevManager {
  private final AudioMedia capture;
  private final AudioMedia playback;

  AudDevManager(Endpoint endpoint) {
    capture = new AudioMedia("capture", endpoint);
    playback = new AudioMedia("playback", endpoint);
  }

  public AudioMedia getCaptureDevMedia() {
    return capture;
  }

  public AudioMedia getPlaybackDevMedia() {
    return playback;
  }
}
