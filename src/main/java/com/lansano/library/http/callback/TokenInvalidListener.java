package com.lansano.library.http.callback;

/**
 * Called on the UI thread in place of the request callback when a request fails with the
 * TokenInvalid status.
 */
public interface TokenInvalidListener {
	/**
	 * if receive a token invalid exception will call this method.
	 */
	public void onTokenInvalid();
}
