/*
 * Installs itself as the default handler for uncaught exceptions and keeps the handler it
 * replaced. On a crash it builds a text report, logs it, sends it and waits up to three seconds
 * for an answer. It then passes the exception to the previous handler. Failures while reporting
 * are swallowed, so this hand-off always happens.
 */
package com.valtaren.gk.exception;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.valtaren.gk.callback.RestCallback;
import com.valtaren.gk.logic.ExceptionModule;
import com.valtaren.gk.model.GacRestObject;
import com.valtaren.gk.tools.UpgradeUtil;
import com.valtaren.gk.tools.XLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 捕获未处理的异常: reports an uncaught exception to the server (ExceptionModule.uploadException)
 * and then hands it on to the handler that was there before, which ends the app as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	/** excpetion_type of a crash report (1 is the report of suspicious apps, ForGroundListener). */
	private static final String EXCEPTION_TYPE_CRASH = "2";

	/** How long the crashing thread waits for the report to go out. */
	private static final long UPLOAD_WAIT_SECONDS = 3;

	/**
	 * One instance for the whole app, made when the class loads.
	 */
	private static CrashHandler mInstance = new CrashHandler();

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * Becomes the default handler for uncaught exceptions of every thread.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second call to init must not store this handler as its own predecessor, or
		// uncaughtException would call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String report = buildReport(thread, ex);
			XLog.e(TAG, report);
			upload(report);
		} catch (Throwable e) {
			XLog.e(TAG, "crash report failed: " + e);
		}

		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * Device, app version and thread, then the stack trace with its causes.
	 */
	private String buildReport(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// mContext comes from init, so the version code is read from the context given there.
		printWriter.println("model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE + ", version_code: "
				+ UpgradeUtil.getVerCode(mContext) + ", thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

	/**
	 * Sends the report and waits a little for the answer, so the request leaves before the app
	 * ends.
	 */
	private void upload(String report) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		RequestParams params = new RequestParams();
		params.put("excpetion_type", EXCEPTION_TYPE_CRASH);
		params.put("exception_str", report);
		ExceptionModule.uploadException(params, new RestCallback<GacRestObject>() {
			@Override
			public void onSuccess(GacRestObject result) {
				done.countDown();
			}

			@Override
			public void onFailure(int restCode, Throwable throwable) {
				XLog.e(TAG, "crash report not sent: " + restCode);
				done.countDown();
			}
		});
		// Either callback releases the latch; if neither comes within UPLOAD_WAIT_SECONDS the wait
		// times out and the handler moves on without the answer.
		done.await(UPLOAD_WAIT_SECONDS, TimeUnit.SECONDS);
	}
}
