/*
 * Handles uncaught exceptions: the manager records the throwable and an ERROR log report is sent,
 * then the manager exits after a half-second pause.
 */
package valledor.framework;

import android.util.Log;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	final SafFrameworkManager frameworkManager;

	CrashHandler(SafFrameworkManager frameworkManager) {
		this.frameworkManager = frameworkManager;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//记录异常
		frameworkManager.recordException(ex);
		valledor.framework.logreport.monitor.LogReporter.report(frameworkManager, "ERROR");
		Log.v(SafFrameworkManager.TAG, "uncaughtException");
		try {
			// Waits 500 ms before exit; an interrupt only ends the wait early, and exit still
			// runs.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		frameworkManager.exit();
	}
}
