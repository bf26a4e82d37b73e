/*
 * Marks a key that can return its shared KeyParameters set.
 */
package com.soltato.jcaos.jce.key;

public interface KeyWithParameters {
  public abstract KeyParameters getParameters();
}
