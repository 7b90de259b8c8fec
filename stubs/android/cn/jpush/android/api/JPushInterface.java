/*
 * Stand-in for the JPush push SDK, which no registry serves and whose push service this
 * machine lacks: it keeps the alias it is given and answers with success.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
