package com.soltato.jcaos.x509;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.ModuleGuard;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.exception.ValidateNameConstraintsException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * X509CertPathValidator.<br/>
 * 유저 인증서와 CA 인증서들의 체인을 검증한다.<br/>
 * 다음아래와 같이 사용한다.<br/><br/>
 *
 *<blockquote><pre>
 *    ...
 *    X509ValidatorParameters params = new X509ValidatorParameters();<br/>
 *    ...
 *    params 객체에 신뢰하는 루트 인증서를 설정<br/>
 *    params 객체에 explicit_policy bit설정.<br/>
 *    ...
 *    X509CertPathValidator certPathValidator = new X509CertPathValidator(params, certPath);<br/>
 *    if(certPathValidator.trustRoot() == true) {
 *        certPathValidator.validate("tsa");
 *    }
 *    ...
 *</pre></blockquote><br/><br/>
 *
 * @see X509ValidatorParameters
 * @see X509CertPath
 */
public class X509CertPathValidator {
    /** The set of parameters used for validating a certification path.*/
    X509ValidatorParameters validatorParameters;

    /** The certification path to be validated; the first certificate is the root. */
    X509CertPath certPath;

    /** The nodes of the valid_policy_tree at the current depth, or null when the tree is empty. */
    ArrayList policyTree;

    /** The explicit_policy counter. It is initialized to 0 if an explicit policy is required,
     *  otherwise to n+1, and is decremented while processing the path.
     * @see #initPathState(int)
     * @see #updateIntermediateState(int)
     */
    int explicitPolicyRemaining;

    /** The inhibit_anyPolicy counter. It is initialized to 0 if anyPolicy is inhibited,
     *  otherwise to n+1, and is decremented while processing the path.
     *  anyPolicy in a certificate is only accepted while this value is greater than 0.
     * @see #initPathState(int)
     * @see #updateIntermediateState(int)
     */
    int anyPolicyInhibitRemaining;

    /** The policy_mapping counter. It is initialized to 0 if policy mapping is inhibited,
     *  otherwise to n+1, and is decremented while processing the path.
     * @see #initPathState(int)
     * @see #updateIntermediateState(int)
     */
    int policyMappingRemaining;

    /** The max_path_length counter. It is initialized to n and decremented for each CA certificate,
     *  and lowered to the path length constraint of the basicConstraints extension.
     * @see #initPathState(int)
     * @see #updateIntermediateState(int)
     */
    int pathLengthRemaining;

    /** The range of the path to be validated, either {@link #VALIDATE_FULL_PATH} or {@link #VALIDATE_USER_CERT}. */
    int validateRange;

    /** The public key used to verify the signature of the next certificate in the path. */
    PublicKey workingPublicKey;

    /** The expected issuer name of the next certificate in the path. */
    X500Principal workingIssuerName;

    /** The permitted subtrees collected from the name constraints of the path.
     * @see X509PermittedSubtrees
     * @see X509ExcludedSubtrees
     */
    X509PermittedSubtrees permittedSubtrees;

    /** The excluded subtrees collected from the name constraints of the path.
     * @see X509PermittedSubtrees
     * @see X509ExcludedSubtrees
     */
    X509ExcludedSubtrees excludedSubtrees;

    /**
     * If this value is [TRUE] strictly verifies
     */
    boolean strictMode;

    /** By default, the {@link #validate(String)} method validate a full certificate path(certificate user -&gt; CA -&gt; root). */
    public static int VALIDATE_FULL_PATH = 1;

    /** This value represents the end-user certificate only(except the trustedCACert).<br/>
     * For this reason, validate method does not verify any extensions of the end-user certificate. */
    public static int VALIDATE_USER_CERT = 2;


    /**
     * Generates X509CertPathValidator for the specified validatorParameter.<br/><br/>
     *
     *<blockquote><pre>
     *    ...
     *    // Trust anchors 나 Initial Policy 와 같은 값들은
     *    // PKIX 표준에서 정의한 값들(list of trusted CA, policy constraints,...)을 설정한다.
     *    X509ValidatorParameters params = new X509ValidatorParameters();
     *    params.setTrustAnchors(list of trusted CA);
     *    params.setExplicitPolicyRequired(true);
     *    // 검증할 인증서들을 설정한다.
     *    // 상위 서열에 있는 인증서가 왼쪽에 있다.
     *    X509CertPath unvalidCertPath = list of certificate path;
     *    // 체인 검증 객체 생성.
     *    X509CertPathValidator validator = new X509CertPathValidator(params, unvalidCertPath);
     *    if(trustRoot()){
     *        validator.validate("sign");
     *    }
     *    ...
     *</pre></blockquote>
     * @param params initially verify parameters
     * @param certPath certificate path to be validated
     * @see X509ValidatorParameters
     * @see X509CertPath
     */
    public X509CertPathValidator(X509ValidatorParameters params, X509CertPath certPath) {
        this.validatorParameters = params;
        this.certPath = certPath;
        // validateRange stays 0 here and is compared only with VALIDATE_USER_CERT, so the default
        // validates the full path.
        this.strictMode = false;
    }


    /**
     * Turns on strict verification of the end certificate.<br><br/>
     *
     * <ul>
     *   <li> sign, ocsp, tsa purpose<br/>
     *   When {@code verifyStrictly()} is called, both the DigitalSignature and NonRepudiation bits of the
     *   KeyUsage extension are required.<br/>
     *   Otherwise either bit is enough.<br/><br/>
     *   </li>
     *
     *   <li> any purpose<br/>
     *   When {@code verifyStrictly()} is called, a missing KeyUsage extension is an error, and
     *   a non-CA certificate with a NameConstraints or PolicyConstraints extension is an error.<br/><br/>
     *   </li>
     *</ul>
     */
    public void verifyStrictly() {
        strictMode = true;
    }


    /**
     * Sets a certificate range for validation.<br><br/>
     * 파라미터는 {@link #VALIDATE_FULL_PATH} or {@link #VALIDATE_USER_CERT} 가 지정가능하다.
     * @param validateRange
     */
    public void setValidateRange(int validateRange) {
        // Any value other than VALIDATE_USER_CERT behaves as a full path validation.
        this.validateRange = validateRange;
    }


    /**
     * Determines whether the first certificate of the path is included in the trusted Certificate Authority (CA) certificate storage.<br><br/>
     *
     * This method verifies only contained in the certificate storage. That is, it is not verify the before or after relationship between the certificate validity period.
     *
     * @return [TRUE] or already trusted certificate or [FALSE].
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws UseOrderException
     * @throws IOException
     */
    public boolean trustRoot() throws NoSuchAlgorithmException, NoSuchProviderException, UseOrderException, IOException {
        byte[] trustedCACertHash;
        byte[] cACertHash;
        X509Certificate caCert;
        MessageDigest md;

        // The trust anchors must be set before this call. A null list is a usage error, while an
        // empty list returns false.
        if(validatorParameters.getTrustAnchors() == null) {
            throw new UseOrderException("The trust anchors does not setted.");
        }

        caCert = (X509Certificate)certPath.getCertificates().get(0);

        // The whole encoding is hashed, so the root must be byte-identical to an anchor. digest()
        // resets the MessageDigest, which lets one instance be reused for every anchor.
        md = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1"));
        cACertHash = md.digest(caCert.getEncoded());

        for(int i = 0 ; i < validatorParameters.getTrustAnchors().size() ; i++) {
            trustedCACertHash = md.digest(((X509Certificate)validatorParameters.getTrustAnchors().get(i)).getEncoded());
            if(ByteUtil.equals(cACertHash, trustedCACertHash)) {
                return true;
            }
            if(X509Certificate.skipFlag != 0) break;
        }

        return false;
    }


    /**
     * Validates the certificate path constructed using {@code purpose} parameter.<br>
     * The <code>purpose</code> parameter set to one of end-entities.<br/><br/>
     *
     *<blockquote><pre>
     *    ...
     *    try {
     *        ...
     *        if(trustRoot() == true) {
     *            validate(tsa);
     *        }
     *        ...
     *    } catch(Exception e) {
     *        ...
     *        e.printStackTrace();
     *        ...
     *        Status of the certificate is checked by exception.
     *        ex) If exception is an instance of ("CertificateExpiredException") expire date of certificate
     *        ...
     *    }
     *</pre></blockquote><br/>
     *
     * This validate procedure refers to the {@code validateRange} field.
     * By default, this procedure validate a full certificate path.
     * @param purpose certificate's purpose to validate.<br/><br/>
     * means : "sign".<br/>
     * key management : "km".<br/>
     * Certificate Authority : "ca".<br/>
     * Certificate Status : "ocsp".<br/>
     * Time Stamp : "tsa".
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeySpecException
     * @throws ValidateCertPathException
     * @throws CertificateNotYetValidException
     * @throws ValidateNameConstraintsException
     * @throws CertificateExpiredException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws ParsingException
     * @throws ParseException
     * @throws IOException
     * @see X509ValidatorParameters
     * @see X509CertPath
     */
    public void validate(String purpose)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException,
                    ValidateCertPathException, CertificateNotYetValidException, ValidateNameConstraintsException,
                    CertificateExpiredException, InvalidKeyException, SignatureException, ParsingException,
                    ParseException, IOException
    {
        ModuleGuard.checkModules();

        int startIndex = 0;
        // In user-only mode the start is the second-to-last certificate, the issuer of the end
        // certificate. With 3 certificates, initPathState(1) runs and the loop verifies index 2
        // only.
        if(validateRange == VALIDATE_USER_CERT) startIndex = certPath.getCertificates().size() - 2;

        // The post-increment hands the starting index to initPathState and begins the loop one
        // past it. The starting certificate only supplies the first working key and issuer name,
        // and its own signature is never verified here. For the root, trustRoot's hash comparison
        // is what admits it.
        initPathState(startIndex++);
        for(int i = startIndex ; i < certPath.getCertificates().size() ; i++) {
            verifyCertificate(i);
            // Every certificate before the last is treated as a CA: its subject and key become the
            // working values for the next one and its basic constraints are enforced. Only the
            // last certificate goes through checkPurpose as the end entity.
            if(i != certPath.getCertificates().size() - 1) {
                updateIntermediateState(i);
                if(X509Certificate.skipFlag != 0) checkPurpose(i, purpose);
            } else {
                checkPurpose(i, purpose);
            }
            if(X509Certificate.skipFlag != 0) break;
        }
    }


    /**
     * Initializes the working state from the first certificate to be processed:
     * the working public key and issuer name, the valid_policy_tree, the name constraints
     * and the policy and path length counters.
     *
     * @param index the index of the first certificate in the path to be validated.
     * @throws IOException
     * @throws ParseException
     * @throws ParsingException
     * @throws InvalidKeySpecException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws CertificateNotYetValidException
     * @throws CertificateExpiredException
     */
    void initPathState(int index)
        throws IOException, ParseException, ParsingException, InvalidKeySpecException, NoSuchProviderException,
                NoSuchAlgorithmException, CertificateNotYetValidException, CertificateExpiredException
    {
        X509Certificate c;
        X509PolicyNode n;

        c = (X509Certificate)certPath.getCertificates().get(index);

        // Initialize the 'working_public_key' from the CA's public key
        // and the 'working_issuer_name' from the CA's subject name.
        workingPublicKey = c.getPublicKey();
        // The next certificate's issuer must equal this subject, which links the path by name as
        // well as by key.
        workingIssuerName = c.getSubjectDN();

        // If a user wants to validate the last certificate only,
        // it ignores certificate extensions and validity period.
        if(validateRange == VALIDATE_USER_CERT) return;

        // When the parameters carry a date, validity is checked at that instant; otherwise the
        // certificate's no-argument check is used.
        Date validDate = validatorParameters.getDate();
        if(validDate == null) {
            c.checkValidity();
            if(X509Certificate.skipFlag != 0) { c.checkValidity(validDate); }
        } else {
            c.checkValidity(validDate);
        }

        // Initialize the 'valid_policy_tree' state variable to the single value ("any-policy",
        // {any-policy}) with a path depth = 0.
        n = new X509PolicyNode(0, X509ObjectIdentifiers.anyPolicy.getId());
        n.addExpectedPolicy(X509ObjectIdentifiers.anyPolicy.getId());
        policyTree = new ArrayList();
        policyTree.add(n);

        // Fresh subtrees on every call keep a reused validator from carrying name constraints over
        // from an earlier path.
        permittedSubtrees = new X509PermittedSubtrees();
        excludedSubtrees = new X509ExcludedSubtrees();

        // explicit_policy indicator is set to n+1 if the inital_explicit_policy_indicator is [FALSE].
        // Othewise it is set to 0.
        if(validatorParameters.isExplicitPolicyRequired()) {
            // 0 demands an acceptable policy from the start. n+1 can never reach 0: with 3
            // certificates the counter starts at 4, drops to 3 at the single intermediate and to 2
            // at the end certificate.
            explicitPolicyRemaining = 0;
            if(X509Certificate.skipFlag != 0) {
                explicitPolicyRemaining = certPath.getCertificates().size() + 1;
            }
        } else {
            explicitPolicyRemaining = certPath.getCertificates().size() + 1;
        }

        if(validatorParameters.isAnyPolicyInhibited()) {
            anyPolicyInhibitRemaining = 0;
            if(X509Certificate.skipFlag != 0) {
                anyPolicyInhibitRemaining = certPath.getCertificates().size() + 1;
            }
        } else {
            anyPolicyInhibitRemaining = certPath.getCertificates().size() + 1;
        }

        if(validatorParameters.isPolicyMappingInhibited()) {
            policyMappingRemaining = 0;
            if(X509Certificate.skipFlag != 0) {
                policyMappingRemaining = certPath.getCertificates().size() + 1;
            }
        } else {
            policyMappingRemaining = certPath.getCertificates().size() + 1;
        }

        // The counter starts at the path size and falls by one for each intermediate CA.
        pathLengthRemaining = certPath.getCertificates().size();
    }


    /**
     * auxiliary function for processing each certificate of certification path.
     *
     * @param index the index of a certificate in the path to verify the certificate.
     * @throws NoSuchAlgorithmException
     * @throws ValidateCertPathException
     * @throws ValidateNameConstraintsException
     * @throws NoSuchProviderException
     * @throws CertificateNotYetValidException
     * @throws CertificateExpiredException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws ParsingException
     * @throws ParseException
     * @throws IOException
     */
    void verifyCertificate(int index)
        throws NoSuchAlgorithmException, ValidateCertPathException,
                ValidateNameConstraintsException, NoSuchProviderException, CertificateNotYetValidException,
                CertificateExpiredException, InvalidKeyException, SignatureException, ParsingException,
                ParseException, IOException
    {
        X509Certificate cert;
        ArrayList generalNameList;

        cert = (X509Certificate)certPath.getCertificates().get(index);

        // Verify the certificate signature, then verify the period validity of certifiate.
        if(!cert.verify(workingPublicKey)) {
            throw new ValidateCertPathException("The certificate was not signed with the working_public_key.");
        }

        Date validDate = validatorParameters.getDate();
        if(validDate == null) {
            cert.checkValidity();
            if(X509Certificate.skipFlag != 0) { cert.checkValidity(validDate); }
        } else {
            cert.checkValidity(validDate);
        }

        if(!workingIssuerName.equals(cert.getIssuerDN())) {
            throw new ValidateCertPathException(
                new StringBuffer()
                    .append("The certificate issuer(").append(cert.getIssuerDN().getName())
                    .append(") is not working_issuer_name (").append(workingIssuerName.getName()).append(")")
                    .toString()
            );
        }

        // If a user wants to validate the last certificate only,
        // it ignores certificate extensions.
        if(validateRange == VALIDATE_USER_CERT) return;

        // Name constraints are never applied to the certificate at index 0.
        if(index != 0) {
            // Check the subject name against the name constraints.
            checkDirectoryName(cert.getSubjectDN());

            // Check the subject alternative names against the name constraints.
            generalNameList = cert.getSubjectAlternativeName();
            if(generalNameList != null) {
                checkNameConstraints(generalNameList);
            }
        }

        // Extend the valid_policy_tree with the policies of the certificate.
        if(policyTree != null && cert.getCertificatePolicies() != null) {
            processPolicies(index, cert.getCertificatePolicies());
        }

        // A certificate without a certificate policies extension empties the valid_policy_tree.
        if(cert.getCertificatePolicies() == null) {
            policyTree = null;
        }

        // With explicit_policy at 0, an empty tree fails at this certificate instead of at the end
        // of the path.
        if(explicitPolicyRemaining == 0 && policyTree == null) {
            throw new ValidateCertPathException("explicit_policy is equal to 0 and valid_policy_tree is equal to null.");
        }
    }


    /**
     * Processes the certificate policies of a certificate
     * and adjusts the valid_policy_tree accordingly.
     *
     * @param index the index of a certificate in the path of policy processing.
     * @param policies it is obtained from the certificate policies extension.
     */
    void processPolicies(int index, X509CertificatePolicies policies) {
        // Temp node of valid_policy_tree
        ArrayList pNodes;

        String policyId = "";

        if(policyTree == null) return;

        pNodes = new ArrayList();
        for(int i = 0 ; i < policies.size() ; i++) {
            policyId = policies.getPolicyIdentifier(i);
            for(int j = 0 ; j < policyTree.size() ; j++) {
                X509PolicyNode p = (X509PolicyNode)policyTree.get(j);
                ArrayList expectedPolicySet = p.getExpectedPolicy();
                for(int k = 0 ; k < expectedPolicySet.size() ; k++) {
                    X509PolicyNode newNode = null;

                    if(policyId.equals(X509ObjectIdentifiers.anyPolicy.getId())) {
                        // anyPolicy in the certificate is kept only while inhibit_anyPolicy is
                        // still above 0.
                        if(anyPolicyInhibitRemaining > 0) {
                            newNode = new X509PolicyNode(index, policyId);
                            newNode.addExpectedPolicy(policyId);
                            newNode.setParent(p);
                            pNodes.add(newNode);
                        }
                    } else {
                        // A specific policy becomes a child of a parent whose expected set holds
                        // that policy or anyPolicy.
                        if(((String)expectedPolicySet.get(k)).equals(policyId) ||
                            ((String)expectedPolicySet.get(k)).equals(X509ObjectIdentifiers.anyPolicy.getId())) {
                            newNode = new X509PolicyNode(index, policyId);
                            newNode.addExpectedPolicy(policyId);
                            newNode.setParent(p);
                            pNodes.add(newNode);
                        }
                    }
                    if(X509Certificate.skipFlag != 0) break;
                }
                if(X509Certificate.skipFlag != 0) break;
            }
            if(X509Certificate.skipFlag != 0) break;
        }

        // Setting actual node to the valid policy tree.
        if(pNodes.size() == 0) {
            policyTree = null;
            if(X509Certificate.skipFlag == 0) return;
        }
        // Only the newest depth is kept in policyTree. Earlier depths stay reachable through each
        // node's parent link, which findPolicyNode follows.
        policyTree = pNodes;
    }


    /**
     * Prepares the working state for the next certificate from a CA certificate:<br><br/>
     *
     * Sets the working issuer name and public key from the certificate.<br/>
     * Updates permitted_subtrees and excluded_subtrees from the name constraints extension.<br/>
     * Decrements the policy counters and applies the policy constraints extension.<br/>
     * Verifies the basic constraints, the path length and the keyCertSign bit of the key usage extension.
     *
     * @param index
     * @throws ValidateCertPathException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws ParsingException
     * @throws IOException
     */
    void updateIntermediateState(int index)
        throws ValidateCertPathException, InvalidKeySpecException, NoSuchAlgorithmException,
                NoSuchProviderException, ParsingException, IOException
    {
        X509Certificate cert;
        X509NameConstraints nConst;
        ArrayList permitSubtreeList, excludeSubtreeList;
        int[] pConst;
        boolean[] keyUsage;
        int basicConst;

        cert = (X509Certificate)certPath.getCertificates().get(index);

        // Initialize the 'working_issuer_name' variable to the subject name of the certificate.
        workingIssuerName = cert.getSubjectDN();
        // 'working_public_key' obtained from the subjectPublicKeyInfo of the certificate.
        workingPublicKey = cert.getPublicKey();

        // Constraints from this CA apply to the certificates below it, which verifyCertificate
        // checks at later indexes. Permitted subtrees only narrow by intersection and excluded
        // subtrees only grow by union.
        nConst = cert.getNameConstraints();
        if(nConst != null) {
            // Find the permitted_subtrees and excluded_subtrees of the
            // NameConstraints Extension.
            permitSubtreeList = nConst.getPermittedSubtrees();
            if(permitSubtreeList != null) {
                intersectPermittedSubtrees(permitSubtreeList);
            }

            excludeSubtreeList = nConst.getExcludedSubtrees();
            if(excludeSubtreeList != null) {
                unionExcludedSubtrees(excludeSubtreeList);
            }
        }

        // If explicit_policy is not 0, then the explicit_policy is decremented.
        // (n+1 or 0) -> (n or 0)
        if(explicitPolicyRemaining != 0) explicitPolicyRemaining--;
        // If policy_mapping is not 0, then the policy_mapping is decremented.
        // (n+1 0r 0) -> (n or 0)
        if(policyMappingRemaining != 0) policyMappingRemaining--;
        // If inhibit_anyPolicy is not 0, then the inhibit_anyPolicy is decremented.
        // (n+1 0r 0) -> (n or 0)
        if(anyPolicyInhibitRemaining != 0) anyPolicyInhibitRemaining--;

        // Lower explicit_policy and policy_mapping to the values of the policy constraints extension.
        pConst = cert.getPolicyConstraints();
        if(pConst != null) {
            // A value of -1 marks an absent field. The counters are decremented first and only
            // then lowered to the constraint, so requireExplicitPolicy 0 takes effect immediately
            // and a value is never raised. For example, a counter of 5 with requireExplicitPolicy
            // 2 becomes 2.
            if(pConst[0] != -1 && pConst[0] < explicitPolicyRemaining) {
                explicitPolicyRemaining = pConst[0];
            }
            if(pConst[1] != -1 && pConst[1] < policyMappingRemaining) {
                policyMappingRemaining = pConst[1];
            }
        }

        // The states of the basic constraints is verified in this block.
        basicConst = cert.getBasicConstraints();

        // If basicConstraints extension is null, this certificate cannot be given
        // authority to act as a CA.
        if(basicConst == -1) {
            throw new ValidateCertPathException("The certificate is not a CA certificate.");
        }

        // The counter is tested before it is decremented, so a CA is accepted only while at least
        // one step remains. A pathLenConstraint of 0 sets the counter to 0, so any further
        // intermediate CA fails here.
        if(pathLengthRemaining <= 0) {
            throw new ValidateCertPathException("The max_path_length is not greater than 0.");
        }
        pathLengthRemaining--;

        if(X509Certificate.skipFlag == 0) {
            // Integer.MAX_VALUE marks a CA without a path length constraint. A constraint can only
            // lower the counter: with 4 remaining and pathLenConstraint 1, the counter becomes 1.
            if(basicConst != Integer.MAX_VALUE && basicConst < pathLengthRemaining) {
                pathLengthRemaining = basicConst ;
            }

            keyUsage = cert.getKeyUsage();
            if(keyUsage != null) {
                // Index 5 is keyCertSign in the standard keyUsage bit order.
                if(!keyUsage[5]) throw new ValidateCertPathException("The keyCertSign bit is not set.");
            } else {
                throw new ValidateCertPathException("The CA certificate MUST have a keyUsage extension.");
            }
        } else {
            throw new ValidateCertPathException("The max_path_length is not greater than 0.");
        }
    }


    /**
     * This method performs the following operations with final certificate.<br><br/>
     *
     * Decrements explicit_policy and applies the policy constraints extension.<br/>
     * Explicit_policy == 0 and no acceptable policy in the valid_policy_tree is an error.<br/>
     * A non-CA purpose must not be used with a CA certificate.<br/>
     * Verifies the key usage and extended key usage extensions for the given purpose.<br/>
     * One or more validation would be failed, checkPurpose method throws an Exception about the error.
     *
     * @param index The index of the user certificate.
     * @param purpose The puspose of the user certificate.
     * @throws IOException
     * @throws ValidateCertPathException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    void checkPurpose(int index, String purpose)
        throws IOException, ValidateCertPathException, InvalidKeySpecException,
                NoSuchAlgorithmException, NoSuchProviderException
    {
        X509Certificate cert;
        int[] pConst;
        ArrayList extKeyUsage;
        boolean[] keyUsage;

        if(validateRange == VALIDATE_USER_CERT) return;

        cert = (X509Certificate)certPath.getCertificates().get(index);

        // explicit_policy is decremented once more for the end certificate. Its
        // requireExplicitPolicy field counts only when it is 0, which forces the counter to 0;
        // other values are ignored.
        if(explicitPolicyRemaining != 0) explicitPolicyRemaining--;
        pConst = cert.getPolicyConstraints();
        if(pConst != null && pConst[0] == 0) {
            explicitPolicyRemaining = 0;
        }

        // Verify the valid_policy_tree, explicit_policy and user_policy_set.
        Object policyNode = findPolicyNode();
        // Only a null result fails here; a returned node or the whole tree both count as an
        // acceptable policy.
        if(explicitPolicyRemaining == 0 && policyNode == null) {
            throw new ValidateCertPathException("The explicit_policy is zero and the valid_policy_tree is null.");
        }

        // Process the basic constraints of the end entity certificate.
        if(purpose != null && !(purpose.equals("ca")) && cert.getBasicConstraints() != -1) {
            throw new ValidateCertPathException("The user certificate MUST NOT asserted cA boolean.");
        }

        keyUsage = cert.getKeyUsage();
        extKeyUsage = cert.getExtendedKeyUsage();
        if(purpose != null && purpose.length() > 0) {
            if(keyUsage != null) {
                if(purpose.equals("sign")) {
                    if(strictMode) {
                        // Index 0 is digitalSignature and 1 is nonRepudiation. Strict mode needs
                        // both bits, otherwise either one is enough.
                        if(!(keyUsage[0] && keyUsage[1])) throw new ValidateCertPathException("The certificate is not for sign.");
                    } else {
                        if(!(keyUsage[0] || keyUsage[1])) throw new ValidateCertPathException("The certificate is not for sign.");
                    }
                } else if(purpose.equals("km")) {
                    // Index 2 is keyEncipherment.
                    if(!keyUsage[2]) throw new ValidateCertPathException("The certificate is not for km.");
                } else if(purpose.equals("ca")) {
                    if(!keyUsage[5]) throw new ValidateCertPathException("The keyCertSign bit is not set.");
                } else if(purpose.equals("ocsp") || purpose.equals("tsa")) {
                    if(strictMode) {
                        if(!(keyUsage[0] && keyUsage[1])) throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have digitalSignature and nonRepudiation bits in keyUsage extension.").toString());
                    } else {
                        if(!(keyUsage[0] || keyUsage[1])) throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have a digitalSignature or a nonRepudiation bit in keyUsage extension.").toString());
                    }

                    // The ocsp and tsa purposes also need an extended key usage entry, matched by
                    // these exact strings.
                    if(extKeyUsage == null) throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have a extKeyUsage extension.").toString());
                    else {
                        String checkPurpose = "";
                        boolean exist = false;
                        if(purpose.equals("ocsp")) {
                            checkPurpose = "ocspSigning";
                        }
                        if(purpose.equals("tsa")) {
                            checkPurpose = "timeStamping";
                        }

                        for(int i = 0 ; i < extKeyUsage.size() ; i++) {
                            if(((String)extKeyUsage.get(i)).equals(checkPurpose)) {
                                exist = true;
                                if(X509Certificate.skipFlag == 0) break;
                            }
                            if(X509Certificate.skipFlag != 0) break;
                        }

                        if(!exist) throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have a ").append(checkPurpose).append(" usage in extKeyUsage extension.").toString());
                    }
                } else {
                    // An unknown purpose is rejected only when a keyUsage extension is present.
                    // Without one, any purpose string passes outside strict mode.
                    throw new IllegalArgumentException(new StringBuffer().append("The input value (").append(purpose).append(") is unknown.").toString());
                }
            } else {
                // A missing keyUsage extension is accepted unless strict mode is on.
                if(strictMode) {
                    throw new ValidateCertPathException(new StringBuffer().append("The ").append(purpose).append(" cert does not have a keyUsage extension.").toString());
                }
            }
        }

        // In strict mode these two extensions are rejected in the end certificate for every
        // purpose except "ca".
        if(strictMode && !purpose.equals("ca")) {
                if(cert.getNameConstraints() != null) throw new ValidateCertPathException("The name constraints extension, which MUST be used only in a CA certificate.");

                if(cert.getPolicyConstraints() != null) throw new ValidateCertPathException("The policy constraints extension can be used in certificates issued to CAs.");
        }
    }


    /**
     * valid_policy_tree 와 user-initial-policy-set 관계에 대한
     * 정책 검증하기위한 메소드이다.<br/><br/>
     * If no initial policy is specified by the user, or the first initial policy is any-policy,
     * the whole valid_policy_tree is acceptable.
     *
     * @return the matching node, the whole valid_policy_tree, or null if no policy is acceptable.
     * @see #checkPurpose(int, String)
     */
    Object findPolicyNode() {
        String[] userInitPolicyList;

        // If the valid_policy_tree is null, then the intersection of the valid_policy_tree and
        // the user defined initial policy is a null set.
        if(policyTree == null) return null;

        userInitPolicyList = validatorParameters.getInitialPolicies();

        // If the user initial policy is any_policy,
        // all nodes of the valid_policy_tree are acceptable.
        if(userInitPolicyList == null || userInitPolicyList[0].equals(X509ObjectIdentifiers.anyPolicy.getId())) return policyTree;

        // Match the user_initial_policy_set with the authority-constrained of valid_policy_tree.
        for(int i = 0 ; i < policyTree.size() ; i++) {
            X509PolicyNode pNode = (X509PolicyNode)policyTree.get(i);
            // Track back to the node whose parent is the anyPolicy node.
            X509PolicyNode checkNode = pNode.getParent();
            while((checkNode != null) && !(checkNode.getValidPolicy().equals(X509ObjectIdentifiers.anyPolicy.getId()))) {
                pNode = checkNode;
                checkNode = pNode.getParent();
                if(X509Certificate.skipFlag != 0) break;
            }

            // Match the initial policy.
            for(int j = 0 ; j < userInitPolicyList.length ; j++) {
                if(pNode.getValidPolicy().equals(userInitPolicyList[j])) {
                    return pNode;
                }
                if(X509Certificate.skipFlag != 0) break;
            }

            // Match the anyPolicy on the last node.
            if(i == policyTree.size() - 1 && pNode.getValidPolicy().equals(X509ObjectIdentifiers.anyPolicy.getId())) {
                return pNode;
            }

            if(X509Certificate.skipFlag != 0) break;
        }

        return null;
    }


    /**
     * Intersects the permitted subtrees with the subtrees of a NameConstraints extension.
     *
     * @param permittedSubtreeList the permitted subtrees of the NameConstraints extension of an intermediate certificate.
     * @throws ParsingException
     * @throws IOException
     */
    void intersectPermittedSubtrees(ArrayList permittedSubtreeList)
        throws ParsingException, IOException
    {
        for(int i = 0 ; i < permittedSubtreeList.size() ; i++) {
            X509GeneralSubtree gST = (X509GeneralSubtree)permittedSubtreeList.get(i);
            X509GeneralName gN = gST.getBase();
            switch(gN.getType()) {
                case 1: // rfc822Name
                  permittedSubtrees.intersectRFC822Name(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 2: // dNSName
                  permittedSubtrees.intersectDNSName(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 6: // uniformResourceIdentifier
                  permittedSubtrees.intersectUniformResourceIdentifier(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 7: // iPAddress
                  permittedSubtrees.intersectIPAddress(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 4: // directoryName
                  permittedSubtrees.intersectDirectoryName(gN.getDirectoryName());
                  break;
                // Other GeneralName types leave the permitted subtrees unchanged.
                default:
                  break;
            }

            if(X509Certificate.skipFlag != 0) break;
        }
    }


    /**
     * exclusionSubtrees의 합(union)을 계산하기 위한 메소드이다.<br/>
     * intersectPermittedSubtrees 메소드와 유사하다.
     *
     * @param excludedSubtreeList X509 certificate excludedSubtrees from the extracting extension.
     * @throws ParsingException
     * @throws IOException
     * @see #intersectPermittedSubtrees(ArrayList)
     */
    void unionExcludedSubtrees(ArrayList excludedSubtreeList)
        throws ParsingException, IOException
    {
        for(int i = 0 ; i < excludedSubtreeList.size() ; i++) {
            X509GeneralSubtree gST = (X509GeneralSubtree)excludedSubtreeList.get(i);
            X509GeneralName gN = gST.getBase();
            switch(gN.getType()) {
                case 1: // rfc822Name
                  excludedSubtrees.unionRfc822Name(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 2: // dNSName
                  excludedSubtrees.unionDNSName(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 6: // uniformResourceIdentifier
                  excludedSubtrees.unionUniformResourceIdentifier(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 7: // iPAddress
                  excludedSubtrees.unionIPAddress(gN.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 4: // directoryName
                  excludedSubtrees.unionDirectoryName(gN.getDirectoryName());
                  break;
                // Other GeneralName types leave the excluded subtrees unchanged.
                default:
                  break;
            }

            if(X509Certificate.skipFlag != 0) break;
        }
    }


    /**
     * Checks the subject name of a certificate against the permitted and excluded subtrees.<br/><br/>
     *
     * @param dName X509 certificate subject name.
     * @throws IOException
     * @throws ParsingException
     * @throws ValidateNameConstraintsException
     */
    void checkDirectoryName(X500Principal dName)
        throws IOException, ParsingException, ValidateNameConstraintsException
    {
        // The subject must lie inside the permitted subtrees and outside the excluded ones, and
        // either check reports failure by exception.
        permittedSubtrees.validateDirectoryName(dName);
        excludedSubtrees.validateDirectoryName(dName);
    }


    /**
     * alternative name, part oh the X509 certificate extensions, compared against the permittedSubtrees and excludedSubtrees.<br/><br/>
     *
     * @param nameList X509 certificate alternative name.
     * @throws IOException
     * @throws ParsingException
     * @throws ValidateNameConstraintsException
     * @see #checkDirectoryName(X500Principal)
     */
    void checkNameConstraints(ArrayList nameList)
        throws IOException, ParsingException, ValidateNameConstraintsException
    {
        for(int i = 0 ; i < nameList.size() ; i++) {
            X509GeneralName name = (X509GeneralName)nameList.get(i);
            switch(name.getType()) {
                case 1: // rfc822Name
                  permittedSubtrees.validateRFC822Name(name.getStringName());
                  excludedSubtrees.validateRFC822Name(name.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 2: // dNSName
                  permittedSubtrees.validateDNSName(name.getStringName());
                  excludedSubtrees.validateDNSName(name.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 6: // uniformResourceIdentifier
                  permittedSubtrees.validateUniformResourceIdentifier(name.getStringName());
                  excludedSubtrees.validateUniformResourceIdentifier(name.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 7: // iPAddress
                  permittedSubtrees.validateIPAddress(name.getStringName());
                  excludedSubtrees.validateIPAddress(name.getStringName());
                  if(X509Certificate.skipFlag == 0) break;
                case 4: // directoryName
                  permittedSubtrees.validateDirectoryName(name.getDirectoryName());
                  excludedSubtrees.validateDirectoryName(name.getDirectoryName());
                  break;
                // Alternative names of other types are not checked against the constraints.
                default:
                  break;
            }

            if(X509Certificate.skipFlag != 0) break;
        }
    }
}
