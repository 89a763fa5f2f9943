/*
 * Stand-in for the JPush Android SDK's custom notification builder: it keeps the layout and the
 * view ids that the app gives it, and builds nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public final Context context;
	public final int layout;
	public final int iconId;
	public final int titleId;
	public final int textId;
	public int layoutIconDrawable;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.context = context;
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}
}
