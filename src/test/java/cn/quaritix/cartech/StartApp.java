/*
 * A walk-through that drives the app like a user and prints each screen: TextViews with text and
 * RatingBars, found by descending the view tree. It starts at MainActivity and shows Login only if
 * MainActivity opened it. With no phone property it stops there; otherwise it logs in, prints
 * Login again and then the screen that follows.
 */
package cn.quaritix.cartech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here, with the server stand-in on its seed file, and
 * prints what each screen shows. With -Dphone and -Dpassword it types them into Login and taps the
 * button. mvn -B -q test -Dtest=StartApp -Dphone=13800000001 -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The seed path is resolved against the working directory, so the run must start in the
		// project root.
		StubServer server = StubServer.start(Urls.BASE, "stubs/server/stubserver/seed.txt");
		try {
			Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent next = show(screen);
			if (next != null && Login.class.getName().equals(next.getComponent().getClassName())) {
				Login login = Robolectric.buildActivity(Login.class, next).setup().get();
				show(login);
				// Without -Dphone the run ends after printing Login.
				if (System.getProperty("phone") == null)
					return;
				// A missing password property is sent as an empty string.
				next = AppTestBase.logIn(login, System.getProperty("phone"), System.getProperty("password", ""));
				// Printing Login again shows any error dialog the attempt left.
				show(login);
				if (next != null)
					show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
			}
		} finally {
			// The server stops even when a wait's assert fails.
			server.stop();
		}
	}

	/** Prints the screen once its requests have finished; returns the screen it opened, if any. */
	private static Intent show(Activity screen) throws InterruptedException {
		AppTestBase.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The wait ends once no progress dialog is showing, that is, once the screen's
			// requests have returned.
			return !(dialog instanceof ProgressDialog && dialog.isShowing());
		});
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		print(screen.getWindow().getDecorView());
		// The latest dialog must still be showing, so a dialog dismissed earlier is not printed
		// again.
		if (AppTestBase.dialogMessage() != null && ShadowDialog.getLatestDialog().isShowing())
			System.out.println("dialog: " + AppTestBase.dialogMessage());
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void print(View view) {
		// Only ids whose top byte is 0x7f are printed by name; app resource ids carry that package
		// byte, while framework and generated ids do not.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
		// TextViews with text and RatingBars are leaves. An empty TextView prints nothing, and
		// only other view groups are searched further.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(name + ((TextView) view).getText());
		else if (view instanceof RatingBar)
			System.out.println(name + ((RatingBar) view).getRating() + " / " + ((RatingBar) view).getNumStars());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
