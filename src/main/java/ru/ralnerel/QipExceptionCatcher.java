/*
 * Passes each uncaught exception straight to the wrapped handler given at construction; when that
 * handler is null, the exception is dropped.
 */
package ru.ralnerel;

import java.lang.Thread.UncaughtExceptionHandler;

public class QipExceptionCatcher implements UncaughtExceptionHandler {
	private UncaughtExceptionHandler systemHandler = null;

	public QipExceptionCatcher(UncaughtExceptionHandler systemHandler) {
		this.systemHandler = systemHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (systemHandler != null) {
			systemHandler.uncaughtException(thread, ex);
		}
	}
}
