/*
 * A public key that carries KeyParameters and exposes its public value as a BigInteger.
 */
package com.soltato.jcaos.jce.key;

import java.math.BigInteger;
import java.security.PublicKey;

public interface ParameterizedPublicKey extends PublicKey, KeyWithParameters {
  long serialVersionUID = 1234526332779022332L;

  public abstract BigInteger getPublicValue();
}
