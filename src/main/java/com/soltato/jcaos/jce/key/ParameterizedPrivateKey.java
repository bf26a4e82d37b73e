/*
 * A private key that carries KeyParameters and exposes its private value as a BigInteger.
 */
package com.soltato.jcaos.jce.key;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface ParameterizedPrivateKey extends PrivateKey, KeyWithParameters {
  long serialVersionUID = 7776497482533790279L;

  public abstract BigInteger getPrivateValue();
}
