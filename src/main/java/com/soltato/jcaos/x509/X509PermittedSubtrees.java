package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.ValidateNameConstraintsException;

import java.io.IOException;

/**
 * This class takes place in the process of verifying a certificate path
 * to process the contents of the Certificate Extension NameConstraints.
 * 
 */
public class X509PermittedSubtrees {
    /**
     * For each string field, null means no constraint has been added yet, and "" means the
     * intersection has become empty, so every name is rejected.
     */
    String rfc822Name;
    String dnsName;
    String uriName;
    String ipAddress;
    X500Principal directoryName;
    /**
     * Once directoryNameEmpty is set to true it is never cleared, so a later intersection cannot
     * bring the set back.
     */
    boolean directoryNameEmpty = false;

    /**
     * Adjust the values to be intersected in the set rfc822Name so far.
     * 
     * @param name
     * For rfc822Name value domain, check if one lies within the other.
     * 
     */
    public void intersectRFC822Name(String name) {
        rfc822Name = intersectName(rfc822Name, name, true);
    }

    /**
     * Adjust the values to be intersected in the set dnsName so far.
     * 
     * @param name
     * For dnsName value domain, check if one lies within the other.
     * 
     */
    public void intersectDNSName(String name) {
        dnsName = intersectName(dnsName, name, false);
    }

    /**
     * Adjust the values to be intersected in the set uriName so far.
     * 
     * @param name
     * For uriName value domain, check if one lies within the other.
     * 
     */
    public void intersectUniformResourceIdentifier(String name) {
        uriName = intersectName(uriName, name, false);
    }

    /**
     * Adjust the values to be intersected in the set ipAddress so far.
     * 
     * @param name
     * For ipAddress value domain, check if substring match is established.
     * 
     */
    public void intersectIPAddress(String name) {
        ipAddress = intersectName(ipAddress, name);
    }

    /**
     * Adjust the values to be intersected in the set directoryName so far.
     * 
     * @param name
     * For directoryName value domain, check if inclusion is established.
     * 
     * @exception IOException
     * If an error occurs in parsing, it is called.
     * 
     * @exception ParsingException
     * If an error occurs in parsing, it is called.
     * 
     */
    public void intersectDirectoryName(X500Principal name) throws IOException, ParsingException {
        if (directoryName == null) {
            directoryName = name;
        } else {
            // An empty intersection stays empty whatever name comes next.
            if (directoryNameEmpty) return;

            // If the current base already contains name (as decided by include), the current value
            // is kept unchanged.
            if (directoryName.include(name)) return;

            // If name contains the current base, name replaces it.
            if (name.include(directoryName)) {
                directoryName = name;
                return;
            }

            // Two unrelated subtrees have no common names, so the set is marked empty.
            directoryNameEmpty = true;
        }
    }

    // Intersects two substring constraints; "" stands for the empty set, null for no constraint yet.
    String intersectName(String baseName, String restrictionName) {
        if (baseName == null) {
            return restrictionName;
        } else {
            if (baseName.length() == 0) {
                return baseName;
            } else if (baseName.indexOf(restrictionName) != -1) {
                return baseName;
            } else if (restrictionName.indexOf(baseName) != -1) {
                return restrictionName;
            } else {
                return "";
            }
        }
    }

    // Intersects two domain (or mailbox) constraints; "" stands for the empty set, null for no constraint yet.
    private String intersectName(String baseName, String restrictionName, boolean mailbox) {
        if (baseName == null) {
            return restrictionName;
        } else if (baseName.length() == 0 || baseName.equalsIgnoreCase(restrictionName)) {
            return baseName;
        } else if (isWithin(restrictionName, baseName, mailbox)) {
            return restrictionName;
        } else if (isWithin(baseName, restrictionName, mailbox)) {
            return baseName;
        } else {
            return "";
        }
    }

    // Whether name lies within the given constraint; a mailbox constraint containing '@' must match exactly.
    static boolean isWithin(String name, String constraint, boolean mailbox) {
        if (mailbox) {
            // A constraint containing '@' names one mailbox, so only an exact match (ignoring
            // case) counts.
            if (constraint.indexOf('@') != -1) {
                return name.equalsIgnoreCase(constraint);
            }
            // Otherwise only the host part after the last '@' is compared with the domain.
            name = name.substring(name.lastIndexOf('@') + 1);
        }
        return isWithinDomain(name, constraint);
    }

    // Whether host equals domain or is a subdomain of it; a domain starting with '.' matches subdomains only.
    private static boolean isWithinDomain(String host, String domain) {
        // An empty domain matches every host. A domain without a leading dot also matches the host
        // that equals it exactly.
        if (domain.length() == 0 || (!domain.startsWith(".") && host.equalsIgnoreCase(domain))) {
            return true;
        }
        String suffix = domain.startsWith(".") ? domain : "." + domain;
        // The host must be strictly longer than the suffix, so "a.com" lies within ".a.com" only
        // through a subdomain such as "x.a.com".
        return host.length() > suffix.length()
                && host.regionMatches(true, host.length() - suffix.length(), suffix, 0, suffix.length());
    }

    // Extracts the host part of a URI; a value without "://" is taken as the host itself.
    static String getUriHost(String uri) {
        int start = uri.indexOf("://");
        if (start == -1) {
            return uri;
        }
        // The host starts after "://" and ends at the first '/', '?' or '#'.
        String host = uri.substring(start + 3);
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                host = host.substring(0, i);
                break;
            }
        }
        // Any userinfo before the last '@' is dropped.
        host = host.substring(host.lastIndexOf('@') + 1);
        // A port is dropped, except when the host is a bracketed IPv6 literal, whose colons belong
        // to the address.
        if (!host.startsWith("[") && host.indexOf(':') != -1) {
            host = host.substring(0, host.indexOf(':'));
        }
        return host;
    }

    /**
     * Check whether the rfc822Name to be verified lies within the intersected set.
     * 
     * @param name
     * rfc822Name of value for verification.
     * 
     * @exception ValidateNameConstraintsException
     * If not verified, it is called.
     * 
     */
    public void validateRFC822Name(String name) throws ValidateNameConstraintsException {
        validateName(rfc822Name, name, true);
    }

    /**
     * Check whether the dnsName to be verified lies within the intersected set.
     * 
     * @param name
     * dnsName of value for verification.
     * 
     * @exception ValidateNameConstraintsException
     * If not verified, it is called.
     * 
     */
    public void validateDNSName(String name) throws ValidateNameConstraintsException {
        validateName(dnsName, name, false);
    }

    /**
     * Check whether the uriName to be verified lies within the intersected set.
     * 
     * @param name
     * uriName of value for verification.
     * 
     * @exception ValidateNameConstraintsException
     * If not verified, it is called.
     * 
     */
    public void validateUniformResourceIdentifier(String name) throws ValidateNameConstraintsException {
        // Only the host of the URI is checked against the domain constraint.
        validateName(uriName, getUriHost(name), false);
    }

    /**
     * Check whether the ipAddress to be verified lies within the intersected set.
     * 
     * @param name
     * ipAddress of value for verification.
     * 
     * @exception ValidateNameConstraintsException
     * If not verified, it is called.
     * 
     */
    public void validateIPAddress(String name) throws ValidateNameConstraintsException {
        validateName(ipAddress, name);
    }

    /**
     * Check whether the directoryName to be verified lies within the intersected set.
     * 
     * @param name
     * directoryName of value for verification.
     * 
     * @exception IOException
     * If an error occurs in parsing, it is called.
     * 
     * @exception ParsingException
     * If an error occurs in parsing, it is called.
     * 
     * @exception ValidateNameConstraintsException
     * If not verified, it is called.
     * 
     */
    public void validateDirectoryName(X500Principal name) throws IOException, ParsingException, ValidateNameConstraintsException {
        // null means no directoryName constraint has been added, so every name passes.
        if (directoryName == null) {
            return;
        }

        if (directoryNameEmpty) {
            throw new ValidateNameConstraintsException("The name set is empty.");
        }

        // The name being checked must lie within the intersected subtree.
        if (!name.include(directoryName)) {
            throw new ValidateNameConstraintsException("No name format required by the issuer.");
        }
    }

    // Throws if checkName does not contain the constraint baseName or the constraint set is empty.
    void validateName(String baseName, String checkName) throws ValidateNameConstraintsException {
        if (baseName == null) {
            return;
        }

        if (baseName.length() == 0) {
            throw new ValidateNameConstraintsException("The name set is empty.");
        }

        // For IP addresses this is a plain substring test, not an address-range comparison.
        if (checkName.indexOf(baseName) == -1) {
            throw new ValidateNameConstraintsException("No name format required by the issuer.");
        }
    }

    // Throws if checkName does not lie within the domain (or mailbox) constraint baseName or the constraint set is empty.
    private void validateName(String baseName, String checkName, boolean mailbox) throws ValidateNameConstraintsException {
        if (baseName == null) {
            return;
        }

        if (baseName.length() == 0) {
            throw new ValidateNameConstraintsException("The name set is empty.");
        }

        if (!isWithin(checkName, baseName, mailbox)) {
            throw new ValidateNameConstraintsException("No name format required by the issuer.");
        }
    }
}
