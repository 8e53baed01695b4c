/*
 * Runs the endpoint on a JAIN-SIP stack bound to the loopback address instead of on the library's
 * native SIP stack, so only peers on this machine can be reached. Unlike the library, which allows
 * a single Endpoint instance, each object here builds its own stack, named from a shared counter.
 */
package org.pjsip.pjsua2;

import gov.nist.core.ServerLogger;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.*;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * PJSUA2 stand-in (stubs/): the endpoint, one JAIN-SIP stack on this machine's loopback address.
 * Every SIP message sent and received goes to the configured LogWriter.
 */
public class Endpoint implements SipListener {
  private static final Map<String, Endpoint> byStackName = new ConcurrentHashMap<>();
  private static final AtomicInteger stacks = new AtomicInteger();
  /** The endpoint that a thread created or registered with. */
  static final ThreadLocal<Endpoint> current = new ThreadLocal<>();
  final String host = InetAddress.getLoopbackAddress().getHostAddress();
  /** The account or call that each Call-ID belongs to. */
  final Map<String, Object> byCallId = new ConcurrentHashMap<>();
  final List<Account> accounts = new CopyOnWriteArrayList<>();
  private final AudDevManager audDevManager = new AudDevManager(this);
  private EpConfig config = new EpConfig();
  SipStack stack;
  SipProvider provider;
  AddressFactory addresses;
  HeaderFactory headers;
  MessageFactory messages;

  public void libCreate() throws Exception {
    String name = "pjsua2-" + stacks.incrementAndGet();
    Properties properties = new Properties();
    properties.setProperty("javax.sip.STACK_NAME", name);
    properties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", MessageLog.class.getName());
    // Level 16 hands every message to the logger.
    properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "16");
    byStackName.put(name, this);
    // Made directly rather than through SipFactory, whose reflection may take another class loader.
    stack = new SipStackImpl(properties);
    addresses = new AddressFactoryImpl();
    headers = new HeaderFactoryImpl();
    messages = new MessageFactoryImpl();
    current.set(this);
  }

  /**
   * Only stores the settings, and of them only the user agent and the log writer with its level
   * are read. Every log line is written once that level is 4 or more, since entries here carry no
   * level of their own as they do in the library.
   */
  public void libInit(EpConfig cfg) {
    config = cfg;
  }

  /**
   * Returns nothing, where the library returns the new transport's id, and binds to the loopback
   * address, where the library binds to all interfaces by default.
   */
  public void transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
    boolean udp = type == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
    int port = cfg.port != 0 ? cfg.port : freePort(udp);
    ListeningPoint point = stack.createListeningPoint(host, port, udp ? "udp" : "tcp");
    if (provider == null) {
      provider = stack.createSipProvider(point);
      provider.addSipListener(this);
    } else {
      provider.addListeningPoint(point);
    }
  }

  /** JAIN-SIP refuses port 0, so the system is asked for a free port first. */
  private int freePort(boolean udp) throws IOException {
    InetAddress address = InetAddress.getByName(host);
    if (udp) {
      try (DatagramSocket socket = new DatagramSocket(0, address)) {
        return socket.getLocalPort();
      }
    }
    try (ServerSocket socket = new ServerSocket(0, 1, address)) {
      return socket.getLocalPort();
    }
  }

  public void libStart() throws Exception {
    stack.start();
  }

  /**
   * The name is ignored, and the thread is only tied to this endpoint through current; the library
   * registers the thread under that name.
   */
  public void libRegisterThread(String name) {
    current.set(this);
  }

  /** As in the library, the accounts unregister first, and the answers are awaited a while. */
  public void libDestroy() throws InterruptedException {
    if (stack == null) return;
    for (Account account : accounts) account.delete();
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end && byCallId.values().stream()
        .anyMatch(handler -> handler instanceof Account && ((Account) handler).pending)) {
      Thread.sleep(20);
    }
    stack.stop();
    byStackName.values().remove(this);
    stack = null;
  }

  public void delete() throws InterruptedException {
    libDestroy();
  }

  public AudDevManager audDevManager() {
    return audDevManager;
  }

  void log(String msg) {
    LogWriter writer = config.logConfig.writer;
    if (writer != null && config.logConfig.level >= 4) writer.write(new LogEntry(msg));
  }

  String tag() {
    return Integer.toHexString(ThreadLocalRandom.current().nextInt());
  }

  /** A request outside a dialog, from the user's contact at the UDP transport. */
  Request request(String method, String uri, String from, String to, String callId, long cseq,
      String user) throws Exception {
    Request request = messages.createRequest(addresses.createURI(uri), method,
        headers.createCallIdHeader(callId), headers.createCSeqHeader(cseq, method),
        headers.createFromHeader(addresses.createAddress(from), tag()),
        headers.createToHeader(addresses.createAddress(to), null),
        List.of(headers.createViaHeader(host, port(), "udp", null)),
        headers.createMaxForwardsHeader(70));
    request.addHeader(contact(user));
    request.addHeader(headers.createUserAgentHeader(List.of(config.uaConfig.userAgent)));
    return request;
  }

  ContactHeader contact(String user) throws Exception {
    return headers.createContactHeader(
        addresses.createAddress("sip:" + user + "@" + host + ":" + port()));
  }

  private int port() {
    return provider.getListeningPoint("udp").getPort();
  }

  static String callId(Message message) {
    return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
  }

  public void processRequest(RequestEvent event) {
    Request request = event.getRequest();
    Object handler = byCallId.get(callId(request));
    try {
      if (handler instanceof Call) {
        ((Call) handler).onRequest(event);
      } else if (request.getMethod().equals(Request.INVITE) && !accounts.isEmpty()) {
        accounts.get(0).onIncoming(event);
      } else if (!request.getMethod().equals(Request.ACK)) {
        provider.sendResponse(
            messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, request));
      }
    } catch (Exception e) {
      log("request not handled: " + e);
    }
  }

  public void processResponse(ResponseEvent event) {
    dispatch(event.getResponse(), event.getClientTransaction());
  }

  /** A request that gets no answer ends as in the library: with 408. */
  public void processTimeout(TimeoutEvent event) {
    ClientTransaction transaction = event.getClientTransaction();
    if (transaction == null) return;
    try {
      dispatch(messages.createResponse(Response.REQUEST_TIMEOUT, transaction.getRequest()),
          transaction);
    } catch (Exception e) {
      log("timeout not handled: " + e);
    }
  }

  private void dispatch(Response response, ClientTransaction transaction) {
    Object handler = byCallId.get(callId(response));
    try {
      if (handler instanceof Call) ((Call) handler).onResponse(response, transaction);
      if (handler instanceof Account) ((Account) handler).onResponse(response, transaction);
    } catch (Exception e) {
      log("response not handled: " + e);
    }
  }

  public void processIOException(IOExceptionEvent event) {
  }

  public void processTransactionTerminated(TransactionTerminatedEvent event) {
  }

  public void processDialogTerminated(DialogTerminatedEvent event) {
  }

  /** JAIN-SIP's message logger; the overloads with a status repeat what the first one writes. */
  public static class MessageLog implements ServerLogger {
    private Endpoint endpoint;

    public void setSipStack(SipStack stack) {
      endpoint = byStackName.get(stack.getStackName());
    }

    public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) {
      if (endpoint != null) {
        endpoint.log((sender ? "TX to " + to : "RX from " + from) + ":\n" + message.encode());
      }
    }

    public void logMessage(SIPMessage message, String from, String to, String status,
        boolean sender, long time) {
    }

    public void logMessage(SIPMessage message, String from, String to, String status,
        boolean sender) {
    }

    public void closeLogFile() {
    }

    public void logException(Exception e) {
    }

    public void setStackProperties(Properties properties) {
    }
  }
}
