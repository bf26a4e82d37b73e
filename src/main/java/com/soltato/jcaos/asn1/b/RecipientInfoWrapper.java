/*
 * Holds exactly one of five recipient info kinds and maps it to and from its ASN.1 CHOICE form. An
 * untagged sequence is read as key transport info, and tags 1 to 4 select key agreement, KEK,
 * password and other info. toASN1Object applies the reverse mapping with the same tag numbers, so
 * values keep their tag when read back.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Holder;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class RecipientInfoWrapper extends ASN1Encodable implements ASN1Holder {
	
	/**
	 * The runtime type of this value is the only record of which alternative was chosen, and
	 * toASN1Object dispatches on it.
	 */
	DEREncodable value;
	
	public RecipientInfoWrapper(KeyTransInfo keyTransInfo) {
		this.value = keyTransInfo;
	}
	
	public RecipientInfoWrapper(KeyAgreeRecipientInfo keyAgreeInfo) {
		this.value = keyAgreeInfo ;
	}
	
	public RecipientInfoWrapper(KEKRecipientInfo kekInfo) {
		this.value = kekInfo;
	}
	
	public RecipientInfoWrapper(PasswordRecipientInfo passInfo) {
		this.value = passInfo;
	}
	
	public RecipientInfoWrapper(OtherRecipientInfo otherInfo) {
		this.value = otherInfo;
	}
	
	
	public static RecipientInfoWrapper fromObject(Object obj) {
		if(obj instanceof RecipientInfoWrapper) {
			return (RecipientInfoWrapper)obj;
		}
		if(obj instanceof KeyTransInfo) {
			return new RecipientInfoWrapper((KeyTransInfo)obj);
		}
		if(obj instanceof ASN1Sequence) {
			// Every untagged sequence is taken as key transport info, since it has no tag to
			// select another kind.
			KeyTransInfo ktri = KeyTransInfo.getInstance(obj);
			return new RecipientInfoWrapper(ktri);
		}
		if(obj instanceof ASN1TaggedObject) {
			// Each alternative is read with explicit=false, so the context tag stands in for the
			// inner type's own tag; for example, a [2] element goes to
			// KEKRecipientInfo.fromTagged.
			if(((ASN1TaggedObject)obj).getTagNo() == 1) {
				return new RecipientInfoWrapper(KeyAgreeRecipientInfo.fromTagged((ASN1TaggedObject) obj, false));
			} else if(((ASN1TaggedObject)obj).getTagNo() == 2) {
				return new RecipientInfoWrapper(KEKRecipientInfo.fromTagged((ASN1TaggedObject) obj, false));
			} else if(((ASN1TaggedObject)obj).getTagNo() == 3) {
				return new RecipientInfoWrapper(PasswordRecipientInfo.fromTagged((ASN1TaggedObject) obj, false));
			} else if(((ASN1TaggedObject)obj).getTagNo() == 4) {
				return new RecipientInfoWrapper(OtherRecipientInfo.fromTagged((ASN1TaggedObject) obj, false));
			}
		}
		
		// Reached for null, for unsupported types, and for tagged objects whose tag is 0 or above
		// 4.
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static RecipientInfoWrapper fromTagged(
			ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag is unused; the object inside the tag goes through the same dispatch as
		// fromObject.
		return fromObject(obj.getObject());
	}


	public DEREncodable getValue() {
		return value;
	}


	@Override
	public DERObject toASN1Object() {
		if(value instanceof KeyTransInfo) {
			return ((KeyTransInfo)value).toASN1Object();
		} else if(value instanceof KeyAgreeRecipientInfo) {
			return new DERTaggedObject(false, 1, value);
		} else if(value instanceof KEKRecipientInfo) {
			return new DERTaggedObject(false, 2, value);
		} else if(value instanceof PasswordRecipientInfo) {
			return new DERTaggedObject(false, 3, value);
		} else {
			// With the constructors shown, only an OtherRecipientInfo, or a null value, reaches
			// this branch.
			return new DERTaggedObject(false, 4, value);
		}
	}
	
}
