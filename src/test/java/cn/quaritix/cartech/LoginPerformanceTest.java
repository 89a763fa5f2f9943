/*
 * Tests login, the performance figures and logout end to end. reloaded() drops Config's cached
 * instance so that values come back from storage, which proves they were saved and not just held
 * in memory.
 */
package cn.quaritix.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.activity.MainActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginPerformanceTest extends AppTestBase {
	private static Config reloaded() {
		// Called only after the test has used Config, so a cached instance exists to be cleared.
		Config.getInstance(null).clearInstance();
		return Config.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logInStoresTheSessionAndOpensTheMainScreen() throws Exception {
		logInAsT1();
		Config conf = reloaded();
		assertEquals("王师傅", conf.getUser().trueName);
		assertEquals("13900000001", conf.getUser().phone);
		assertFalse(conf.getToken().isEmpty());
		assertFalse(conf.tokenExpire());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		Login login = openLogin();
		assertNull(logIn(login, "13900000001", "wrong"));
		// The dialog shows the server's text as given, not a generic message.
		assertEquals("手机号或密码错误", dialogMessage());
		assertFalse(login.isFinishing());
		// Still expired after a reload, so a failed login saved nothing.
		assertTrue(reloaded().tokenExpire());
	}

	@Test
	public void mainScreenShowsTheTechniciansFigures() throws Exception {
		MainActivity main = logInAsT1();
		TextView name = main.findViewById(R.id.tvpfname);
		waitFor(() -> name.getText().length() > 0);
		// Ratings show one decimal and incomes two, as in 4.5 and 300.50; order counts show as
		// plain integers.
		String[] expected = { "王师傅", "T1", "4.0", "4.5", "3.0", "300.50", "80.00", "2", "1" };
		int[] ids = { R.id.tvpfname, R.id.tvpfyuangongbianhao, R.id.tvperformancejinsanyuehaoping,
				R.id.tvperformancebenzhouhaoping, R.id.tvperformancelasthaoping, R.id.tvpfbenzhoushouru,
				R.id.tvpflastshouru, R.id.tvpfbenzhouorder, R.id.tvpflastorder };
		for (int i = 0; i < ids.length; i++)
			assertEquals(expected[i], ((TextView) main.findViewById(ids[i])).getText().toString());
		RatingBar week = main.findViewById(R.id.rbpfbenzhouhaoping);
		// The bar holds the same rating as the text, within 0.01.
		assertEquals(4.5f, week.getRating(), 0.01f);
		assertEquals(3f, ((RatingBar) main.findViewById(R.id.rblasthaoping)).getRating(), 0.01f);
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.rbpfjinsanyuehaoping)).getRating(), 0.01f);
		// Disabled bars are display only, so a touch cannot change the rating.
		assertFalse(week.isEnabled());
	}

	@Test
	public void figuresShowUnderACommaLocale() throws Exception {
		DecimalFormat old = Config.df2;
		// Swapping the public static formatter for one with comma decimals checks that the bar
		// still gets 4.5 while the text shows 4,5.
		Config.df2 = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.GERMANY));
		try {
			MainActivity main = logInAsT1();
			TextView week = main.findViewById(R.id.tvperformancebenzhouhaoping);
			waitFor(() -> week.getText().length() > 0);
			assertEquals("4,5", week.getText().toString());
			assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.rbpfbenzhouhaoping)).getRating(), 0.01f);
		} finally {
			// Restored in finally, so a failure cannot leak the German formatter into other tests.
			Config.df2 = old;
		}
	}

	@Test
	public void mainScreenRestoredAfterTheProcessWasKilledShowsTheFigures() throws Exception {
		logInAsT1();
		Bundle state = new Bundle();
		// A throwaway MainActivity supplies a saved-state bundle, as the system would keep one
		// across a restart.
		Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
		// Dropping the cached Config plays the killed process, so the restored screen must load
		// the session from storage.
		Config.getInstance(null).clearInstance();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		// The session is still valid, so the restored MainActivity stays instead of going to
		// Login.
		assertFalse(main.isFinishing());
		TextView name = main.findViewById(R.id.tvpfname);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("王师傅", name.getText().toString());
	}

	@Test
	public void logOutClearsTheSettingsAndOpensLogin() throws Exception {
		MainActivity main = logInAsT1();
		main.findViewById(R.id.tv_exit).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// Logout writes an empty string under JSON in the CONFIG preferences rather than removing
		// the key.
		assertEquals("", main.getSharedPreferences("CONFIG", 0).getString("JSON", null));
		Config conf = Config.getInstance(main);
		assertNull(conf.getUser());
		assertTrue(conf.tokenExpire());
	}
}
