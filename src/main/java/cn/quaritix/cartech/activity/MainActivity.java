/*
 * Routes on start: an expired session goes to Login, and otherwise the performance fragment fills
 * the content view.
 */
package cn.quaritix.cartech.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.quaritix.cartech.Config;
import cn.quaritix.cartech.GActivity;
import cn.quaritix.cartech.fragment.PerformanceFragment;

/**
 * The launcher: Login while the session has expired, else the technician's performance.
 */
public class MainActivity extends GActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Config.getInstance(this).tokenExpire()) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}
		// Only on a fresh start; after a restore the fragment manager recreates the fragment
		// itself, and adding it again would stack a second one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, PerformanceFragment.newInstance()).commit();
	}
}
