/*
 * Stand-in for the afinal library's FinalHttp, which no registry serves: a url-encoded POST
 * sent off the main thread, its answer handed back on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		final int timeout = this.timeout;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + code);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					final String text = body.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}
}
