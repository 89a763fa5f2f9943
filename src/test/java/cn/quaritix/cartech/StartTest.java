/*
 * Tests starting the app without the server: what the application class sets up on launch, the
 * first-run route to Login, and the channel that Config reads from manifest meta-data.
 */
package cn.quaritix.cartech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.activity.MainActivity;
import cn.quaritix.cartech.utils.CrashHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void tearDown() {
		Config.getInstance(RuntimeEnvironment.getApplication()).clearInstance();
	}

	@Test
	public void startWithNothingStoredOpensLogin() {
		// Robolectric creates the manifest's application class before the test, so GApp's startup
		// work has already run when these asserts check it.
		assertSame(RuntimeEnvironment.getApplication(), GApp.getInstance());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The builder given to JPush must carry the app's notification layout and icon ids.
		assertEquals(R.layout.jpush_notification, JPushInterface.defaultBuilder.layout);
		assertEquals(R.drawable.jpushlogo, JPushInterface.defaultBuilder.layoutIconDrawable);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Nothing is stored, so MainActivity finishes at once and starts Login.
		assertTrue(main.get().isFinishing());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
	}

	@Test
	public void firstStartReadsTheChannelFromTheManifest() {
		Bundle metaData = new Bundle();
		metaData.putString("channel", "market");
		// The meta-data must be in place before getInstance, because the channel is read when
		// Config is first created.
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
		assertEquals("market", Config.getInstance(RuntimeEnvironment.getApplication()).getChannel());
	}
}
