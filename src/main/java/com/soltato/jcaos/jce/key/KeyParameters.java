/*
 * Gives read access to three BigInteger domain parameters named P, Q and G.
 */
package com.soltato.jcaos.jce.key;

import java.math.BigInteger;

public interface KeyParameters {
  public abstract BigInteger getP();
  public abstract BigInteger getQ();
  public abstract BigInteger getG();
}
