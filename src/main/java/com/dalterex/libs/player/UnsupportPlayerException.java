/*
 * Checked exception that setMediaPath declares for media a player cannot handle; its constructors
 * mirror those of Exception.
 */
package com.dalterex.libs.player;

public class UnsupportPlayerException extends Exception {
	private static final long serialVersionUID = -3044724556252622723L;

	public UnsupportPlayerException() {
	}

	public UnsupportPlayerException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportPlayerException(String detailMessage) {
		super(detailMessage);
	}

	public UnsupportPlayerException(Throwable cause) {
		super(cause);
	}
}
