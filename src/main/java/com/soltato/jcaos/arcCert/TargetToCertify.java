/*
 * Method-less marker interface implemented by OperationRecord and OriginalAndIssuedDocumentInfo.
 */
package com.soltato.jcaos.arcCert;

public interface TargetToCertify {}
