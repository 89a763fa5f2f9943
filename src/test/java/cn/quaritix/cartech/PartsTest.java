/*
 * Tests parts the screens rely on, without a full login: PerformanceFragment in a bare GActivity
 * and its popup dimming helpers, CrashHandler's log and hand-off, and Config's save, reload and
 * expiry rules.
 */
package cn.quaritix.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.quaritix.cartech.bean.User;
import cn.quaritix.cartech.fragment.PerformanceFragment;
import cn.quaritix.cartech.utils.CrashHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PartsTest extends AppTestBase {
	/** The performance screen in a GActivity. */
	private static PerformanceFragment showPerformance(RecordingActivity activity) {
		PerformanceFragment fragment = PerformanceFragment.newInstance();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the pending transaction now takes the fragment through its lifecycle before the
		// next assert.
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	@Test
	public void notLoggedInShowsANoticeAndSendsNothing() {
		showPerformance(Robolectric.buildActivity(RecordingActivity.class).setup().get());
		assertEquals("用户未登录", dialogMessage());
		// Exactly one dialog was shown, so no progress dialog for a request was opened.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void popupDimsTheWindowUntilClosed() {
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		PerformanceFragment fragment = showPerformance(activity);
		PopupWindow popup = new PopupWindow(new View(activity), 10, 10);
		// A popup must be showing so the dimming acts on a real window.
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		fragment.setActivityBackground();
		// Dimming sets the window alpha to 0.4, and closing the popup sets it back to 1.
		assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0);
		fragment.closePopupWindow(popup);
		assertFalse(popup.isShowing());
		assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// The app's own handler is saved and put back, so this test cannot leave CrashHandler, or
		// the fake, installed for other tests.
		Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
		// Replacing the default first means init sees a handler other than itself and records this
		// one to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("刹车故障");
			});
			thread.start();
			// join returns only after the thread's uncaught-exception handling has run, so both
			// the log and handedOn are set.
			thread.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(app);
		}
		assertEquals("刹车故障", handedOn[0].getMessage());
		String log = new String(Files.readAllBytes(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log").toPath()), "UTF-8");
		// printStackTrace writes the exception's class and message line, which the log must
		// contain.
		assertTrue(log, log.contains("IllegalStateException: 刹车故障"));
	}

	@Test
	public void settingsSurviveAReloadAndDecideExpiry() {
		Config conf = Config.getInstance(RuntimeEnvironment.getApplication());
		// A fresh Config with nothing saved counts as expired.
		assertTrue(conf.tokenExpire());
		User user = new User();
		user.trueName = "王师傅";
		conf.setUser(user);
		conf.setToken("t1");
		conf.setToken_expire(System.currentTimeMillis() + 60000);
		conf.saveConfig();
		// clearInstance followed by getInstance reads back what saveConfig stored.
		conf.clearInstance();
		conf = Config.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("王师傅", conf.getUser().trueName);
		assertEquals("t1", conf.getToken());
		assertFalse(conf.tokenExpire());
		conf.setToken_expire(System.currentTimeMillis() - 1);
		// An expiry in the past, even by 1 ms, counts as expired at once, without saving.
		assertTrue(conf.tokenExpire());
		// clearToken is stored without a saveConfig call: after the reload the token is an empty
		// string and the session is expired.
		conf.clearToken();
		conf.clearInstance();
		conf = Config.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("", conf.getToken());
		assertTrue(conf.tokenExpire());
	}
}
