package com.lorrazo.ba.util;

/**
 * The framework's unchecked error (e.g. a dialog asked for without an Activity).
 */
public class CtRuntimeException extends RuntimeException {

	public CtRuntimeException(String message) {
		super(message);
	}
}
