/*
 * Shows a logged-in technician's ratings, income and order counts, and offers a logout button.
 * Each onResume reads the user from Config. With no user it shows an alert. Otherwise reload asks
 * Biz for profit data, parses the JSON with Gson into a JiXiaoBean, and fills three read-only
 * rating bars and several text views. Some views are found in onCreateView and others are injected
 * by RoboGuice, so all of them must exist in fragment_performance.
 */
package cn.quaritix.cartech.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.quaritix.cartech.Biz;
import cn.quaritix.cartech.Config;
import cn.quaritix.cartech.R;
import cn.quaritix.cartech.activity.Login;
import cn.quaritix.cartech.bean.JiXiaoBean;
import cn.quaritix.cartech.bean.User;

import com.google.gson.Gson;

import java.util.Hashtable;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PerformanceFragment extends BaseFragment {

	/**
	 * Read from Config each time the fragment resumes, when the activity is attached.
	 */
	private User user;

	@InjectView(R.id.rblasthaoping)
	private RatingBar rblasthaoping;

	@InjectView(R.id.rbpfjinsanyuehaoping)
	private RatingBar rbpfjinsanyuehaoping;

	@InjectView(R.id.rbpfbenzhouhaoping)
	private RatingBar rbpfbenzhouhaoping;

	/**
	 * These three texts and tv_exit are looked up by hand in onCreateView rather than injected.
	 */
	private TextView tvperformancejinsanyuehaoping;

	private TextView tvperformancebenzhouhaoping;

	private TextView tvperformancelasthaoping;

	private  TextView tv_exit;
	public static PerformanceFragment newInstance() {
		return new PerformanceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_performance, container,
				false);

		tvperformancelasthaoping = view.findViewById(R.id.tvperformancelasthaoping);
		tvperformancebenzhouhaoping = view.findViewById(R.id.tvperformancebenzhouhaoping);
		tvperformancejinsanyuehaoping = view.findViewById(R.id.tvperformancejinsanyuehaoping);
		tv_exit=view.findViewById(R.id.tv_exit);
		// Logout blanks the stored JSON in the CONFIG preferences and clears the Config instance
		// before opening Login. Finishing the host activity keeps Back from returning to this
		// screen.
		tv_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp=getActivity().getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("JSON","");
				// commit writes synchronously, so the blank value is stored before Login starts.
				editor.commit();
				Config.getInstance(getActivity()).clearInstance();
				Intent i=new Intent(getActivity(),Login.class);
				startActivity(i);
				getActivity().finish();
			}
		});
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		user = Config.getInstance(getActivity()).getUser();
		// With no user, only the alert is shown and reload is skipped, so the views keep whatever
		// they showed before.
		if (user == null) {
			new AlertDialog.Builder(getContext()).setTitle(null)
					.setMessage("用户未登录")
					.setPositiveButton(android.R.string.ok, null).create()
					.show();
		} else {
			reload();
		}
	}

	/***
	 * 加载技术员业绩数据
	 */
	public void reload() {
		// The parameter table is sent empty.
		Hashtable<String, String> params = new Hashtable<String, String>();
		Biz.getTechnicianProfit(getContext(), new Biz.Listener() {
			@Override
			public void onSuccess(JSONObject data) {
				// Prints the raw response to standard output before it is parsed.
				System.out.println(data);
				Gson gson = new Gson();
				JiXiaoBean jixiao = gson.fromJson(data.toString(),
						JiXiaoBean.class);

				tvpfname.setText(jixiao.technician.trueName);

				tvpfyuangongbianhao.setText(jixiao.technician.id);

				rbpfjinsanyuehaoping.setRating(jixiao.lastThreeMonty.techStar);

				tvperformancejinsanyuehaoping.setText(Config.df2
						.format(jixiao.lastThreeMonty.techStar));

				// This week's rating goes through df2 and back to float, so the bar matches the
				// rounded text; a decimal comma is read as a point. The other two bars take the raw
				// value.
				rbpfbenzhouhaoping.setRating(Float.valueOf(Config.df2
						.format(jixiao.thisweekTotal.techStar).replace(',', '.')));

				tvperformancebenzhouhaoping.setText(Config.df2
						.format(jixiao.thisweekTotal.techStar));

				rblasthaoping.setRating(jixiao.lastweekTotal.techStar);

				tvperformancelasthaoping.setText(Config.df2
						.format(jixiao.lastweekTotal.techStar));

				tvpfbenzhoushouru.setText(Config.df3
						.format(jixiao.thisweekTotal.income));

				tvpflastshouru.setText(Config.df3
						.format(jixiao.lastweekTotal.income));

				// Appending "" turns the count into a String, so setText shows the number instead
				// of taking it as a resource id.
				tvpfbenzhouorder.setText(jixiao.thisweekTotal.orderNum + "");

				tvpflastorder.setText(jixiao.lastweekTotal.orderNum + "");

				// The bars are disabled after their ratings are set so they only display values
				// and ignore touch.
				rbpfjinsanyuehaoping.setEnabled(false);

				rbpfbenzhouhaoping.setEnabled(false);

				rblasthaoping.setEnabled(false);

			}

			@Override
			public void onError(String message) {

			}
		}, params);
	}

	/**
	 * Injected like the rating bars at the top; declaring them after reload does not change when
	 * RoboGuice sets them.
	 */
	@InjectView(R.id.tvpfname)
	private TextView tvpfname;

	@InjectView(R.id.tvpfyuangongbianhao)
	private TextView tvpfyuangongbianhao;

	@InjectView(R.id.tvpfbenzhoushouru)
	private TextView tvpfbenzhoushouru;

	@InjectView(R.id.tvpflastshouru)
	private TextView tvpflastshouru;

	@InjectView(R.id.tvpfbenzhouorder)
	private TextView tvpfbenzhouorder;

	@InjectView(R.id.tvpflastorder)
	private TextView tvpflastorder;
}
