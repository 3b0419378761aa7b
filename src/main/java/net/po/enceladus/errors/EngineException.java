/*
 * Checked engine error carrying a message, a cause, or neither, through the standard Exception
 * constructors.
 */
package net.po.enceladus.errors;

public final class EngineException extends Exception {
	private static final long serialVersionUID = -8800175994931660309L;

	public EngineException() {
		super();
	}

	public EngineException(String msg) {
		super(msg);
	}

	public EngineException(Throwable c) {
		super(c);
	}
}
