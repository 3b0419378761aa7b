/*
 * Unchecked engine error with empty, message and cause constructors.
 */
package net.po.enceladus.errors;

public final class EngineRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -8800175994931660309L;

	public EngineRuntimeException() {
		super();
	}

    public EngineRuntimeException(String s) {
        super(s);
    }

    public EngineRuntimeException(Throwable cause) {
        super(cause);
		// Adopts the cause's stack trace so it points where the cause was thrown; a null cause
		// keeps its own trace.
		if (cause != null) this.setStackTrace(cause.getStackTrace());
    }
}
