/*
 * Builds and runs one Apache HttpClient request for a Request and returns the raw response,
 * turning failures into AppException. createHttpClient checks the URL, applies the timeout, and
 * uses createHttpPost for POST or createHttpGet for every other method, including PUT and DELETE.
 * POST sends the headers plus a multipart body of text fields and files, with an optional progress
 * listener. GET sends only the URL and headers, so param and uploadFilePaths are not sent for it.
 */
package com.lansano.library.http.util;

import com.lansano.library.http.AppException;
import com.lansano.library.http.Request;
import com.lansano.library.http.callback.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpMineUtil {
	/**
	 * Create a HttpClient connection to server with the given request and if
	 * any exception occur return the exception.
	 * 
	 * @param request
	 * @param listener
	 *            the uploading progress listener while upload files to server,
	 *            null if you does't need to show upload progress
	 * @return return a HttpResponse
	 * @throws AppException
	 *             exception occur due to client request failed
	 */
	public static HttpResponse createHttpClient(Request request,
			UploadProgressListener listener) throws AppException {
		// A rejected URL fails as IllegalStateException before any client is created, so
		// RequestTask does not retry it.
		if (!ValidateUtil.isUrlValidate(request.url)) {
			throw new AppException(
					AppException.ExceptionStatus.IllegalStateException,
					"the URL:" + request.url + " is not available. ");
		}

		HttpResponse response = null;
		// A new client and context are built on every call; nothing is reused between requests.
		HttpClient client = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		// The same value, in milliseconds, limits both connecting and waiting for data; Request
		// defaults it to 5000.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				request.getTimeout());
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				request.getTimeout());
		try {
			// Only POST gets a body and the context object.
			if (request.method == Request.Method.POST) {
				HttpPost post = createHttpPost(request, listener);
				response = client.execute(post, context);
			} else {
				HttpGet get = createHttpGet(request);
				response = client.execute(get);
			}
		} catch (ConnectTimeoutException e) {
			throw new AppException(AppException.ExceptionStatus.TimeoutException,
					e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new AppException(AppException.ExceptionStatus.TimeoutException,
					e.getMessage());
		} catch (IOException e) {
			throw new AppException(AppException.ExceptionStatus.IOException,
					e.getMessage());
		} catch (AppException e) {
			throw e;
		}

		return response;
	}

	/**
	 * create a HttpPost
	 * 
	 * @param request
	 * @param listener
	 *            the uploading progress listener while upload file to server
	 * @return a HttpPost object
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings("deprecation")
	private static HttpPost createHttpPost(Request request,
			UploadProgressListener listener)
			throws UnsupportedEncodingException, AppException {
		HttpPost httpPost = new HttpPost(request.url);
		Map<String, String> mHeaders = request.headers;
		// Headers are copied as stored; Request.addHeaders keeps one value per key.
		if (mHeaders != null && mHeaders.size() > 0) {
			Iterator<Entry<String, String>> iterator = mHeaders.entrySet()
					.iterator();
			Entry<String, String> headerEntry = null;
			while (iterator.hasNext()) {
				headerEntry = iterator.next();
				httpPost.addHeader(headerEntry.getKey(), headerEntry.getValue());
			}
		}
		
		// The entity is given the listener, which is null when no progress updates are wanted.
		CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
				listener);
		Map<String, String> params = request.param;
		if (params != null) {
			Iterator<Entry<String, String>> iterator = params.entrySet()
					.iterator();
			Entry<String, String> entry = null;
			String value = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				value = entry.getValue();
				// A null field value is sent as an empty UTF-8 text part instead of being skipped.
				if (value == null) {
					value = "";
				}
				multipartContent.addPart(entry.getKey(), new StringBody(value,
						Charset.forName("UTF-8")));
			}
		}
		Map<String, String> filePaths = request.uploadFilePaths;
		if (filePaths != null) {
			Iterator<Entry<String, String>> iterator = filePaths.entrySet()
					.iterator();
			Entry<String, String> entry = null;
			String filePath = null;
			File file = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				filePath = entry.getValue();
				file = new File(entry.getValue());
				// A missing file stops the whole request before anything is sent; a map entry
				// pointing at a deleted path throws FileNotFoundException here.
				if (file != null && file.exists()) {
					multipartContent.addPart(entry.getKey(), new FileBody(file));
				} else {
					throw new AppException(
							AppException.ExceptionStatus.FileNotFoundException,
							"File Not Found:" + entry.getValue());
				}
			}
		}
		httpPost.setEntity(multipartContent);
		return httpPost;
	}

	/**
	 * Create Http Get object
	 * 
	 * @param request
	 * @return
	 */
	private static HttpGet createHttpGet(Request request) {
		HttpGet get = new HttpGet(request.url);
		@SuppressWarnings("deprecation")
		HashMap<String, String> mHeaders = (HashMap<String, String>) request.headers;
		// Only headers are attached; params are never added to the GET URL.
		if (mHeaders != null && mHeaders.size() > 0) {
			Iterator<Entry<String, String>> iterator = mHeaders.entrySet()
					.iterator();
			Entry<String, String> headerEntry = null;
			while (iterator.hasNext()) {
				headerEntry = iterator.next();
				get.addHeader(headerEntry.getKey(), headerEntry.getValue());
			}
		}
		return get;
	}

}
