// Stand-in for Google Play services' Task: a finished task with a result or an exception.
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception);
	}

	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exception == null)
			return result;
		if (exceptionType.isInstance(exception))
			throw exceptionType.cast(exception);
		// Google Play services' Task throws RuntimeExecutionException in this case, not
		// IllegalStateException.
		throw new IllegalStateException(exception);
	}
}
