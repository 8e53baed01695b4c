package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** PJSUA2 stand-in (stubs/): a bridge port; it keeps the ports it transmits to and logs changes. */
public class AudioMedia {
  private final String name;
  private final Endpoint endpoint;
  private final Set<AudioMedia> sinks = ConcurrentHashMap.newKeySet();

  AudioMedia(String name, Endpoint endpoint) {
    this.name = name;
    this.endpoint = endpoint;
  }

  protected AudioMedia(long cPtr, boolean cMemoryOwn) {
    this("port " + cPtr, null);
  }

  public void startTransmit(AudioMedia sink) {
    if (sinks.add(sink)) log(" transmitting to port ", sink);
  }

  public void stopTransmit(AudioMedia sink) {
    if (sinks.remove(sink)) log(" stop transmitting to port ", sink);
  }

  private void log(String change, AudioMedia sink) {
    if (endpoint != null) endpoint.log("conf: Port " + name + change + sink.name);
  }
}
