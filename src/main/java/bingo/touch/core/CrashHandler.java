/*
 * A single instance is installed as the default uncaught-exception handler by init, which must be
 * given a Context before any crash occurs. On a crash, it writes the thread name and stack trace
 * to a timestamped file under files/crash. It then always forwards the exception to the handler
 * that was installed before it, if there was one.
 */
package bingo.touch.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process's uncaught-exception handler: keeps a crash log in the app's files/crash folder,
 * then hands the exception to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created eagerly, so getInstance never returns null and every caller shares one handler.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Without this check, a second init would record this object as its own previous handler,
		// and forwarding would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first because the forwarded handler may end the process.
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		// The timestamp has millisecond precision, so two crashes within the same second still get
		// different file names.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File dir = new File(context.getFilesDir(), "crash");
		// The result is ignored; if the folder cannot be made, creating the FileWriter throws an
		// IOException, which the catch below handles.
		dir.mkdirs();
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// A failed write is only logged, and the exception is still forwarded afterwards.
			Log.e(TAG, "The crash log could not be written", e);
		}
	}
}
