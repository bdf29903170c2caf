/*
 * Loads the native SAF library once, at class initialization, unless test mode is on; a link
 * failure is only logged.
 */
package valledor.framework.jni;

import android.util.Log;

import valledor.framework.util.FrameworkConfig;

public class NativeLoader {
	
	private static boolean libraryLoaded = false;
	
	
	static {
		try {
			if (!FrameworkConfig.testMode) {
				System.loadLibrary("SAF"); 
				libraryLoaded = true;
			}
		} catch (UnsatisfiedLinkError e) {
			Log.e("SAF_Jni", "SAF-A Exception:515001");
		}
	}
}
