/*
 * Shared Robolectric base for tests that need the server. Before each test it writes seed lines
 * for StubServer to a temp file and starts the server on Urls.BASE. After each test it stops the
 * server and drops Config's cached instance, so tests do not share a session. openLogin, logIn and
 * logInAsT1 drive the real screens from MainActivity to Login and back. waitFor pumps the main
 * looper so request callbacks run.
 */
package cn.quaritix.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Starts the server stand-in at the address that Urls names, on a seed written here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		File seed = File.createTempFile("seed", ".txt");
		seed.deleteOnExit();
		Files.write(seed.toPath(), Arrays.asList("tech T1 13900000001 pw1 王师傅", "tech T2 13900000002 pw2 赵师傅",
				"order O1 T1 finished 1 5 200", "order O2 T1 finished 2 4 100.5", "order O3 T1 finished 10 3 80",
				"order O4 T1 working - 0 0", "order O5 T2 finished 1 1 999", "template 机油液位",
				"material O4 机油 4"), StandardCharsets.UTF_8);
		server = StubServer.start(Urls.BASE, seed.getPath());
	}

	@After
	public void stopServer() {
		server.stop();
		// Dropping the cached singleton makes the next test's getInstance build a new one instead
		// of reusing this test's session.
		Config.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
	}

	/** A GActivity that keeps what showDlg is given. */
	public static class RecordingActivity extends GActivity {
		/**
		 * Stays null until showDlg runs, so tests can read Biz's error text without a real dialog.
		 */
		String shown;

		@Override
		public void showDlg(String strMsg) {
			shown = strMsg;
		}
	}

	/** Runs the main looper until done holds, while requests finish in the background. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds plus looper work, before the assert
		// fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Background requests finish on their own threads, but their results reach listeners
			// only when the main looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a progress dialog counts as no message here.
		return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Starts the app with nothing stored, which opens Login. */
	protected static Login openLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no stored session, MainActivity finishes and starts Login, and that Intent is used
		// to build the Login screen.
		return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Types into Login and taps the button; returns the screen that it opens, or null. */
	protected static Intent logIn(Login login, String phone, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.etPhonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.etPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// The wait ends on success (Login finishing) or on any message dialog, so a dialog left
		// from an earlier step ends it at once.
		waitFor(() -> login.isFinishing() || dialogMessage() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in as T1 and shows the main screen that opens. */
	protected static MainActivity logInAsT1() throws InterruptedException {
		Intent main = logIn(openLogin(), "13900000001", "pw1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}
}
