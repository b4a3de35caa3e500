// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud;

/**
 * Error reported by the push/IM service stand-in.
 */
public class AVException extends Exception {

	public AVException(String message) {
		super(message);
	}
}
