/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes each
 * crash's stack trace to a new file under the app's files directory, then passes the exception on
 * to whatever handler was installed before.
 */
package com.lorsara.runningseven;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import android.content.Context;

/** 全局未捕获异常处理：把崩溃日志保存到应用目录，再交给原来的处理器 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// A non-null context marks the handler as installed, so repeat calls keep the first
		// context and never record this handler as its own predecessor, which would make
		// uncaughtException call itself.
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			// The file name carries the current time in milliseconds, e.g. crash-1000.log, so each
			// crash gets its own file. An I/O failure is only printed and does not stop the
			// hand-off below.
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no previous handler, the method just returns after logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
