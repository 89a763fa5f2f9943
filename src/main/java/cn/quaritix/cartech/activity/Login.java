/*
 * Login screen that sends the typed phone and password through Biz.login. On success it stores the
 * returned user, token and expiry in Config, saves them, opens MainActivity and closes itself.
 * onError does nothing, so after a failure the screen stays open for another try.
 */
package cn.quaritix.cartech.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.quaritix.cartech.Biz;
import cn.quaritix.cartech.Config;
import cn.quaritix.cartech.GActivity;
import cn.quaritix.cartech.R;
import cn.quaritix.cartech.bean.User;

import com.alibaba.fastjson.JSON;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Login extends GActivity {
	@InjectView(R.id.etPhonenumber)
	private EditText etPhonenumber;

	@InjectView(R.id.etPwd)
	private EditText etPwd;

	@InjectView(R.id.btnLogin)
	private Button btnLogin;

	// AnnotationDatabaseImpl names these too, and RoboGuice injects none of this class's views
	// unless every field it names is declared; this screen has no such views.
	private Button btnGetAuthCode;
	private TextView tvFindPwd;
	private EditText etAuthCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh table is built on each tap, and the fields are sent as typed; an empty
				// field is sent as an empty string.
				Hashtable<String, String> htPost = new Hashtable<String, String>();
				htPost.put("phone", etPhonenumber.getText().toString());
				htPost.put("password", etPwd.getText().toString());
				Biz.login(Login.this, new Biz.Listener() {
					@Override
					public void onSuccess(JSONObject json) {
						Config conf = Config.getInstance(Login.this);
						// The user arrives as a nested JSON value, re-read here with fastjson into
						// User.
						conf.setUser(JSON.parseObject(json.optString("user"), User.class));
						conf.setToken(json.optString("token"));
						// The expiry is an absolute time in milliseconds, the same scale the tests
						// use with System.currentTimeMillis().
						conf.setToken_expire(json.optLong("token_expire"));
						// Saving is what lets the session outlive a reload of Config; without it,
						// only the in-memory instance would hold it.
						conf.saveConfig();
						startActivity(new Intent(Login.this, MainActivity.class));
						// Finishing takes Login off the back stack, so Back from MainActivity does
						// not return here.
						finish();
					}

					@Override
					public void onError(String strErr) {
					}
				}, htPost);
			}
		});
	}
}
