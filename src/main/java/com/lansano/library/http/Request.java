package com.lansano.library.http;

import com.lansano.library.http.callback.Callback;
import com.lansano.library.http.callback.TokenInvalidListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds everything needed to send one HTTP call: url, method, params, headers and files to upload.
 * Setters return this so calls can be chained. Defaults are GET, a 5000 ms timeout, no retries,
 * UTF-8 and the tag "TAG".
 */
public class Request {
	private static final String DEFAULT_CHARSET = "UTF-8";
	public String url;
	public Method method;
	public Map<String, String> headers;
	public Map<String, String> param = null;
	public Map<String, String> uploadFilePaths = null;
	/**
	 * In milliseconds. HttpMineUtil uses it as both the connect timeout and the read timeout.
	 */
	private int timeout = 5000;
	private int retryTimes = 0;
	public String charset = DEFAULT_CHARSET;
	public Callback callback;
	public TokenInvalidListener tokenInvalidListener = null;
	private boolean isCancel = false;
	/**
	 * Key in RequestManager's map. Requests sharing a tag share one map entry, so cancel(tag)
	 * reaches only the request that registered first.
	 */
	private String tag = "TAG"; // 请求的唯一标志
	private RequestManager requestManager = null;
	private boolean isNeedProgressUpdate = false;

	public Request(String url) {
		this.url = url;
		this.method = Method.GET;
	}

	/**
	 * create a HttpPost request
	 * 
	 * @param url
	 *            提交post的url
	 * @param params
	 *            post请求的数据字段
	 */
	public Request(String url, Map<String, String> params) {
		this.url = url;
		this.method = Method.POST;
		this.param = params;
	}

	/**
	 * create a HttpPost or HttpGet request depends on the parameter
	 * {@code method}
	 * 
	 * @param url
	 *            the request url
	 * @param params
	 *            the data fields that should be send if you choose the method
	 *            is {@code POST}
	 * @param method
	 *            the http request method
	 */
	public Request(String url, Map<String, String> params, Method method) {
		this.url = url;
		this.method = method;
		this.param = params;
	}

	/**
	 * 
	 * create a HttpPost request
	 * 
	 * @param url
	 *            the post request url
	 * @param params
	 *            the upload files's relate data fields
	 * @param filePathsMap
	 *            the files that will be uploaded to server, <b>note:</b> the
	 *            key are the field name in server, the value are the file
	 *            access url at local
	 */
	public Request(String url, Map<String, String> params,
			Map<String, String> filePathsMap) {
		this.url = url;
		this.method = Method.POST;
		this.param = params;
		this.uploadFilePaths = filePathsMap;
	}

	/**
	 * Creates the map on first use. A repeated key keeps only the latest value.
	 */
	public Request addHeaders(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		removeHeader(key);
		headers.put(key, value);
		return this;
	}

	public Request removeHeader(String key) {
		if (headers != null) {
			headers.remove(key);
		}
		return this;
	}

	public int getTimeout() {
		return timeout;
	}

	public Request setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	/**
	 * set the expected retry times while occur a
	 * {@code AppException.ExceptionStatus.TimeoutException }
	 * 
	 * @param retry_times
	 *            the expected retry result
	 * @return
	 */
	public Request setRetryTimes(int retry_times) {
		this.retryTimes = retry_times;
		return this;
	}

	public Request setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * Only sets a flag. RequestTask checks it between body reads and again in onPostExecute.
	 */
	public void cancel() {
		isCancel = true;
	}

	public void resetCancel() {
		isCancel = false;
	}

	/**
	 * 设置服务端返回的一个错误码：表明 客户端提交的token不一致 监听器
	 * 
	 * @param listener
	 */
	public Request setOnTakenInvalidListener(TokenInvalidListener listener) {
		this.tokenInvalidListener = listener;
		return this;
	}

	public Request setCharset(String charset) {
		this.charset = charset;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public Request setTag(String tag) {
		// Null, empty or blank tags fall back to "TAG", so all such requests share one manager
		// entry.
		if (tag == null || tag.trim().equals("")) {
			this.tag = "TAG"; // default tag
		} else {
			this.tag = tag;
		}
		return this;
	}

	public Request setRequestManager(RequestManager requestManager) {
		this.requestManager = requestManager;
		return this;
	}

	/**
	 * Does nothing until RequestManager.addRequest has set the manager. Removes whatever request
	 * currently holds this tag.
	 */
	public void removeTaskRequest() {
		if (requestManager != null) {
			requestManager.removeRequestFromMap(tag);
		}
	}

	public boolean isNeedProgressUpdate() {
		return isNeedProgressUpdate;
	}

	public Request setNeedProgressUpdate(boolean isNeedProgressUpdate) {
		this.isNeedProgressUpdate = isNeedProgressUpdate;
		return this;
	}

	public enum Method {
		GET, POST, PUT, DELETE;
	}
}
