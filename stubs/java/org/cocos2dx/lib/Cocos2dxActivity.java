/*
 * Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib): the activity that shows the
 * game's GL view and gives the game its manifest meta-data and version. Only what the game calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView glSurfaceView;

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glSurfaceView = onCreateView();
		setContentView(glSurfaceView);
	}

	public void runOnGLThread(Runnable runnable) {
		glSurfaceView.queueEvent(runnable);
	}

	/** The application's int meta-data of that name; 0 where there is none. */
	public int getMetaDataInt(String name) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? 0 : info.metaData.getInt(name);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
