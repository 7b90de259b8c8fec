/*
 * Receives how much of an upload has been transferred out of its total.
 */
package com.lansano.library.http.callback;

public interface UploadProgressListener {
	public void transferred(long current, long total);
}
