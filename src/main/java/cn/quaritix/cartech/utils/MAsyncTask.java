/*
 * run copies the params, adds the stored token and shows the dialog. A background AsyncTask then
 * form-encodes the params into the query or POST body and reads the reply as text. onPostExecute
 * dismisses the dialog and calls back on the main thread. Failures travel as an Exception result
 * rather than being thrown across threads. setPost must come before run, as the flag is read
 * during the background work.
 */
package cn.quaritix.cartech.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.quaritix.cartech.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request off the main thread, GET by default; the saved token is sent as "token".
 * A progress dialog shows while it runs unless the constructor is given false.
 */
public class MAsyncTask {
	private Context context;
	private boolean bProgress;
	private boolean bPost = false;

	public MAsyncTask(Context context) {
		this(context, true);
	}

	public MAsyncTask(Context context, boolean bProgress) {
		this.context = context;
		this.bProgress = bProgress;
	}

	public MAsyncTask setPost(boolean bPost) {
		this.bPost = bPost;
		return this;
	}

	public void run(final IAsyncTask task, final String url, Hashtable<String, String> params) {
		// The copy keeps the token out of the caller's table and makes later changes to that table
		// irrelevant; a null params throws here.
		final Hashtable<String, String> htParams = new Hashtable<String, String>(params);
		String token = Config.getInstance(context).getToken();
		// A null or empty token is left out, as it is before the first login.
		if (!TextUtils.isEmpty(token))
			htParams.put("token", token);
		// The dialog is made on the caller's thread; with bProgress true the context must be an
		// Activity, since a dialog needs a window.
		final ProgressDialog dlg = bProgress ? ProgressDialog.show(context, null, "请稍候…") : null;

		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... v) {
				try {
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : htParams.entrySet()) {
						// Entries join with '&' in Hashtable order, which is not fixed. For
						// example, phone=139 and password "a b" give password=a+b&phone=139, or
						// the reverse.
						if (sb.length() > 0)
							sb.append('&');
						sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					String query = sb.toString();
					// GET appends '?' and the query only when there are parameters; POST keeps the
					// bare URL and sends the query as the body.
					HttpURLConnection conn = (HttpURLConnection) new URL(bPost || query.isEmpty() ? url
							: url + "?" + query).openConnection();
					if (bPost) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream os = conn.getOutputStream();
						os.write(query.getBytes("UTF-8"));
						os.close();
					}
					// getResponseCode performs the request. 4xx and 5xx replies become an
					// Exception such as "HTTP 404 Not Found", so their bodies are never read.
					int code = conn.getResponseCode();
					if (code >= 400)
						return new Exception("HTTP " + code + " " + conn.getResponseMessage());
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read gives -1 at the end, and the loop stops on any count that is not above
					// zero.
					for (int n; (n = is.read(buf)) > 0;)
						bos.write(buf, 0, n);
					is.close();
					// The body is decoded as UTF-8 whatever charset the response declares.
					return bos.toString("UTF-8");
				} catch (Exception ex) {
					return ex;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (dlg != null)
					dlg.dismiss();
				if (result instanceof Exception) {
					task.onError(true, ((Exception) result).getMessage(), null);
					return;
				}
				JSONObject json = null;
				// A body that is not a JSON object leaves json null, which is still passed to
				// onSuccess, so listeners must handle null.
				try {
					json = new JSONObject((String) result);
				} catch (Exception ex) {
				}
				task.onSuccess(json);
			}
		}.execute();
	}
}
