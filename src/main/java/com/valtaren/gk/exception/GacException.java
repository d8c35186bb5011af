/*
 * Unchecked exception for errors of the hub, made from a message for the user or by wrapping
 * another throwable.
 */
package com.valtaren.gk.exception;

/**
 * Unchecked error of the hub. It is thrown by GKClient and handed to RestCallback.onFailure, where
 * getMessage() is the text shown to the user.
 */
public class GacException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public GacException(String message) {
		super(message);
	}

	public GacException(Throwable throwable) {
		super(throwable);
	}
}
