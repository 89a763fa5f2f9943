/*
 * Stand-in for the JPush Android SDK, which no registry serves: it keeps what the app gives it
 * and sends or receives no push message.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static boolean debugMode;
	public static Context context;
	public static CustomPushNotificationBuilder defaultBuilder;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only keeps the context; JPush's own init starts its push service.
	 */
	public static void init(Context ctx) {
		context = ctx;
	}

	public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}
}
