/*
 * Stand-in for the JPush push SDK, which no registry serves and whose push service this
 * machine lacks: it keeps the alias it is given and answers with success. The push service
 * hands the app its registration id and custom messages as broadcasts with these actions and
 * extras.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	private static String alias;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
