/*
 * Checked exception whose constructor, when JcaosLogger.loadConfig() returns true, logs the
 * message at ERROR level under the simple class name: for a direct instance,
 * BuildCertPathException.
 */
package com.soltato.jcaos.exception;

import com.soltato.jcaos.JcaosLogger;

public class BuildCertPathException extends Exception {
	private static final long serialVersionUID = 6731407551259040913L;

	/**
	 * 생성자
	 * @param message exception 내용
	 */
	public BuildCertPathException(String message) {
		super(message);
		if(JcaosLogger.loadConfig()){
			JcaosLogger.logMessage(JcaosLogger.ERROR, this.getClass(), this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1), "", message);
		}
	}

}
