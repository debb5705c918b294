/*
 * Runs a client-side Kerberos GSS-API exchange for a service principal. Constructors either call
 * login, which picks a Windows SSPI route or a Subject taken from the caller's context or a JAAS
 * login, or take a ready credential; outside the SSPI route, context creation runs under the
 * Subject through runAs. Server tokens then go through generateClientToken or negotiate into
 * initSecContext, and negotiate switches to wrapMessage once the context is established, marking
 * the exchange completed after the security-layer reply. generateClientToken also caches realm,
 * username, session key and TGT data read from the Subject, and cleanup disposes the GSS objects.
 */
package com.welrovo.jdbc.mongodb.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * Uses Java GSS API to authenticate to KDC using some credential.
 *
 */
public class KerberosGssAuthenticator extends Authenticator {

    private static String footprint = "$Revision$";

    public static final int TOKEN_TYPE_INIT = 1;
    public static final int TOKEN_TYPE_CHALLENGE = 3;

    public static final int FLAG_MUTUAL_AUTH = (1 << 4); // mutual auth required
    public static final int FLAG_DELEGATE = (1 << 1) | (1 << 4); // delegate service ticket
    /**
     * Evaluates to 1 | 2 | 4 | 16 = 23, since FLAG_DELEGATE already includes the mutual-auth bit.
     */
    public static final int FLAG_SEQUENCE = FLAG_DELEGATE | FLAG_MUTUAL_AUTH
            | (1 << 2) | (1 << 0); // use sequencing

    /**
     * Quality of Protection:  Privacy
     */
    public static final byte QOP_PRIVACY = 4;
    /**
     * Quality of Protection:  Integrity
     */
    public static final byte QOP_INTEGRITY = 2;
    /**
     * Quality of Protection:  Authentication only
     */
    public static final byte QOP_AUTHENTICATION = 1;
    /**
     * Quality of Protection:  None
     */
    public static final byte QOP_NONE = 0;
    /**
     * Quality of Protection:  All Levels
     */
    public static final byte QOP_ALL_MASK = 7;

    /**
     * Subject the GSS calls run under; generateClientToken reads its principals and private
     * credentials after each token step.
     */
    private Subject subject;
    /**
     * Set only when login performed its own JAAS login; cleanup logs out only in that case.
     */
    JaasLogin kerberosLogin;
    /**
     * One GSSManager shared by every instance of this class.
     */
    private static GSSManager gssManager = GSSManager.getInstance();

    private GSSName serviceName;
    private GSSCredential gssCredential;
    /**
     * Created by login or the credential constructor; negotiate, both wrapMessage methods, cleanup
     * and the state getters dereference it.
     */
    private GSSContext gssContext;
    /**
     * Replaced on each security-layer wrapMessage call; its privacy flag records whether privacy
     * was the level chosen.
     */
    private MessageProp messageProp;
    /**
     * Largest plaintext that wrap can take for the chosen QOP within the server's maximum buffer
     * size; 0 until wrapMessage succeeds.
     */
    private int wrapSizeLimit;
    private int qopLevel;

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Carries the server token into the privileged action and the client token back out, since
     * runAs discards the action's return value.
     */
    private byte[] token = null;

    /**
     * Appended after the four-byte security-layer header in wrapMessage when non-empty.
     */
    private byte[] authzIdBytes = null;

    public void setAuthzId(String authzId) {
        // Uses the platform default charset; a null authzId throws NullPointerException, and it
        // takes effect only if set before wrapMessage builds the reply.
        authzIdBytes = authzId.getBytes();
    }

    // Session key - a key who's value is known
    private byte[] sessionKey;
	private long sessionKeyType;
	public byte[] getSessionKey() { return sessionKey; }
	public long getSessionKeyType() { return sessionKeyType; }

    // Related to the principal
    private String realm;
    private String username;
	public String getRealm() { return realm; }
	public String getUsername() { return username; }

    // Encoded tgt key
    private byte[] ticketBytes = null;
	// Session key to the tgt - a key who's value is known
    private byte[] ticketSessionKey = null;

    // TGT related
	private long tgtKeyType;
	/**
	 * Index 1 holds the TGT auth time, 2 its end time and 3 its renew-till time, in epoch
	 * milliseconds, each left 0 when the ticket lacks that date.
	 */
	private long[] tgtTimes = null;
	public byte[] getTicket() { return ticketBytes; }
	public byte[] getTicketSessionKey() { return ticketSessionKey; }
	public long getTgtKeyType() { return tgtKeyType; }
	public long[] getTgtTimes() { return tgtTimes; }


    /**
     * Becomes true when wrapMessage sends the security-layer reply; negotiate then refuses further
     * calls until reset.
     */
    private boolean completed = false;
    /**
     * Becomes true in negotiate once initSecContext reports the context established; from then on
     * negotiate hands its input to wrapMessage.
     */
    private boolean established = false;
    
    /**
     * The Windows SSPI path is taken when ellefen.security.jgss.issue.login contains "false" in any
     * case. It is also taken when sun.security.jgss.native is true and sun.security.jgss.lib is
     * unset or names sspi_bridge.
     */
    public void login(String keytabName, String username, Boolean ignoreSubject) throws BufferException {
        try {
            boolean useSspi = false;

            // The SSPI route is only considered on Windows; elsewhere the Subject-based route
            // runs.
            if(System.getProperty("os.name").contains("Windows"))
            {
                String sJgssIssueLogin =  System.getProperty("ellefen.security.jgss.issue.login");
                // A value such as "False" lowercases to contain "false" and selects SSPI before
                // the native-GSS properties are consulted.
                if(sJgssIssueLogin != null && sJgssIssueLogin.toLowerCase().contains("false"))
                {
                    useSspi = true;
                }
                else if(Boolean.getBoolean("sun.security.jgss.native"))
                {
                    String sunSecurityJgssLib =  System.getProperty("sun.security.jgss.lib");
                    // An unset library property counts the same as one naming the SSPI bridge.
                    if(sunSecurityJgssLib == null || sunSecurityJgssLib.toLowerCase().contains("sspi_bridge"))
                    {
                        useSspi = true;
                    }
                }
            }

            if(useSspi)
            {
                // Convert the 'user@domain' to a GSS service name,
                String[] userTokens = keytabName.split("@", 2);
                // split with limit 2 divides at the first '@' only, so "svc@REALM" gives the
                // service name "svc".
                servicePrincipalName = userTokens[0];
                // On this route realm and username come from the environment and the JVM user, not
                // from a ticket.
                realm = System.getenv("USERDNSDOMAIN");
                this.username = System.getProperty("user.name");

                // A new empty Subject; the context on this route is created directly rather than
                // through runAs.
                subject = new Subject();
                serviceName = gssManager.createName(servicePrincipalName, GSSName.NT_HOSTBASED_SERVICE);
                gssCredential = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
                Oid gssOid = new Oid("1.2.840.113554.1.2.2");
                gssContext = gssManager.createContext(serviceName,
                                                      gssOid,
                                                      gssCredential,
                                                      GSSContext.DEFAULT_LIFETIME);
                gssContext.requestMutualAuth(true);
            }
            else
            {
                // When asked to ignore the current subject, log in first
                if (ignoreSubject)
                    subject = null;
                else
                {
                    // currentSubject returns the Subject bound to the caller's context, or null
                    // when there is none.
                    subject = currentSubject(null); // First attempt
                }

                if (subject == null)
                {
                    try {
                        // Falls back to a JAAS login when no current Subject exists or the caller
                        // asked to ignore it.
                        kerberosLogin = new JaasLogin(username);
                        subject = kerberosLogin.getSubject();
                        if (username != null)
                            kerberosLogin.loginContextName = username;
                    } catch (BufferException kbe) {
                        if (ignoreSubject)
                        {
                            // With ignoreSubject the current Subject was never tried, so it is
                            // tried now; on runtimes of version 25 or higher, passing kbe lets a
                            // lookup failure be recorded as suppressed on it.
                            subject = currentSubject(kbe); // second attempt
                        }
                        // If both attempts give no Subject, the original login failure propagates.
                        if (subject == null)
                            throw kbe;
                    }
                }
    
                // Builds the context inside the Subject's privileged scope so credential lookup
                // sees that Subject; the action's return value is unused.
                PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                    public Subject establishContext() throws GSSException {
    
                        // Uses a null name type here, whereas the SSPI route names the service as
                        // NT_HOSTBASED_SERVICE.
                        serviceName = gssManager.createName(servicePrincipalName,
                                                            null);
                        gssCredential = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
                        Oid gssOid = new Oid("1.2.840.113554.1.2.2");
                        gssContext = gssManager.createContext(serviceName,
                                                              gssOid,
                                                              gssCredential,
                                                              GSSContext.DEFAULT_LIFETIME);
                        gssContext.requestMutualAuth(true);
    
                      return null;
                    }

                    @Override
					public Object run() throws Exception {
						return establishContext();
					}
                };
    
                // runAs turns failures inside the action into BufferException; the catches below
                // cover SecurityException and GSSException raised directly on the SSPI route.
                runAs(subject, action);
            }
        } catch (SecurityException e) {
            throw new BufferException(1026, e.getMessage());
        } catch (GSSException e) {
            throw new BufferException(1026, e.getMessage());
        }
    }

    /**
     * Tries the caller's current Subject first and logs in through JAAS only if there is none.
     */
    public KerberosGssAuthenticator(String servicePrincipalName, String username) throws BufferException {
        super(servicePrincipalName);

        // Do the actual work in the 'login' call
        login(servicePrincipalName, username, false);
    }

    /**
     * When ignoreSubject is true, a JAAS login is attempted first and the current Subject is only
     * a fallback.
     */
    public KerberosGssAuthenticator(String servicePrincipalName, String username, Boolean ignoreSubject) throws BufferException {
        super(servicePrincipalName);

        // Do the actual work in the 'login' call
        login(servicePrincipalName, username, ignoreSubject);
    }

    /**
     * Skips login: the context is built from the given credential, so kerberosLogin and the
     * gssCredential field stay null and cleanup neither logs out nor disposes this credential.
     */
    public KerberosGssAuthenticator(String servicePrincipalName, String username, GSSCredential gssCredential) throws BufferException {
        super(servicePrincipalName);

        try {
            subject = new Subject();

            PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                public Subject establishContext() throws GSSException {

                    serviceName = gssManager.createName(KerberosGssAuthenticator.this.servicePrincipalName,
                                                        null);
                    Oid gssOid = new Oid("1.2.840.113554.1.2.2");
                    gssContext = gssManager.createContext(serviceName,
                                                          gssOid,
                                                          gssCredential,
                                                          GSSContext.DEFAULT_LIFETIME);
                    gssContext.requestMutualAuth(true);

                    // Notionally add to the subject the kerberos principal name
                    KerberosPrincipal kprincipal = new KerberosPrincipal(gssCredential.getName().toString());
                    // Giving the empty Subject the credential's principal lets generateClientToken
                    // later derive realm and username from it.
                    subject.getPrincipals().add(kprincipal);

                  return null;
                }

                @Override
				public Object run() throws Exception {
					return establishContext();
				}
            };

            runAs(subject, action);
        } catch (SecurityException e) {
            throw new BufferException(1026, e.getMessage());
        }
    }

    /**
     * The first call passes null: credential delegation is requested and initSecContext starts
     * from an empty token; later calls feed the server token. The result may be null when GSS has
     * nothing to send.
     */
    @Override
    public byte[] generateClientToken(byte[] serverToken) throws BufferException {
        this.token = serverToken;

        PrivilegedExceptionAction action = new PrivilegedExceptionAction<byte[]>() {
            public byte[] negotiateToken() throws GSSException {
                if (token == null) {
                    gssContext.requestCredDeleg(true);
                    token = gssContext.initSecContext(EMPTY_BYTES, 0, EMPTY_BYTES.length);
                } else
                    token = gssContext.initSecContext(token, 0, token.length);

                // Scans principals after each step; the last KerberosPrincipal wins, and
                // "client@CORP" gives realm CORP and username "client".
                for (Object obj : subject.getPrincipals()) {
                    if (obj instanceof KerberosPrincipal) {
                        KerberosPrincipal kprincipal = (KerberosPrincipal)obj;
                        realm = kprincipal.getRealm();

                        // Extract the username from the full name
                        String principame = kprincipal.getName();
                        int at = principame.indexOf('@');
                        if (at != -1) {
                            username = principame.substring(0, at);
                        }
                    }
                }
                // Sorts tickets by server name: the service ticket supplies the session key, and a
                // krbtgt ticket supplies the TGT bytes, key and times.
                for (Object obj : subject.getPrivateCredentials()) {
                    if (obj instanceof KerberosTicket) {
                        KerberosTicket kticket = (KerberosTicket)obj;
                        String sname = kticket.getServer().getName();
                        // For service "svc" and realm R, an exact "svc@R" matches here; the next
                        // branch accepts any realm and adopts the ticket's realm if none is known
                        // yet.
                        if (0 == sname.compareTo(servicePrincipalName + "@" + realm)) {
                                sessionKey = kticket.getSessionKey().getEncoded();
                                sessionKeyType = kticket.getSessionKeyType();
                        }
                        else if (sname.startsWith(servicePrincipalName + "@")) {
                            if (null==realm)
                                realm = kticket.getServer().getRealm();
                            sessionKey = kticket.getSessionKey().getEncoded();
                            sessionKeyType = kticket.getSessionKeyType();
                        }
                        else if (sname.startsWith("krbtgt")) {
                            tgtKeyType = kticket.getSessionKeyType();
                            ticketBytes = kticket.getEncoded();
                            ticketSessionKey = kticket.getSessionKey().getEncoded();
                            tgtTimes = new long[4];
                            Date addDate = kticket.getAuthTime();
                            if (null != addDate) 
                                tgtTimes[1] = tgtTimes[1] = addDate.getTime();
                            Date toDate = kticket.getEndTime();
                            if (null != toDate) 
                                tgtTimes[2] = toDate.getTime();
                            Date renewDate = kticket.getRenewTill();
                            if (null != renewDate) 
                                tgtTimes[3] = renewDate.getTime();
                        }
                    }
                }
                return token;
            }

            @Override
			public byte[] run() throws Exception {
				return negotiateToken();
			}
        };

        runAs(subject, action);
        // Returns the field written by negotiateToken, not the value runAs produced.
        return token;
    }

    /**
     * Version 25 and higher use Subject.callAs, older runtimes Subject.doAs; every failure
     * surfaces as a BufferException with code 1026.
     */
    private <T> void runAs(Subject subject, PrivilegedExceptionAction<T> action)
            throws BufferException {
        if (Platform.getSpecVersion() >= 25.0) {
            try
            {
                Callable<T> callable = new Callable<T>() {               
					@Override
					public T call() throws Exception { return action.run(); }
                };
                // Subject.callAs is looked up reflectively on newer runtimes
                Method callAs = Subject.class.getMethod("callAs"
                        , new Class[] {Subject.class, Callable.class});
                
                callAs.invoke(null, subject, callable);
            } catch (InvocationTargetException e) {
                
                Throwable cause = e.getCause();
                // callAs wraps the action's exception in CompletionException and reflection adds
                // InvocationTargetException, so both layers are peeled to keep a GSSException as
                // the cause.
                if (cause instanceof CompletionException) {
                    cause = cause.getCause();
                }
                if (cause instanceof GSSException) {             
                    throw new BufferException((GSSException)cause, 1026, cause.getMessage());
                } else {
                    throw new BufferException(e, 1026, (cause!=null? cause.getMessage() : e.getMessage()));
                }
            } catch (Exception e) {
                // Reflection failures such as NoSuchMethodException also land here.
                throw new BufferException(e, 1026, e.getMessage());
            }   
        } else {
            try {
                // doAs wraps checked exceptions from the action in PrivilegedActionException; its
                // cause supplies the message.
                Subject.doAs(subject, action);
            } catch (PrivilegedActionException e) {
                Throwable cause = e.getCause();
                throw new BufferException(e, 1026, (cause!=null? cause.getMessage() : e.getMessage()));
            }
        }
    }

    /**
     * Looks up the Subject tied to the calling thread's context; returns null if there is none.
     */
    private static Subject currentSubject(Exception kbe) throws BufferException {
        // Any reflective failure yields null rather than an exception, and is attached as
        // suppressed to kbe when one is given.
        if (Platform.getSpecVersion() >= 25.0) {  
            try {
                Method current = Subject.class.getMethod("current", new Class[] {});              
                return (Subject)current.invoke(null);
            } catch (Exception e) {
                if (kbe != null) {
                    kbe.addSuppressed(e);
                }
            }
            return null;
        }
        
        // Older runtimes read the Subject from the current AccessControlContext, captured before
        // entering doPrivileged and passed to it.
        final AccessControlContext context = AccessController.getContext();
        try {
            return (Subject) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Subject lookupSubject() {
                    return Subject.getSubject(AccessController.getContext());
                }
    
                @Override
				public Object run() throws Exception {
					return lookupSubject();
				}
            }, context);
        } catch (PrivilegedActionException e) {
            Throwable cause = e.getCause();
            throw new BufferException(e, 1026, (cause!=null? cause.getMessage() : e.getMessage()));
        }
    }

    /**
     * Disposes the credential if one was set, always disposes the context, then logs out a JAAS
     * login made by login. On spec version 1.5 or higher the failures are kept: if credential
     * disposal and logout both fail, the logout exception is thrown with the credential's
     * exception set as its cause.
     */
    @Override
    public void cleanup() throws BufferException {
        BufferException chainValue = null;

        try {
            if (gssCredential!=null)
            	gssCredential.dispose();
        } catch (GSSException e) {
           if (Platform.getSpecVersion() >= 1.5)
               chainValue = new BufferException(1000, e.getMessage());
        }
        try {
        	gssContext.dispose();
        } catch (GSSException e) {
           if (Platform.getSpecVersion() >= 1.5)
               chainValue= new BufferException(chainValue, 1000, e.getMessage());
        }
        try {
            if (kerberosLogin!=null)
                kerberosLogin.logout();
        } catch (BufferException kbe) {
            if (Platform.getSpecVersion() >= 1.5) {
                kbe.initCause(chainValue);
                chainValue = kbe;
            }
        }
        
        if (chainValue != null) throw chainValue; // If 1.4 or below, chainValue is just null
    }

    public boolean isEstablished() {
        return gssContext.isEstablished();
    }
    public boolean hasMutualAuth() {
        return gssContext.getMutualAuthState();
    }

    /**
     * Prefers the current Subject, else a JAAS login with the given configuration, and returns the
     * name of the first KerberosPrincipal found; any exception, or no such principal, yields an
     * empty string.
     */
    public static String getKerberosPrincipalName(String jaasConfig) {
        Subject kSubject = null;
        String result = "";
        
        try {
            kSubject = currentSubject(null);
            if (kSubject == null) {
                JaasLogin jLogin = new JaasLogin(jaasConfig);
                kSubject = jLogin.getSubject();
            }
            Set<Principal> kprincipals = kSubject.getPrincipals();
            KerberosPrincipal kPrincipal = null;
            for (Object kprincipal : kprincipals) {
                if (kprincipal instanceof KerberosPrincipal) {
                    kPrincipal = (KerberosPrincipal)kprincipal;
                    result = kPrincipal.getName();
                    break;
                }
            }
            
        } catch (Exception e) {
            // Ignore the exception; the result stays empty
        }
        return result;
    }

    /**
     * Each call advances one step: before the context is established the server token goes to
     * initSecContext, afterwards it goes to wrapMessage, and once completed, calls throw until
     * reset. qopLevelRequested is used only in the wrapMessage step.
     */
    public byte[] negotiate(byte[] challengeToken, int len, int qopLevelRequested) throws BufferException {
        byte[] outputToken;
        byte[] implMechToken;
        
        if (completed)
            throw new BufferException(1026, "Kerberos authentication already completed");
        
        if (established) {
            // Wrap the returned token with the negotiated sec flags, SASL flags, and the authzId
            return wrapMessage(challengeToken, len, qopLevelRequested);
        }

        try {
            implMechToken = gssContext.initSecContext(challengeToken, 0, len);
            if (!gssContext.isEstablished()) {
                // Return whatever is in the buffer (may be null)
                outputToken = implMechToken;
            } else {

                // Setting this routes the next server token, the security-layer offer, to
                // wrapMessage.
                established = true;
                
                if (null != implMechToken) {
                    outputToken = implMechToken;
                }
                else
                    // Create a non-null empty token
                    outputToken = new byte[0];
            }

        } catch (GSSException ge) {
            throw new BufferException(1026, ge.getMessage());
        }

        return outputToken;
    }
    /**
     * Unwraps the server's security-layer offer, a QOP mask byte followed by a three-byte
     * big-endian maximum buffer size, checks it against qopLevelRequested, and wraps the reply:
     * the chosen QOP, the same size bytes and an optional authzId.
     */
    public byte[] wrapMessage(byte[] token, int len, int qopLevelRequested) throws BufferException {
        byte[] result=null;
        // Room for the four-byte header plus up to 1020 authzId bytes; a longer authzId makes
        // arraycopy throw.
        byte[] wrapBuf = new byte[1024];
        byte[] bufferSize = new byte[3];
        int bufferSizeValue;

        // An empty input returns an empty array without setting completed.
        if (len == 0)
            return new byte[0];

        // QOP 0 and the context's confidentiality state are only starting values; unwrap
        // overwrites them from the token.
        messageProp = new MessageProp(0, gssContext.getConfState());
        byte[] challengeToken;
        try {
            challengeToken = gssContext.unwrap(token, 0, len, messageProp);
        } catch (GSSException e) {
            throw new BufferException(1026, e.getMessage());
        }
        if (challengeToken == null || challengeToken.length < 4)
            throw new BufferException(1026, "Error negotiating Quality of Protection");
        bufferSize[0] = challengeToken[1];
        bufferSize[1] = challengeToken[2];
        bufferSize[2] = challengeToken[3];
        // For bytes 07 00 10 00 the mask is 7 and the size 0x001000 = 4096; & 0xff keeps bytes
        // above 127 from turning negative.
        bufferSizeValue = ((challengeToken[1] & 0xff)<<16) | ((challengeToken[2] & 0xff)<<8) | (challengeToken[3] & 0xff);
        byte qopReqByServer = challengeToken[0];
        // Requested and offered masks must share a bit: requesting 2 when the server offers only 1
        // fails here.
        if (0 == (qopLevelRequested & qopReqByServer))
            throw new BufferException(1026
                    , "Error negotiating Quality of Protection "
                    + "(QOP Required: " + challengeToken[0] + ")");
        
        // Pick the highest protection level the server offers
        if ((qopReqByServer & QOP_PRIVACY) != 0) {
        	// The level follows the server's mask alone: with server mask 7 and request 1 the
        	// check passes and privacy, 4, is still chosen.
        	this.qopLevel = QOP_PRIVACY;
            messageProp.setPrivacy(true);
        } else if ((qopReqByServer & QOP_INTEGRITY) != 0) {
        	this.qopLevel = QOP_INTEGRITY;
            messageProp.setPrivacy(false);
        } else {
        	this.qopLevel = QOP_AUTHENTICATION;
            messageProp.setPrivacy(false);
        }
        
        // The server's buffer-size bytes are echoed back unchanged.
        wrapBuf[0] = (byte)this.qopLevel;
        wrapBuf[1] = bufferSize[0];
        wrapBuf[2] = bufferSize[1];
        wrapBuf[3] = bufferSize[2];
        int lenWrb = 4;

        // If possible include the authzId
        if (null !=authzIdBytes && authzIdBytes.length > 0) {
            System.arraycopy(authzIdBytes, 0, wrapBuf, 4, authzIdBytes.length);
            lenWrb = 4 + authzIdBytes.length;
        }

        try {
            result = gssContext.wrap(wrapBuf, 0, lenWrb, messageProp);
            // Uses qopLevel as the QOP argument and the server's buffer size as the output limit.
            this.wrapSizeLimit = gssContext.getWrapSizeLimit(this.qopLevel,
            											gssContext.getConfState(),
            											bufferSizeValue);
        } catch (GSSException ge) {
            throw new BufferException(1026, ge.getMessage());
        }

        // Only a successful wrap marks the exchange done.
        completed = true;
        
        return result;
    }

    /**
     * Clears the negotiation state.
     */
    public void reset() {
        // Only the flags are cleared; gssContext, messageProp and qopLevel keep their values.
        completed = false;
        established = false;
    }

    /**
     * Returns the flag that indicates whether the authentication with the server is complete.
     * 
     * @return true if the authentication is complete.
     */
	public boolean isCompleted() {
			        
	    return completed;
	}
	public GSSContext getGssContext() {
	    return gssContext;
	}
	public GSSCredential getGSSCredential() {
		return gssCredential;
	}
	public MessageProp getMessageProp() {
		return messageProp;
	}
	public int getWrapSizeLimitValue() {
		return wrapSizeLimit;
	}
	public int getQopLevel() {
		return qopLevel;
	}

	
	/**
	 * Despite its name it only unwraps: the token is decrypted or verified with the established
	 * context and the plain bytes are returned, and inMessageProp is not read afterwards.
	 */
	@Override
	public byte[] wrapMessage(byte[] token, int len) throws BufferException {
	    byte[] result=null;
	    
        // Unwrap the message
	    MessageProp inMessageProp = new MessageProp(0, true);
        try {
            result = gssContext.unwrap(token, 0, len, inMessageProp);
        } catch (GSSException e) {
            throw new BufferException(1026, e.getMessage());
        }
	    
        return result; 
	}

}
