/*
 * Builds either a time-stamp request or a certificate request over a message or a ready-made hash,
 * sends it to a server with retries, and keeps the returned signed data. Setters fill the fields
 * first. sign() then picks a path from signingMode: mode 3 builds a certificate request in
 * requestCertificate and sends it from requestArcCertificate, and every other mode builds a
 * time-stamp request in requestTimeStamp, optionally CMS-wrapped by signWithCms, and sends it from
 * requestTsaToken. hashedMessage and hashComputed are shared between the setters and both request
 * builders. getSignature reads signedData, which only a successful sign() fills.
 */
package com.soltato.pdfsigner.signing;

import com.soltato.jcaos.arcCert.ARCCertRequest;
import com.soltato.jcaos.arcCert.ARCCertRequestGenerator;
import com.soltato.jcaos.arcCert.HashedIDNInfoGenerator;
import com.soltato.jcaos.arcCert.UsageType;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.tsp.TimeStampReq;
import com.soltato.jcaos.tsp.TimeStampReqGenerator;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.pdfsigner.crypto.HashUtil;
import com.soltato.pdfsigner.crypto.KeyDecryptor;
import com.soltato.pdfsigner.exception.DTException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Calendar;

/**
 * Each instance holds the settings and the result of a signing run. sign() also changes some
 * fields while it runs: hashedMessage, hashComputed, extensionOwner and extensionData.
 */
public final class SignatureClient {
    /***************************
     * 서명수행 관련 
     * 
     ***************************/
    
    private InputStream inputStream    = null;
    /**
     * Raw message text. The request builders hash it only while hashComputed is false.
     */
    private byte[] messageBytes        = null;
    /**
     * Passed to the time-stamp generator as the certificate-request flag. setRequestCert stores
     * true whatever argument it gets.
     */
    private boolean requestCert        = true;
    /**
     * Result of sign(). It is assigned only after the server returns an accepted status.
     */
    private SignedData signedData      = null;
    private String serverUrl           = null;
    private String companyName         = null;
    private String customerCode        = null;
    private String customerKey         = null;
    private String userId              = null;
    private String userPassword        = null;
    private String serviceId           = null;
    private String serviceSecret       = null;
    private String certProfile         = null;
    private String certPolicy          = null;
    private String certIssuer          = null;
    private String certSubject         = null;
    /**
     * Forwarded through setImageNumber on both paths even when still -1.
     */
    private int securityLevel          = -1;
    
    private String requesterName       = null;
    private String authKey             = null;
    private String tsaAuth             = null;
    
    /**
     * Digest of the message. It is either given by the caller or filled in by a request builder.
     */
    private byte[] hashedMessage       = null; 
    /**
     * When true, the builders use hashedMessage as it is instead of hashing messageBytes.
     */
    private boolean hashComputed       = false;
    /**
     * Set only by setSigner. When true, the time-stamp request is CMS-signed before sending.
     */
    private boolean wrapWithCms        = false;
    private String certPath            = null;
    private String keyPath             = null;
    private String keyPassword         = null;
    private String hashAlgorithm       = null;
    
    /**
     * The certificate path throws code 290 when this is false. The time-stamp path only skips
     * setting a policy.
     */
    private boolean hasPolicy          = false;
    
    private String policyOid           = null;
    /**
     * Mode 3 selects the certificate path. Mode 4 adds a nonce and extension to the time-stamp
     * request. Modes 5 and 6 put the extension owner and data into the user id and password. The
     * value is also passed to setTransportMode.
     */
    private int signingMode            = 0;
    /**
     * Total attempts, not extra retries. A value of 0 or less means no attempt is made.
     */
    private int maxRetries             = 3;
    /**
     * Both timeouts are applied only in requestTsaToken; the certificate path does not set them.
     */
    private int connectTimeout         = 10000;
    private int readTimeout            = 15000;

    /**
     * When true, a random 20-byte salt goes into the hashed identifier. When false, the identifier
     * is hashed without one.
     */
    private boolean useSalt       = false;
    private String requesterId   = null;
    private String companyGroupCode = null;
    private String companyGroupName = null;
    private String extensionOwner = null;
    private String extensionData  = null;
    

    static {
        // Registers the crypto provider once, when the class loads, so the generators used below
        // can find it.
        JCAOSProvider.installProvider(false);
    }
	
    /**
     * These setters only store values. The two send methods later pass them to TimeStampClient
     * under other setter names; for example, customerCode goes to setEmployeeName and certIssuer
     * goes to setHeadQuarterCode.
     */
    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public final void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
    public final void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }
    public final void setUserId(String userId) {
        this.userId = userId;
    }
    public final void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
    public final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    public final void setServiceSecret(String serviceSecret) {
        this.serviceSecret = serviceSecret;
    }
    public final void setCertProfile(String certProfile) {
        this.certProfile = certProfile;
    }
    public final void setCertPolicy(String certPolicy) {
        this.certPolicy = certPolicy;
    }
    public final void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }
    public final void setCertSubject(String certSubject) {
        this.certSubject = certSubject;
    }
    public final void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }
    public final void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }
    public final void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
    public final void setTsaAuth(String tsaAuth) {
        this.tsaAuth = tsaAuth;
    }
    public final void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }
    /**
     * Turns on CMS wrapping. keyPassword may be given either encrypted or plain, because
     * signWithCms tries to decrypt it and falls back to the raw value.
     */
    public final void setSigner(String certPath, String keyPath, String keyPassword) {
        this.wrapWithCms = true;
        this.certPath = certPath;
        this.keyPath = keyPath;
        this.keyPassword = keyPassword;
    }
    /**
     * Also sets hasPolicy, which requestCertificate requires.
     */
    public final void setPolicy(String policyOid) {
        this.hasPolicy = true;
        this.policyOid = policyOid;
    }
   
    public final void setUseSalt(boolean useSalt) {
        this.useSalt = useSalt;
    }
    
    public final void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public final void setCompanyGroupCode(String companyGroupCode) {
        this.companyGroupCode = companyGroupCode;
    }

    public final void setCompanyGroupName(String companyGroupName) {
        this.companyGroupName = companyGroupName;
    }

    public final void setExtensionOwner(String extensionOwner) {
        this.extensionOwner = extensionOwner;
    }

    public final void setExtensionData(String extensionData) {
        this.extensionData = extensionData;
    }

    /**
     * See the signingMode field for how each mode value is used.
     */
    public final void setSigningMode(int signingMode) {
        this.signingMode = signingMode;
    }
    
    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
    
    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
    
    
    // CMS signature via PKCS7 using certificate and private key files
    private byte[] signWithCms(byte[] buffer) throws DTException { 
        // Installs the provider again before the certificate and key files are read.
        JCAOSProvider.installProvider(false);
        try {
            byte[] certBuff  = FileUtil.read(certPath);
            byte[] prvKeyBuff   = FileUtil.read(keyPath);
            
            X509Certificate cert = X509Certificate.getInstance(certBuff);
            
            //개인키 패스워드를 암호화 해서 보냈을때 복호화
            String realKeyPassword = null;
            try {
                // Any exception from decryption leaves the given password unchanged, so a plain
                // password also works.
                realKeyPassword = KeyDecryptor.decrypt(keyPassword, "com.soltato.ws.security.components.crypto.key.IndividualKeyPair");
            } catch(Exception ex) {
                realKeyPassword = keyPassword;
            }
            PKCS8PrivateKeyInfo pkinfo  = new PKCS8(realKeyPassword).decrypt(prvKeyBuff);
            
            SignedDataGenerator gen = new SignedDataGenerator("PKCS7");
            gen.setContent(buffer);
            
            // The CMS digest is fixed at SHA256 and does not follow hashAlgorithm.
            SignedData token = gen.generate(cert, pkinfo, "SHA256");
            
            return token.getEncoded(); 
        } catch (Exception cmsex) {
            // Every failure here, including file reads, certificate parsing and wrong key
            // passwords, becomes code 210 with the cause message appended.
            throw new DTException(210, "요청메시지 서명중 에러가 발생하였습니다.\n" + cmsex.getMessage(), cmsex.getStackTrace());
        }
    }
    
    
    /**
     * Builds the DER time-stamp request with hashAlgorithm and returns either those bytes or their
     * CMS-signed form.
     */
    private byte[] requestTimeStamp() throws DTException {
        try {
            TimeStampReqGenerator gen = new TimeStampReqGenerator(hashAlgorithm);

            // With a raw message the generator hashes it itself. With a preset hash the digest is
            // passed through directly.
            if(!hashComputed)
                gen.setMessageToBeHashed(messageBytes);
            else
                gen.setMessageBeHashed(hashedMessage);

            gen.setCertReq(requestCert);
            if (hasPolicy)
                gen.setReqPolicy(policyOid);

            // mode 4: nonce and owner$data extension
            if(signingMode == 4 
                    && extensionOwner != null && extensionData != null){
                // The nonce comes from 3 random bytes read as a signed two's-complement value, so
                // it lies between -8388608 and 8388607.
                byte[] random = new byte[3];
                SecureRandom sr = new SecureRandom();
                sr.nextBytes(random);
                BigInteger nonce = new BigInteger(random);
                gen.setNonce(nonce);
                // The extension value is the owner and data joined by '$' in EUC-KR; for example,
                // owner "A" and data "B" give the bytes of "A$B".
                gen.addExtension("2.5.4.4", false, (extensionOwner+"$"+extensionData).getBytes("euc_kr"));
            }

            TimeStampReq timeRequest = gen.generate();

            // Keeps the digest the generator computed, so hashedMessage matches what was sent.
            // hashComputed stays false here.
            if(!hashComputed)
                hashedMessage = timeRequest.getHashedMessage();

            if(wrapWithCms) {
                return signWithCms(timeRequest.getEncoded());
            }
            else
                return timeRequest.getEncoded();
        } catch (DTException re) {
            throw re;
        } catch (Exception ex) {
            throw new DTException(210, "TSA 요청메시지 만드는 중 에러가 발생하였습니다.\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    
    
    /**
     * Builds a certificate request bound to the requester identity, the policy, the current time
     * and the message hash, and returns its encoding.
     */
    private byte[] requestCertificate() throws DTException {
        
        // length() is never negative, so only a null name or id is rejected here; an empty string
        // passes.
        if(requesterName == null || requesterName.length() < 0) throw new DTException(290, "요청자 이름을 입력하세요");
        
        if(requesterId == null || requesterId.length() < 0) throw new DTException(290, "요청자 식별번호를 입력하세요");

        // This stays all zero unless useSalt fills it. It is used only in the salted branch.
        byte[] salt = new byte[20];
        
        ARCCertRequestGenerator gen = new ARCCertRequestGenerator();
        
        HashedIDNInfoGenerator IIDGen = new HashedIDNInfoGenerator("SHA256");
        
        try {
            
            if(useSalt) {
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
                sr.nextBytes(salt);
                
                gen.setRequester(requesterName, IIDGen.generate(requesterId, salt));
            }
            else {
                gen.setRequester(requesterName, IIDGen.generate(requesterId));
            }

            // The policy throw happens inside the try block and is passed on unchanged by the
            // DTException catch below.
            if (hasPolicy)
                gen.setPolicy(new String[]{policyOid});
            else
                throw new DTException(290, "증명 요청서 정책을 입력하세요 ");
            
            gen.setRequestTime(Calendar.getInstance().getTime());
            
            // Hashes only once, then sets the flag, so a later build on the same instance reuses
            // this digest.
            if(!hashComputed) {
                hashedMessage =  HashUtil.hash(messageBytes, hashAlgorithm);
                hashComputed = true;
            }

            
            // The digest is labelled with hashAlgorithm, so a hash given through setHashedMessage
            // must come from that same algorithm.
            gen.setTargetHashByHashedData(hashAlgorithm, hashedMessage);

            
            // Combines all three usage flags with bitwise OR.
            gen.setUsageType(UsageType.PaperEnable | UsageType.Mobile | UsageType.Online);
            
            ARCCertRequest  req = gen.generate();
            
            return req.getEncoded();
            
        } catch(DTException de) {
            throw de;
        } catch(Exception ex) {
            throw new DTException(210, "증명 요청메시지 생성에 실패하였습니다,.\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    
    /***************************
     * public method
     ***************************/

    public final void sign() throws DTException {
        // mode 3: certificate request instead of a time-stamp request
        if(signingMode == 3) {
            requestArcCertificate();
        }
        else
            requestTsaToken();
    }

    /**
     * Sends the certificate request built once before the loop, so every attempt sends identical
     * bytes.
     */
    private void requestArcCertificate() throws DTException {
        TimeStampClient client = null;
        int attemptsCount = 0;

        byte[] certRequestMsg = requestCertificate();

        // With maxRetries 3, attempts 1 to 3 run. Failures 1 and 2 are swallowed, and on failure 3
        // attemptsCount equals 3, so the exception escapes. With maxRetries 0 the loop never runs
        // and signedData stays unchanged.
        while(attemptsCount++ < maxRetries) {
            try {
                // These checks sit inside the loop, so missing settings use up every attempt
                // before the error is thrown.
                if (serverUrl == null)
                    throw new DTException(280, "서버 접속 정보가 설정되지 않았습니다.");
                if (companyGroupCode == null)
                    throw new DTException(290, "Company group code 정보가 없습니다.");
                if (companyName == null)
                    throw new DTException(290, "Company name 정보가 없습니다.");

                client = new TimeStampClient();

                URL u = new URL(serverUrl);
                // Only http and https URLs are accepted here. The time-stamp path also allows
                // host:port sockets.
                if (u.getProtocol().equalsIgnoreCase("http")) {
                    client.openHttpConnection(u);
                } else if (u.getProtocol().equalsIgnoreCase("https")) {
                    client.openHttpsConnection(u);
                } else
                    throw new DTException(280, "지원하지 않는 프로토콜 입니다.");

                if (companyGroupCode != null)
                    client.groupCode = companyGroupCode;
                if (companyName != null)
                    client.setCompanyName(companyName);
                if (companyGroupName != null)
                    client.authenticateKey = companyGroupName;
                if (userPassword != null)
                    client.setPassword(userPassword);
                if (userId != null)
                    client.setUserId(userId);
                if (serviceId != null)
                    client.setDepartmentName(serviceId);
                if (serviceSecret != null)
                    client.setDepartmentNumber(serviceSecret);
                if (customerCode != null)
                    client.setEmployeeName(customerCode);
                if (customerKey != null)
                    client.setEmployeeNumber(customerKey);
                if (certProfile != null)
                    client.setHeadQuarterName(certProfile);
                if (certPolicy != null)
                    client.setProjectGroupName(certPolicy);
                if (certIssuer != null)
                    client.setHeadQuarterCode(certIssuer);
                if (certSubject != null)
                    client.setProjectGroupCode(certSubject);
                // These three values are forwarded without null checks, unlike the fields above.
                client.setImageNumber(securityLevel);
                client.setProjectNo(authKey);
                client.setProjectDetailNo(tsaAuth);

                TimeStampToken token = client.requestTimeStamp(certRequestMsg);
                // Statuses 0 and 1 are both accepted on this path, while requestTsaToken accepts
                // only 0.
                if (token.getStatus() > 1) {
                    throw new DTException(230, "서버로 부터 에러 응답메세지를 수신하였습니다.\n" + token.getStatusString());
                }
                signedData = token.getSignedData();
                return;
            } catch(DTException re) {
                if(attemptsCount >= maxRetries) throw re;
            } catch(Exception ex) {
                if(attemptsCount >= maxRetries)
                    throw new DTException(260, "시점확인 증명서 발급중 에러가 발생하였습니다.\n" + ex.getMessage(), ex.getStackTrace());
            } finally {
                // This also runs after the successful return, so the connection is closed on every
                // exit.
                if(client != null) client.disconnect();
            }
        }
    }
    
    private void requestTsaToken() throws DTException {
        TimeStampClient tsaClient = null; 
        TimeStampToken token = null;
        int attemptsCount = 0;

        //타임 스탬프 요청 바이트 생성
        byte[] tsqBytes = requestTimeStamp();

        //타임 스탬프 발급 반복
        while(attemptsCount++ < maxRetries) {
            try {
                tsaClient = new TimeStampClient();


                tsaClient.setConnectTimeout(this.connectTimeout);
                tsaClient.setReadTimeout(this.readTimeout);


                String url = this.serverUrl;

                url = url.trim();
                int index = url.indexOf(":");
                String protocol = url;
                if(index > 0){
                    protocol = url.substring(0, index);
                }

                try {
                    if(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")){
                        URL u = new URL(url);
                        if (u.getProtocol().equalsIgnoreCase("http")) {
                            tsaClient.openHttpConnection(u);
                        } else if (u.getProtocol().equalsIgnoreCase("https")) {
                            tsaClient.openHttpsConnection(u);
                        } else
                            throw new DTException(280, "지원하지 않는 프로토콜 입니다.");
                    }
                    else {
                        String [] server = url.split(":");
                        tsaClient.connectSocket(server[0],Integer.parseInt(server[1]));
                    }
                } catch (DTException re) {
                    throw re;
                } catch (Exception ex) {
                    // Bad URLs, a non-numeric port and connection failures all become code 250.
                    throw new DTException(250, "서버 url정보가 잘못되었습니다.\n" + ex.toString(), ex.getStackTrace());
                }

                // Unlike the certificate path, every field is forwarded here even when it is null.
                tsaClient.setCompanyName(companyName);
                tsaClient.setDepartmentName(serviceId);
                tsaClient.setDepartmentNumber(serviceSecret);
                tsaClient.setUserId(userId);
                tsaClient.setPassword(userPassword);
                tsaClient.setEmployeeName(customerCode);
                tsaClient.setEmployeeNumber(customerKey);
                tsaClient.setHeadQuarterName(certProfile);
                tsaClient.setProjectGroupName(certPolicy);
                tsaClient.setHeadQuarterCode(certIssuer);
                tsaClient.setProjectGroupCode(certSubject);
                tsaClient.setImageNumber(securityLevel);
                tsaClient.setProjectNo(authKey);
                tsaClient.setProjectDetailNo(tsaAuth);
                tsaClient.setTransportMode(signingMode);

                // The decrypted owner and data overwrite the stored user id and password. A
                // decryption exception leaves a value as it was. Results are written back to the
                // fields, so later attempts start from the decrypted values.
                if(signingMode == 5
                        || signingMode == 6){
                    try {
                        extensionOwner = KeyDecryptor.decrypt(extensionOwner, "com.soltato.ws.security.components.crypto.key.IndividualKeyPair");
                    } catch(Exception ex) {
                    }

                    try {
                        extensionData = KeyDecryptor.decrypt(extensionData, "com.soltato.ws.security.components.crypto.key.IndividualKeyPair");
                    } catch(Exception ex) {
                    }

                    tsaClient.setUserId(extensionOwner);
                    tsaClient.setPassword(extensionData);
                }

                
                token = tsaClient.requestTimeStamp(tsqBytes);

                // Leaves the loop as soon as any token arrives. Its status is checked after the
                // loop, so an error status is not retried.
                break;
            } catch(DTException re) {
                if(attemptsCount >= maxRetries) throw re;
            } catch(Exception ex) {
                if(attemptsCount >= maxRetries)
                    throw new DTException(200, "TSA 토큰 발급중 에러가 발생하였습니다.\n" + ex.getMessage(), ex.getStackTrace());
            } finally {
                if(tsaClient != null) tsaClient.disconnect();
                // Clearing the reference keeps the next attempt's finally block from disconnecting
                // a client that is already closed.
                tsaClient = null;
            }
        }

        // token is null only when the loop never ran, because the last failed attempt always
        // throws.
        if (token != null) {
            if (token.getStatus() != 0) {
                throw new DTException(230, "서버로 부터 에러 응답메세지를 수신하였습니다.\n" + token.getStatusString());
            }
            signedData = token.getSignedData();
        }
    }

    /**
     * Stores the raw message despite the method name. Clearing the flag makes the builders hash it
     * with hashAlgorithm.
     */
    public final void setMessageHash(byte[] messageBytes) {
        this.hashComputed = false;      // 원문 설정시 해시여부 플래그를 해제한다
        this.messageBytes = messageBytes;
    }

    /**
     * The digest is used as given, so it must match hashAlgorithm.
     */
    public final void setHashedMessage(byte[] hashedMessage) {
        this.hashComputed = true;       // 해시값 설정시 원문해시여부 플래그 설정
        this.hashedMessage = hashedMessage;
    }

    public final void setRequestCert(boolean requestCert) {
        this.requestCert = true;   //증명서 요청시 무조건 증명서 포함한다
    }

    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
       
    /**
     * Encodes the signed data that sign() stored.
     */
    public final byte[] getSignature() throws IOException {
        return signedData.getEncoded();
    }
}
