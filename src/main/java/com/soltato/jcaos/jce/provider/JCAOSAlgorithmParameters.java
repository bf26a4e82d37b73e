/*
 * Holds the algorithm parameter classes for the provider. RC2 and IV parameters come straight from
 * BouncyCastle. KCDSA keeps p, q and g in one DSAParameterSpec, filled from a spec or from DER
 * bytes and read back as a spec, as DER or as hex text.
 */
package com.soltato.jcaos.jce.provider;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.c.KCDSAParameters;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import org.bouncycastle.jcajce.provider.symmetric.util.IvAlgorithmParameters;

/**
 * Algorithm parameters of the JCAOS provider.
 */
public class JCAOSAlgorithmParameters {

	/** RC2 parameters (RC2ParameterSpec or IvParameterSpec) through BouncyCastle. */
	public static class RC2AlgorithmParameters extends org.bouncycastle.jcajce.provider.symmetric.RC2.AlgParams {
	}

	/** An initialisation vector (IvParameterSpec, encoded as an OCTET STRING) through BouncyCastle. */
	public static class IVAlgorithmParameters extends IvAlgorithmParameters {
	}

	/** KCDSA domain parameters as a DSAParameterSpec, encoded as KCDSAParameters. */
	public static class KCDSA extends AlgorithmParametersSpi {
		/**
		 * Null until one of the engineInit methods runs; the JCA AlgorithmParameters wrapper
		 * refuses reads before init.
		 */
		private DSAParameterSpec spec;

		protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
			if (!(paramSpec instanceof DSAParameterSpec)) {
				throw new InvalidParameterSpecException("KCDSA needs a DSAParameterSpec");
			}
			spec = (DSAParameterSpec)paramSpec;
		}

		protected void engineInit(byte[] params) throws IOException {
			try {
				KCDSAParameters p = KCDSAParameters.getInstance(new ASN1InputStream(params).readObject());
				// The bytes are read as KCDSAParameters and kept as a KCDSAKeys.Params; argument
				// and cast errors during decoding become IOException.
				spec = new KCDSAKeys.Params(p.getP().getPositiveValue(), p.getQ().getPositiveValue(), p.getG().getPositiveValue());
			}
			catch (IllegalArgumentException | ClassCastException e) {
				throw new IOException("invalid KCDSA parameters: " + e.getMessage());
			}
		}

		/**
		 * The format name is ignored, and every format takes the same DER.
		 */
		protected void engineInit(byte[] params, String format) throws IOException {
			engineInit(params);
		}

		protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> paramSpec) throws InvalidParameterSpecException {
			// Any class the stored spec is an instance of is accepted. DSAParameterSpec works
			// after either init, while KCDSAKeys.Params works only when the spec came from the
			// byte form.
			if (paramSpec.isInstance(spec)) {
				return paramSpec.cast(spec);
			}
			throw new InvalidParameterSpecException("KCDSA parameters are a DSAParameterSpec");
		}

		protected byte[] engineGetEncoded() {
			// Re-encoded from p, q and g on each call rather than kept from the bytes given to
			// init.
			return new KCDSAParameters(spec.getP(), spec.getQ(), spec.getG()).getDEREncoded();
		}

		protected byte[] engineGetEncoded(String format) {
			return engineGetEncoded();
		}

		protected String engineToString() {
			return "KCDSA parameters: p=" + spec.getP().toString(16) + " q=" + spec.getQ().toString(16) + " g=" + spec.getG().toString(16);
		}
	}
}
