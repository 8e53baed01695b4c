package org.pjsip.pjsua2;

import static org.pjsip.pjsua2.pjsip_inv_state.*;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import javax.sip.*;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * PJSUA2 stand-in (stubs/): a call in a JAIN-SIP dialog. Its SDP directions give its one audio
 * stream's status; no RTP is sent. DTMF goes as SIP INFO; a REFER received calls its target.
 */
public class Call {
  private static final AtomicInteger ids = new AtomicInteger();
  private static final Pattern DIRECTION = Pattern.compile("a=(sendrecv|sendonly|recvonly|inactive)");
  private final int id = ids.incrementAndGet();
  private final Account account;
  private final Endpoint endpoint;
  private final AudioMedia port;
  private final String tag;
  private volatile pjsip_inv_state state = PJSIP_INV_STATE_NULL;
  private String remoteUri = "";
  private String callId;
  private String localDirection;
  private String remoteDirection;
  private int sdpVersion;
  private ServerTransaction invited;
  private ClientTransaction inviting;
  private Dialog dialog;

  public Call(Account acc) {
    this(acc, -1);
  }

  /** Binds to the incoming call that onIncomingCall announced with callId. */
  public Call(Account acc, int callId) {
    account = acc;
    endpoint = acc.endpoint;
    port = new AudioMedia("call " + id, endpoint);
    tag = endpoint.tag();
    invited = acc.incoming.remove(callId);
    if (invited != null) {
      Request invite = invited.getRequest();
      remoteUri = ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().toString();
      remoteDirection = direction(invite);
      this.callId = Endpoint.callId(invite);
      endpoint.byCallId.put(this.callId, this);
      state = PJSIP_INV_STATE_INCOMING;
    }
  }

  public void makeCall(String dstUri, CallOpParam prm) throws Exception {
    callId = endpoint.provider.getNewCallId().getCallId();
    Request invite = endpoint.request(Request.INVITE, dstUri, account.getInfo().uri, dstUri,
        callId, 1, account.user);
    remoteUri = ((ToHeader) invite.getHeader(ToHeader.NAME)).getAddress().toString();
    describe(invite, "sendrecv");
    endpoint.byCallId.put(callId, this);
    inviting = endpoint.provider.getNewClientTransaction(invite);
    dialog = inviting.getDialog();
    inviting.sendRequest();
    setState(PJSIP_INV_STATE_CALLING);
  }

  public void answer(CallOpParam prm) throws Exception {
    respond(prm.statusCode);
  }

  /** Ends the call as its state needs: BYE, CANCEL, or a final answer (603 when unset). */
  public void hangup(CallOpParam prm) throws Exception {
    if (state == PJSIP_INV_STATE_NULL || state == PJSIP_INV_STATE_DISCONNECTED) return;
    if (state == PJSIP_INV_STATE_CONNECTING || state == PJSIP_INV_STATE_CONFIRMED) {
      send(dialog.createRequest(Request.BYE));
      end();
    } else if (invited != null) {
      respond(prm.statusCode != 0 ? prm.statusCode : Response.DECLINE);
    } else {
      endpoint.provider.getNewClientTransaction(inviting.createCancel()).sendRequest();
    }
  }

  public void setHold(CallOpParam prm) throws Exception {
    offer("sendonly");
  }

  /** As in the library, a held call stays held unless the unhold flag is given. */
  public void reinvite(CallOpParam prm) throws Exception {
    boolean unhold = (prm.opt.flag & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
    offer(unhold || !held(localDirection) ? "sendrecv" : localDirection);
  }

  public void dialDtmf(String digits) throws Exception {
    for (char digit : digits.toCharArray()) {
      Request info = dialog.createRequest(Request.INFO);
      info.setContent("Signal=" + digit + "\r\nDuration=160\r\n",
          endpoint.headers.createContentTypeHeader("application", "dtmf-relay"));
      send(info);
    }
  }

  public void xfer(String dest, CallOpParam prm) throws Exception {
    Request refer = dialog.createRequest(Request.REFER);
    refer.addHeader(endpoint.headers.createReferToHeader(endpoint.addresses.createAddress(dest)));
    send(refer);
  }

  public CallInfo getInfo() {
    CallInfo info = new CallInfo();
    info.state = state;
    info.remoteUri = remoteUri;
    if (localDirection != null || remoteDirection != null) {
      CallMediaInfo media = new CallMediaInfo();
      media.type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
      media.status = mediaStatus();
      info.media.add(media);
    }
    return info;
  }

  public AudioMedia getAudioMedia(int medIdx) {
    return port;
  }

  public void onCallState(OnCallStateParam prm) {
  }

  public void onCallMediaState(OnCallMediaStateParam prm) {
  }

  private pjsua_call_media_status mediaStatus() {
    if (localDirection == null || remoteDirection == null || state == PJSIP_INV_STATE_DISCONNECTED) {
      return pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    }
    if (held(remoteDirection)) return pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD;
    if (held(localDirection)) return pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
    return pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
  }

  private static boolean held(String direction) {
    return direction.equals("sendonly") || direction.equals("inactive");
  }

  private void respond(int code) throws Exception {
    Response response = endpoint.messages.createResponse(code, invited.getRequest());
    ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
    response.addHeader(endpoint.contact(account.user));
    if (code / 100 == 2) describe(response, answerTo(remoteDirection));
    invited.sendResponse(response);
    dialog = invited.getDialog();
    if (code < 200) {
      setState(PJSIP_INV_STATE_EARLY);
    } else if (code < 300) {
      mediaChanged();
      setState(PJSIP_INV_STATE_CONNECTING);
    } else {
      end();
    }
  }

  private void offer(String direction) throws Exception {
    Request invite = dialog.createRequest(Request.INVITE);
    invite.setHeader(endpoint.contact(account.user));
    describe(invite, direction);
    send(invite);
  }

  private void send(Request request) throws Exception {
    dialog.sendRequest(endpoint.provider.getNewClientTransaction(request));
  }

  private void describe(Message message, String direction) throws Exception {
    localDirection = direction;
    String ip = "IN IP4 " + endpoint.host;
    message.setContent("v=0\r\no=- " + id + " " + ++sdpVersion + " " + ip + "\r\ns=pjmedia\r\nc="
        + ip + "\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0\r\na=" + direction + "\r\n",
        endpoint.headers.createContentTypeHeader("application", "sdp"));
  }

  private static String direction(Message message) {
    byte[] sdp = message.getRawContent();
    if (sdp == null) return null;
    Matcher matcher = DIRECTION.matcher(new String(sdp, StandardCharsets.UTF_8));
    return matcher.find() ? matcher.group(1) : "sendrecv";
  }

  private static String answerTo(String offer) {
    if (offer == null) return "sendrecv";
    return offer.equals("sendonly") ? "recvonly" : offer.equals("recvonly") ? "sendonly" : offer;
  }

  void onResponse(Response response, ClientTransaction transaction) throws Exception {
    CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
    if (!cseq.getMethod().equals(Request.INVITE)) return;
    int code = response.getStatusCode();
    if (code >= 300) {
      // A refused re-INVITE leaves the call as it was.
      if (state != PJSIP_INV_STATE_CONFIRMED) end();
    } else if (code >= 200) {
      remoteDirection = direction(response);
      dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
      mediaChanged();
      setState(PJSIP_INV_STATE_CONNECTING);
      setState(PJSIP_INV_STATE_CONFIRMED);
    } else if (code > 100 && state == PJSIP_INV_STATE_CALLING) {
      setState(PJSIP_INV_STATE_EARLY);
    }
  }

  void onRequest(RequestEvent event) throws Exception {
    Request request = event.getRequest();
    String method = request.getMethod();
    if (method.equals(Request.ACK)) {
      if (state == PJSIP_INV_STATE_CONNECTING) setState(PJSIP_INV_STATE_CONFIRMED);
      return;
    }
    ServerTransaction transaction = event.getServerTransaction();
    if (transaction == null) transaction = endpoint.provider.getNewServerTransaction(request);
    boolean refer = method.equals(Request.REFER);
    Response ok = endpoint.messages.createResponse(refer ? Response.ACCEPTED : Response.OK, request);
    if (method.equals(Request.INVITE)) {
      remoteDirection = direction(request);
      ok.addHeader(endpoint.contact(account.user));
      describe(ok, answerTo(remoteDirection));
    }
    transaction.sendResponse(ok);
    if (method.equals(Request.INVITE)) mediaChanged();
    if (method.equals(Request.BYE)) end();
    if (method.equals(Request.CANCEL)) respond(Response.REQUEST_TERMINATED);
    if (refer) {
      ReferToHeader target = (ReferToHeader) request.getHeader(ReferToHeader.NAME);
      new Call(account).makeCall(target.getAddress().getURI().toString(), new CallOpParam());
    }
  }

  private void mediaChanged() {
    if (!account.deleted) onCallMediaState(new OnCallMediaStateParam());
  }

  private void setState(pjsip_inv_state next) {
    if (state == next) return;
    state = next;
    if (!account.deleted) onCallState(new OnCallStateParam());
  }

  private void end() {
    endpoint.byCallId.remove(callId);
    setState(PJSIP_INV_STATE_DISCONNECTED);
  }
}
