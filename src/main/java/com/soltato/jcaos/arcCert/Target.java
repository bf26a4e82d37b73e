/*
 * Marker interface with no methods, implemented by TargetDocInfo and TargetRecord.
 */
package com.soltato.jcaos.arcCert;

public interface Target {}
