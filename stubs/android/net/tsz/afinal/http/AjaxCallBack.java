/*
 * Stand-in for the afinal library's AjaxCallBack: told on the main thread how a post ended.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
