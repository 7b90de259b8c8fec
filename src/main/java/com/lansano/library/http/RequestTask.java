/*
 * Runs one Request off the main thread and turns its outcome into calls on the request's Callback.
 * doInBackground calls doRequest, which gets a response from HttpMineUtil and reads a 200 body
 * into a JSONObject. Any other outcome is returned as an AppException result object, and timeouts
 * are retried recursively. Retry notices and upload progress pass through publishProgress to
 * onProgressUpdate. onPostExecute unregisters the request from its manager and reports success,
 * failure, cancel or token-invalid.
 */
package com.lansano.library.http;

import android.os.AsyncTask;

import com.lansano.library.http.callback.UploadProgressListener;
import com.lansano.library.http.util.HttpMineUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<Void, Integer, Object> {
	private final int PROGRESS_UPDATE_TYPE_RETRY = -101;
	private final int PROGRESS_UPDATE_TYPE_PROGRESS = -102;
	private Request request = null;

	public RequestTask(Request request) {
		this.request = request;
	}

	@Override
	protected Object doInBackground(Void... params) {
		return doRequest(0);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// The first value names the kind of update: a retry carries the attempt number next, and a
		// progress update carries current and total.
		int type = values[0];
		switch (type) {
		case PROGRESS_UPDATE_TYPE_RETRY:
			if (this.request.callback != null) {
				this.request.callback.onRetry(values[1]);
			}
			break;
		case PROGRESS_UPDATE_TYPE_PROGRESS:
			if (this.request.callback != null) {
				int currentLength = values[1];
				int totleLength = values[2];
				// A total of zero or less, such as an unknown length, is reported as 1 of 1.
				if (totleLength <= 0) {
					currentLength = 1;
					totleLength = 1;
				}
				this.request.callback.onProgressUpdate(currentLength,
						totleLength);
			}
			break;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The tag is unregistered first, so the manager no longer holds or cancels this request.
		request.removeTaskRequest();
		// A cancel flag set after the body was fully read still ends in onCancel rather than
		// onSuccess.
		if (this.request.isCancel()) {
			if (this.request.callback != null) {
				this.request.callback.onCancel();
			}
			return;
		}

		if (result == null) {
			if (this.request.callback != null) {
				AppException exception = new AppException(
						AppException.ExceptionStatus.ServerException,
						"connect server fail.");
				this.request.callback.onFailure(exception);
			}
		} else if (result instanceof AppException) {
			AppException appException = (AppException) result;
			// When a listener is set, a TokenInvalid result goes only to that listener and the
			// callback is not called.
			if (appException.getStatus() == AppException.ExceptionStatus.TokenInvalid
					&& this.request.tokenInvalidListener != null) {
				this.request.tokenInvalidListener.onTokenInvalid();
			} else {
				if (this.request.callback != null) {
					// A cancel noticed during the body read ends up here, because doRequest reset
					// the flag before returning CancelException.
					if (appException.getStatus() == AppException.ExceptionStatus.CancelException) {
						this.request.callback.onCancel();
					} else {
						this.request.callback.onFailure((AppException) result);
					}
				}
			}
		} else if (result instanceof JSONObject) {
			if (this.request.callback != null) {
				this.request.callback.onSuccess((JSONObject) result);
			}
		} else if (result instanceof JSONObject) {
			if (this.request.callback != null) {
				AppException exception = new AppException(
						AppException.ExceptionStatus.ParseJsonException,
						"unnkown result data type.");
				this.request.callback.onFailure(exception);
			}
		}
	}

	/**
	 * Performs the request, retrying on timeout up to the configured retry
	 * times.
	 * 
	 * @param retry
	 *            the number of retries already made
	 * @return a JSONObject on success, otherwise the AppException describing
	 *         the failure
	 */
	private Object doRequest(int retry) {
		Object result = null;
		try {
			HttpResponse ht = null;
			if (request.isNeedProgressUpdate()) {
				ht = HttpMineUtil.createHttpClient(request,
						new UploadProgressListener() {
							@Override
							public void transferred(long current, long total) {
								if (RequestTask.this.request.callback != null) {
									// Counts are divided by 1024 and cast to int, so 1,500,000 of
									// 3,000,000 becomes 1464 of 2929.
									publishProgress(
											PROGRESS_UPDATE_TYPE_PROGRESS,
											(int) (current / 1024),
											(int) (total / 1024));
								}
							}
						});
			} else {
				ht = HttpMineUtil.createHttpClient(request, null);
			}
			if (null != ht) {
				final int code = ht.getStatusLine().getStatusCode();
				switch (code) {
				case HttpStatus.SC_OK:
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					InputStream in = ht.getEntity().getContent();
					int len = -1;
					byte[] bytes = new byte[2048];
					while ((len = in.read(bytes)) != -1) {
						// The flag is checked once per 2048-byte chunk; resetting it sends the
						// result through onPostExecute's CancelException branch.
						if (this.request.isCancel()) {
							// if the request is cancelled, return a
							// cancel exception as the result
							this.request.resetCancel();
							in.close();
							return new AppException(
									AppException.ExceptionStatus.CancelException,
									"the request has been cancelled");
						} else {
							bos.write(bytes, 0, len);
						}
					}
					in.close();
					bos.flush();
					bos.close();
					// The body is always decoded as UTF-8; a body that is not a JSON object raises
					// JSONException, which is caught below.
					final String responseBody = new String(bos.toByteArray(),
							"UTF-8");
					result = new JSONObject(responseBody);
					break;
				// Any status other than 200 becomes a ServerException, and the body is not read.
				default:
					result = new AppException(
							AppException.ExceptionStatus.ServerException,
							"attempt to connecte server fail.");
					break;
				}
			} else {
				result = new AppException(
						AppException.ExceptionStatus.ServerException,
						"attempt to connecte server fail.");
			}

		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = "request server IOException.";
			}
			result = new AppException(AppException.ExceptionStatus.IOException,
					msg);
		} catch (JSONException e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = "parse result exception.";
			}
			result = new AppException(
					AppException.ExceptionStatus.ParseJsonException, msg);
		} catch (IllegalStateException e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = "request server IllegalStateException.";
			}
			result = new AppException(
					AppException.ExceptionStatus.IllegalStateException, msg);
		} catch (AppException e) {
			// Only timeouts are retried. With retryTimes 2, attempts run at retry 0, 1 and 2,
			// publishing retry counts 1 and 2; a third timeout returns the exception.
			if (e.getStatus() == AppException.ExceptionStatus.TimeoutException
					&& retry < this.request.getRetryTimes()) {
				publishProgress(PROGRESS_UPDATE_TYPE_RETRY, (retry + 1));
				result = doRequest(retry + 1);
			} else {
				result = e;
			}
		}
		return result;
	}
}
