/*
 * Wraps the stream while the multipart body is written, so each write reports the running byte
 * count and the getContentLength total to the listener. With no listener, the stream is passed on
 * unwrapped.
 */
package com.lansano.library.http.util;

import com.lansano.library.http.callback.UploadProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that tells its listener, if any, how many bytes it has written out of all.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {
	private final UploadProgressListener listener;

	public CustomMultiPartEntity(UploadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		final long total = getContentLength();
		super.writeTo(listener == null ? outstream : new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// This override is needed because FilterOutputStream by default writes an array
				// one byte at a time through write(int).
				out.write(b, off, len);
				// The count covers everything written, boundaries and part headers included, not
				// just file bytes.
				transferred += len;
				listener.transferred(transferred, total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred, total);
			}
		});
	}
}
