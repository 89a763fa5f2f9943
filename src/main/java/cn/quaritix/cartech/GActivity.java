/*
 * Base class for the app's screens, with RoboGuice view injection from RoboFragmentActivity. Each
 * instance joins GApp's list on create and leaves it on destroy. showDlg gives a titleless message
 * with a single OK button.
 */
package cn.quaritix.cartech;

import android.app.AlertDialog;
import android.os.Bundle;

import roboguice.activity.RoboFragmentActivity;

/**
 * The app's activity base: GApp tracks it while it lives, so closeall can finish it.
 */
public class GActivity extends RoboFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GApp.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		GApp.getInstance().remove(this);
		super.onDestroy();
	}

	public void showDlg(String strMsg) {
		new AlertDialog.Builder(this).setTitle(null).setMessage(strMsg)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}
}
