package org.pjsip.pjsua2;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sip.*;
import javax.sip.address.SipURI;
import javax.sip.header.*;
import javax.sip.message.*;

/**
 * PJSUA2 stand-in (stubs/): an account on its thread's endpoint. It registers, answering a digest
 * challenge, and hands an INVITE to onIncomingCall. After delete() none of its callbacks runs.
 */
public class Account {
  private static final int EXPIRES = 300;
  private final AccountInfo info = new AccountInfo();
  private final AtomicInteger callIds = new AtomicInteger();
  private final Timer refresh = new Timer(true);
  /** Incoming calls that onIncomingCall has still to bind to a Call. */
  final Map<Integer, ServerTransaction> incoming = new ConcurrentHashMap<>();
  Endpoint endpoint;
  String user;
  volatile boolean deleted;
  /** A REGISTER awaits its final answer. */
  volatile boolean pending;
  private AccountConfig config;
  private String callId;
  private long cseq = 1;
  private boolean registered;

  public void create(AccountConfig cfg) throws Exception {
    endpoint = Endpoint.current.get();
    config = cfg;
    info.uri = cfg.idUri;
    user = ((SipURI) endpoint.addresses.createURI(cfg.idUri)).getUser();
    callId = endpoint.provider.getNewCallId().getCallId();
    endpoint.byCallId.put(callId, this);
    endpoint.accounts.add(this);
    setRegistration(true);
  }

  /** Sends REGISTER: to stay registered, or with Expires 0 to end the registration. */
  public void setRegistration(boolean renew) throws Exception {
    registered = renew;
    pending = true;
    String id = config.idUri;
    Request request = endpoint.request(Request.REGISTER, config.regConfig.registrarUri, id, id,
        callId, cseq++, user);
    request.addHeader(endpoint.headers.createExpiresHeader(renew ? EXPIRES : 0));
    endpoint.provider.getNewClientTransaction(request).sendRequest();
  }

  public AccountInfo getInfo() {
    return info;
  }

  public void delete() {
    deleted = true;
    refresh.cancel();
    endpoint.accounts.remove(this);
    if (registered) {
      try {
        setRegistration(false);
      } catch (Exception e) {
        endpoint.log("unregistration failed: " + e);
      }
    }
  }

  public void onRegState(OnRegStateParam prm) {
  }

  public void onIncomingCall(OnIncomingCallParam prm) {
  }

  void onResponse(Response response, ClientTransaction transaction) throws Exception {
    int code = response.getStatusCode();
    if (code < 200) return;
    Request sent = transaction.getRequest();
    String authorization = code == 401 ? AuthorizationHeader.NAME : ProxyAuthorizationHeader.NAME;
    if ((code == 401 || code == 407) && sent.getHeader(authorization) == null) {
      try {
        ClientTransaction retry = ((SipStackExt) endpoint.stack)
            .getAuthenticationHelper((tx, realm) -> credentials(realm), endpoint.headers)
            .handleChallenge(response, transaction, endpoint.provider, 5);
        cseq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber() + 1;
        retry.sendRequest();
        return;
      } catch (SipException e) {
        endpoint.log("challenge not answered: " + e.getMessage());
      }
    }
    pending = false;
    info.regStatus = code;
    info.regStatusText = response.getReasonPhrase();
    info.regIsActive =
        code < 300 && ((ExpiresHeader) sent.getHeader(ExpiresHeader.NAME)).getExpires() > 0;
    if (!deleted) onRegState(new OnRegStateParam());
    if (info.regIsActive && !deleted) {
      // As in the library, the registration is renewed before it expires.
      refresh.schedule(new TimerTask() {
        public void run() {
          try {
            if (registered) setRegistration(true);
          } catch (Exception e) {
            endpoint.log("registration not renewed: " + e);
          }
        }
      }, (EXPIRES - 30) * 1000L);
    }
  }

  private UserCredentials credentials(String realm) {
    for (AuthCredInfo cred : config.sipConfig.authCreds) {
      if (cred.realm.equals("*") || cred.realm.equals(realm)) {
        return new UserCredentials() {
          public String getUserName() {
            return cred.username;
          }

          public String getPassword() {
            return cred.data;
          }

          public String getSipDomain() {
            return realm;
          }
        };
      }
    }
    return null;
  }

  void onIncoming(RequestEvent event) throws Exception {
    ServerTransaction transaction = event.getServerTransaction();
    if (transaction == null) {
      transaction = endpoint.provider.getNewServerTransaction(event.getRequest());
    }
    OnIncomingCallParam prm = new OnIncomingCallParam();
    prm.callId = callIds.incrementAndGet();
    incoming.put(prm.callId, transaction);
    onIncomingCall(prm);
  }
}
