/*
 * Keeps process-wide settings in a single lazily built instance: push IDs, the logged-in user, the
 * session token and its expiry time. getInstance creates the instance on its first call and loads
 * it from private SharedPreferences "CONFIG", where everything is stored as one JSON string under
 * key "JSON". Setters change memory only; saveConfig writes all fields back at once, so a caller
 * must save after changing values. The channel is read from the app's manifest metadata and is
 * never saved. The class also holds shared number formats.
 */
package cn.quaritix.cartech;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quaritix.cartech.bean.User;

import com.alibaba.fastjson.JSON;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class Config {
	public static Bundle bundle;
	private static Config instance = null;
	public static int mUnderLineFromX = 0;

	/**
	 * df3 pads to two integer digits and two decimals, so 5.5 gives "05.50"; df2 keeps one
	 * decimal, so 12 gives "12.0".
	 */
	public static DecimalFormat df3 = new DecimalFormat("00.00");
	public static DecimalFormat df2 = new DecimalFormat("0.0");
	
	private String channel = "";
	private String push_userid = "";
	private String push_channelid = "";
	private User user = null;
	private String token = "";
	private long token_expire = 0;

	private Context context ;
	
	private Config(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Only the context from the first call is kept; later arguments are ignored until
	 * clearInstance.
	 */
	public static Config getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new Config(context);
			instance.loadConfig();
		}
		return instance;
	}
	
	/**
	 * Drops the shared instance, so the next getInstance builds a new one and reloads it from
	 * preferences.
	 */
	public void clearInstance()
	{
		instance = null;
	}
	
	public void loadConfig()
	{
		try
		{
			try{
				SharedPreferences preferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
				String ret = preferences.getString("JSON", "{}");
				
				// With nothing stored the fields keep their defaults, and channel is still read.
				if(!ret.equals("{}")&&!TextUtils.isEmpty(ret))
				{
					JSONObject json = new JSONObject(ret);
				
		            push_userid = json.optString("push_userid", "");
					push_channelid = json.optString("push_channelid", "");
				
					try{
			            // The user is stored under key "cat" as a fastjson string. If parsing
			            // fails, the error is swallowed and user keeps its previous value.
			            user = JSON.parseObject(json.optString("cat", ""), User.class);
					}
					catch(Exception cex){
					
					}
	            
		            token = json.optString("token", "");
		            // When the key is missing, expiry becomes -1, so tokenExpire reports true.
		            token_expire = json.optLong("token_expire", -1);
				}
				
			} catch (Exception ee) {
			}
			
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// If reading the application info or its metadata throws, the outer catch sets the
			// channel to "portal".
			channel = info.metaData.getString("channel"); 
		} catch (Exception ee) {
			channel = "portal";
		}
	}
	
	public boolean saveConfig()
	{
		boolean bRet = false;
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("push_userid", push_userid);
			json.put("push_channelid", push_channelid);
			// With no user, the "cat" key is left out of the saved JSON.
			if(user!=null)
				json.put("cat", JSON.toJSONString(user));
			json.put("token", token);
			json.put("token_expire", this.token_expire);
			SharedPreferences preferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("JSON", json.toString());
			// commit writes synchronously, so the data is stored by the time saveConfig returns.
			editor.commit();
			bRet = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}

	public String getChannel() {
		return channel;
	}

	public String getPush_userid() {
		return push_userid;
	}
	public void setPush_userid(String push_userid) {
		this.push_userid = push_userid;
	}
	public String getPush_channelid() {
		return push_channelid;
	}
	public void setPush_channelid(String push_channelid) {
		this.push_channelid = push_channelid;
	}
	public User getUser() {
		return user;
	}
	public void clearUser(){
		this.user = null;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public long getToken_expire() {
		return token_expire;
	}
	public void setToken_expire(long token_expire) {
		this.token_expire = token_expire;
	}
	/**
	 * True if there is no user, the token is empty, or the expiry (epoch milliseconds) is already
	 * past. For example, the -1 set on session expiry always counts as expired.
	 */
	public boolean tokenExpire() {
		return user==null || "".equals(token) || this.token_expire<System.currentTimeMillis();
	}
	/**
	 * Unlike the plain setters, this saves right away.
	 */
	public void clearToken(){
		setToken("");
		setToken_expire(0);
		saveConfig();
	}
}
