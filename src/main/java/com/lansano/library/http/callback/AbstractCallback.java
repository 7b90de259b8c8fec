package com.lansano.library.http.callback;

import com.lansano.library.http.AppException;

/**
 * Request Result Callback Interface
 */
public abstract class AbstractCallback<T> {
	/**
	 * When occur exception,it will be called
	 * 
	 * @param t
	 *            The exception
	 */
	public void onFailure(AppException t) {
	}

	/**
	 * Notify request is cancelled
	 */
	public void onCancel() {
	}

	/**
	 * retry to request the server ,it will call this interface.
	 * 
	 * @param retryCount
	 *            retry count
	 */
	public void onRetry(int retryCount) {
	}

	/**
	 * This method will be called when up load progress update
	 * 
	 * @param current
	 * @param total
	 */
	public void onProgressUpdate(int current, int total) {
	}

	/**
	 * This method will be called after parse data sucess
	 * 
	 * @param t
	 *            The parsed data
	 */
	public abstract void onSuccess(T t);
}
