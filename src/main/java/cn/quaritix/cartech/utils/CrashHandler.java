/*
 * Singleton that init installs as the process-wide default handler. Each crash appends a
 * timestamped stack trace to the log, and then the handler that was default before still runs; on
 * Android that normally ends the process.
 */
package cn.quaritix.cartech.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends each uncaught exception to crash.log in the app's files folder, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init keeps the first handler on, rather than handing on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Append mode keeps earlier crashes. context is read here, so init must have run
			// first.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			pw.println(new Date());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Handing on lets the earlier handler, whether the platform's or a test's, finish the
		// crash; with none saved, the thread simply ends after logging.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
