package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/***
 * Extension ASN.1 구현
 * <pre>
 * extnID OBJECT IDENTIFIER,
 * critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING 
 * </pre>
 */
public class Extension extends ASN1Encodable {
    /**
     * critical stays null when a parsed sequence has only two elements. getCritical then reports
     * FALSE.
     */
    DERObjectIdentifier oid;
    DERBoolean critical;
    ASN1OctetString value;

    /**
     * Extension을 생성한다.
     * @param oid Extension의 OID
     * @param critical critical 여부
     * @param value Extension 값
     */
    public Extension(String oid, boolean critical, DEREncodable value) {
        // The value is DER-encoded right away and wrapped as the OCTET STRING extnValue. Later
        // changes to the passed object do not affect this extension.
        this(new DERObjectIdentifier(oid), critical, ((ASN1Encodable) value).getDEREncoded());
    }
    
    /**
     * Extension을 생성한다.
     * @param oid Extension의 OID
     * @param critical critical 여부
     * @param value Extension 값
     */
    public Extension(String oid, boolean critical, byte[] value) {
        this(new DERObjectIdentifier(oid), critical, value);
    }

    /**
     * Extension을 생성한다.
     * @param oid Extension의 OID
     * @param critical critical 여부
     * @param value Extension 값
     */
    public Extension(DERObjectIdentifier oid, boolean critical, DEREncodable value) {
        // The cast means value must be an ASN1Encodable, otherwise a ClassCastException is thrown.
        this(oid, critical, ((ASN1Encodable) value).getDEREncoded());
    }
    
    /**
     * Extension을 생성한다.
     * @param oid Extension의 OID
     * @param critical critical 여부
     * @param value Extension 값
     */
    public Extension(DERObjectIdentifier oid, boolean critical, byte[] value) {
        this.oid = oid;
        // Always set, even for false. toASN1Object still leaves out a FALSE flag when encoding.
        this.critical = new DERBoolean(critical);
        this.value = new DEROctetString(value);
    }

    public Extension(ASN1Sequence sequence) {
        // A valid Extension has 2 elements (extnID, extnValue) or 3 elements (with critical). Any
        // other count is rejected.
        if (sequence.size() > 3 || sequence.size() < 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("Extension"));
        }

        int i = 0;
        oid = DERObjectIdentifier.getInstance(sequence.getObjectAt(i++));
        // The critical field is read only when all three elements are present. With two elements,
        // index 1 is taken as the value.
        if (sequence.size() == 3) {
            critical = DERBoolean.getInstance(sequence.getObjectAt(i++));
        }
        value = ASN1OctetString.getInstance(sequence.getObjectAt(i));
    }
    
    public static Extension getInstance(Object obj) {
        if (obj instanceof Extension)
        {
            return (Extension) obj;
        }

        if (obj instanceof ASN1Sequence)
        {
            return new Extension((ASN1Sequence)obj);
        }
        
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public static Extension getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(obj.getObject());
    }

    @Override
    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(oid);
        // Writes critical only when it is TRUE. A DEFAULT FALSE value must be left out under DER,
        // so a FALSE input encodes as two elements.
        if (critical != null && critical.equals(DERBoolean.TRUE)) {
            v.add(critical);
        }
        v.add(value);

        return new DERSequence(v);
    }

    /**
     * Extension OID를 리턴한다.
     */
    public DERObjectIdentifier getOid() {
        return oid;
    }

    /**
     * critical 여부를 리턴한다.<br>
     * critical이 지정되지 않은 경우 DERBoolean.FALSE가 리턴된다.
     */
    public DERBoolean getCritical() {
        if (critical == null) {
            return DERBoolean.FALSE;
        }
        return critical;
    }

    /**
     * extnValue를 리턴한다.
     * @return ASN1OctetString형태의 extnValue
     */
    public ASN1OctetString getValue() {
        return value;
    }
}
