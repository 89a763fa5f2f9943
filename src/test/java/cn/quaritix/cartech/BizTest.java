/*
 * Runs Biz's calls through the real MAsyncTask against StubServer. It covers how processJSON
 * routes a reply by responseCode, what a refused connection shows, expiry of the session, a
 * password reset by auth code, and order updates read back through orderList.
 */
package cn.quaritix.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.activity.MainActivity;
import cn.quaritix.cartech.bean.User;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BizTest extends AppTestBase {
	/**
	 * Keeps the last success reply and counts errors, so a test can tell which path Biz took.
	 */
	static class Recorder implements Biz.Listener {
		JSONObject json;
		int errors;

		public void onSuccess(JSONObject json) {
			this.json = json;
		}

		public void onError(String strErr) {
			errors++;
		}
	}

	/**
	 * Matches the shape of Biz's static calls, so call() can take method references such as
	 * Biz::orderlist.
	 */
	interface Call {
		void run(Context context, Biz.Listener listener, Hashtable<String, String> params);
	}

	private static Hashtable<String, String> params(String... kv) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Takes keys and values alternately; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			ht.put(kv[i], kv[i + 1]);
		return ht;
	}

	/** Sends a call and returns the reply that reached the listener. */
	private static JSONObject call(Context context, Call call, String... kv) throws Exception {
		Recorder r = new Recorder();
		call.run(context, r, params(kv));
		// Only a success reply ends this wait, so an error reply makes waitFor's assert fail after
		// its rounds.
		waitFor(() -> r.json != null);
		// 00000 is the only code these tests treat as success.
		assertEquals("00000", r.json.getString("responseCode"));
		return r.json;
	}

	@Test
	public void repliesReachTheListenerOrADialog() throws Exception {
		RecordingActivity gActivity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		Recorder r = new Recorder();
		// A failing code that carries a message goes to showDlg when the context is a GActivity.
		Biz.processJSON(gActivity, new JSONObject("{\"responseCode\":\"10001\",\"responseMsg\":\"密码错误\"}"), r);
		assertEquals("密码错误", gActivity.shown);
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity gets a real AlertDialog instead, and with no message the text carries
		// the code.
		Biz.processJSON(plain, new JSONObject("{\"responseCode\":\"10099\"}"), r);
		assertEquals("遇到了错误，代码为：10099", dialogMessage());
		assertNull(r.json);
		Biz.processJSON(plain, null, r);
		assertEquals("解析JSON出错！", dialogMessage());
		// Only the null-JSON case reached onError; the two code-based failures above reached
		// neither callback.
		assertEquals(1, r.errors);
		JSONObject ok = new JSONObject("{\"responseCode\":\"00000\"}");
		Biz.processJSON(plain, ok, r);
		assertEquals(ok, r.json);
	}

	@Test
	public void refusedConnectionShowsTheReasonAndOnlyOrderListHasNoProgress() throws Exception {
		// With the server stopped first, every request fails with a refused connection.
		server.stop();
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		Biz.orderlist(plain, new Recorder(), params());
		// orderlist opens no progress dialog, unlike getReportTemplate below.
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(() -> dialogMessage() != null);
		// The shown text is a fixed prefix followed by the exception message from MAsyncTask.
		assertTrue(dialogMessage(), dialogMessage().startsWith("遇见错误：Connection refused"));
		Biz.getReportTemplate(plain, new Recorder(), params());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog is dismissed even when the request fails.
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void expiredSessionFinishesTheScreensAndOpensLogin() throws Exception {
		Config conf = Config.getInstance(RuntimeEnvironment.getApplication());
		conf.setUser(new User());
		// A token the server does not know, with an expiry 3600000 ms (one hour) ahead, so
		// MainActivity stays and its first request is refused.
		conf.setToken("unknown");
		conf.setToken_expire(System.currentTimeMillis() + 3600000);
		conf.saveConfig();
		RecordingActivity other = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(main::isFinishing);
		// Even the unrelated screen finishes, so the expiry handling closes every tracked
		// activity, not only the caller.
		assertTrue(other.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		conf.clearInstance();
		conf = Config.getInstance(RuntimeEnvironment.getApplication());
		// After a reload, the expiry reads -1 and the user null, which shows the cleared session
		// was saved.
		assertEquals(-1, conf.getToken_expire());
		assertNull(conf.getUser());
	}

	@Test
	public void authCodeResetsThePassword() throws Exception {
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		call(plain, Biz::sendAuthCode, "phone", "13900000001");
		// The code is read from the server's own record rather than from a message sent to the
		// phone.
		String code = server.authCodes.get("13900000001");
		Recorder wrong = new Recorder();
		// Appending a digit gives a wrong code for a valid phone, which must fail without reaching
		// the listener.
		Biz.resetPwd(plain, wrong, params("phone", "13900000001", "authcode", code + "0", "password", "new1"));
		waitFor(() -> "验证码错误".equals(dialogMessage()));
		assertNull(wrong.json);
		call(plain, Biz::resetPwd, "phone", "13900000001", "authcode", code, "password", "new1");
		// The new password now logs in, so the reset was stored.
		assertNotNull(logIn(openLogin(), "13900000001", "new1"));
	}

	@Test
	public void orderCallsChangeWhatTheOrderListShows() throws Exception {
		MainActivity main = logInAsT1();
		call(main, Biz::updateStatus, "orderId", "O4", "status", Const.STATUS_FINISHED);
		String time = call(main, Biz::updateWorkTime, "orderId", "O4", "type", "" + Const.WORKTYPE_START)
				.getString("time");
		// The server's time parses with the full pattern, and getTimeHHMM must agree with
		// reformatting it as hours and minutes.
		assertEquals(Const.sdfHHMM.format(Const.sdfyyyymmddHHMMss.parse(time)), Const.getTimeHHMM(time));
		assertEquals("机油", call(main, Biz::getWuliaoInfo, "orderId", "O4").getJSONArray("wuliao")
				.getJSONObject(0).getString("name"));
		assertEquals("机油液位", call(main, Biz::getReportTemplate).getJSONArray("items").getString(0));
		call(main, Biz::addUserCarReport, "orderId", "O4", "report", "机油液位正常");
		JSONArray orders = call(main, Biz::orderlist).getJSONArray("orders");
		// Index 3 assumes the list holds T1's four seeded orders in seed order, with O4 last.
		JSONObject o4 = orders.getJSONObject(3);
		assertEquals("O4", o4.getString("id"));
		assertEquals(Const.STATUS_FINISHED, o4.getString("status"));
		// workTimes is keyed by the work type as a string.
		assertEquals(time, o4.getJSONObject("workTimes").getString("" + Const.WORKTYPE_START));
		assertEquals("机油液位正常", o4.getString("report"));
	}
}
