/*
 * Keeps one shared registry of pending requests keyed by tag and starts each one as a RequestTask,
 * on a pool of five threads where that pool is used. addRequest registers the request, links it
 * back to this manager and launches the task. When the task finishes, Request.removeTaskRequest
 * calls removeRequestFromMap to drop the tag. cancel and cancelAll only set each request's cancel
 * flag and unregister it; the running task checks that flag while reading the body and again when
 * it finishes.
 */
package com.lansano.library.http;

import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
	private static RequestManager instance = null;
	private ExecutorService executorService = null;
	private final Map<String, Request> requestMap = new HashMap<String, Request>();

	/**
	 * 获取该对象的实例
	 * 
	 * @return 返回使用instance
	 */
	public static RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	private RequestManager() {
		// At most five requests run at once on this pool.
		executorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * 添加一个请求
	 * 
	 * @param request
	 */
	public void addRequest(Request request) {
		// If the tag is already present, the map keeps the first request under it, but the new
		// request is still executed below.
		if (!requestMap.containsKey(request.getTag())) {
			// prevent same task repeat
			requestMap.put(request.getTag(), request);
		}

		RequestTask requestTask = new RequestTask(request);
		request.setRequestManager(this);
		// Above API level 11 tasks go to the pool; otherwise AsyncTask's default execute is used.
		if (Build.VERSION.SDK_INT > 11) {
			requestTask.executeOnExecutor(executorService, new Void[0]);
		} else {
			requestTask.execute(new Void[0]);
		}
	}

	/**
	 * 删除一个请求
	 * 
	 * @param tag
	 *            需要删除的数据请求的标志
	 */
	public void cancel(String tag) {
		if (tag == null || tag.trim().equals("")) {
			return;
		}

		Iterator<Entry<String, Request>> it = requestMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Request> entry = it.next();
			if (entry.getKey().equals(tag)) {
				requestMap.get(tag).cancel();
				requestMap.remove(tag);
				break;
			}
		}
	}

	/**
	 * 删除所有的请求
	 */
	public void cancelAll() {
		Iterator<Entry<String, Request>> it = requestMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Request> entry = it.next();
			entry.getValue().cancel();
			it.remove();
		}
	}

	public void removeRequestFromMap(String tag) {
		if (tag == null || tag.trim().equals("")) {
			return;
		}
		if (requestMap.containsKey(tag)) {
			requestMap.remove(tag);
		}
	}
	
	public void onDestroy(){
		cancelAll();
	}
}
