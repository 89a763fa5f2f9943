/*
 * Sets up app-wide services when the process starts and tracks open activities. onCreate stores
 * the instance in a static field that other code reads through getInstance. It then starts JPush
 * with a custom notification layout, configures the image loader with disk and memory caching and
 * a fade-in, and installs the crash handler. Activities register with add and remove, and closeall
 * finishes every registered one.
 */
package cn.quaritix.cartech;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.quaritix.cartech.utils.CrashHandler;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Vector;

public class GApp extends Application {
	private static GApp instance = null;
	/**
	 * Vector keeps insertion order, so closeall finishes the oldest activity first.
	 */
	private Vector<Activity> activities = new Vector<Activity>();
	
	public static GApp getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	public static void setInstance(GApp instance) {
		GApp.instance = instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        setInstance(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// The custom layout's image view and its two text views are bound for the icon, title and
		// body text.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				getApplicationContext(), R.layout.jpush_notification,
				R.id.ivpush, R.id.tvpushtitle, R.id.tvpushtext);
		builder.layoutIconDrawable = R.drawable.jpushlogo;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.displayer(new FadeInBitmapDisplayer(50))
			.bitmapConfig(Bitmap.Config.RGB_565)    
			.imageScaleType(ImageScaleType.EXACTLY)//指定用于在内存缓存里，调整一个图像的精确或最小的尺寸
			.build();

		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(this)
			.memoryCache(new UsingFreqLimitedMemoryCache(1024*1024*16))
			.defaultDisplayImageOptions(options)
			.build();
		
		ImageLoader.getInstance().init(conf);
		/****************注冊异常捕获*************/
		CrashHandler crashHandler = CrashHandler.getInstance( );
		crashHandler.init( getApplicationContext( ) ) ;

	}
	
	public void remove(Activity mActivity){
		activities.remove(mActivity);
	}
	
	public void add(Activity mActivity){
		activities.add(mActivity);
	}
	
	public void closeall(){
		while (activities.size()>0) {
			// Each activity is removed before it is finished, so the list empties. A later remove
			// for the same activity then does nothing.
			Activity act = activities.remove(0);
			act.finish();
		}
	}
}
