/*
 * MAsyncTask calls exactly one of these per request, and its onError always gets bErr true and a
 * null json2.
 */
package cn.quaritix.cartech.utils;

import org.json.JSONObject;

/**
 * What MAsyncTask reports on the main thread: the reply (null when it is not JSON), or a failure.
 */
public interface IAsyncTask {
	void onSuccess(JSONObject json);

	void onError(boolean bErr, String strErr, JSONObject json2);
}
