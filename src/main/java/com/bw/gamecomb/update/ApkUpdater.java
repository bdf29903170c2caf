/*
 * Installs another APK bundled in the app's assets. installFromAssets copies the asset into the
 * cache directory, then shows a confirmation dialog. Confirming makes the file readable with chmod
 * 644 and opens the system installer on it through an ACTION_VIEW intent. A subclass supplies the
 * dialog message and may override the title. isPackageInstalled is a separate check on
 * targetPackage.
 */
package com.bw.gamecomb.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bw.gamecomb.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public abstract class ApkUpdater {

	/**
	 * The name of the file inside the app's assets that installFromAssets copies.
	 */
	String assetName;
	/**
	 * Used both in the cache file name and in the case-insensitive package match.
	 */
	String targetPackage;
	
	public ApkUpdater(String assetName,String targetPackage){
		this.assetName = assetName;
		this.targetPackage = targetPackage;
	}
	
	protected abstract String getDialogMessage();
	
	void showInstallDialog(final Context context,final String filePath){
		AlertDialog.Builder   builder = new AlertDialog.Builder(context);  
	   	builder.setTitle(getDialogTitle());  
	   	builder.setMessage(getDialogMessage());  
	   	builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
	   		@Override
	   		public void onClick(DialogInterface dialog, int which) {
	   			// The cache directory is private to the app, so the file is made world-readable
	   			// for the package installer, which runs as another app.
	   			setFilePermission("644", filePath);    
	   			Logger.error("install apk file: "+filePath);
	   			Intent i = new Intent(Intent.ACTION_VIEW);
	   			// Required when context is not an Activity, because starting an activity from any
	   			// other context needs a new task.
	   			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   			i.setDataAndType(Uri.parse("file://"+filePath), "application/vnd.android.package-archive");  
	   			context.startActivity(i);
	   		}	  		
	   	});      	  
	   	// Cancel only dismisses the dialog, and the copied file stays in the cache.
	   	builder.setNegativeButton("取消",null);
	   	builder.show();
	   }

	   /**
	    * Errors are only printed. The caller goes on to start the installer either way.
	    */
	   void setFilePermission(String permission,String path){
	   	try {
	   		String[] command = { "chmod", permission, path };
	   		Runtime runtime = Runtime.getRuntime();
	   		// The installer is started only once the file can be read; destroy closes the streams.
	   		Process process = runtime.exec(command);
	   		process.waitFor();
	   		process.destroy();
	   	} catch (Exception e) {
	   		e.printStackTrace();
	   	}
	   }

	   public boolean isPackageInstalled(Context context) {
	   	PackageManager packageManager = context.getPackageManager();
	   	List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
	   	for (int i = 0; i < pinfo.size(); i++) {
	   		PackageInfo packageInfo = pinfo.get(i);
	   		// Compares package names ignoring case.
	   		if (packageInfo.packageName.equalsIgnoreCase(targetPackage)) {
	   			return true;
	   		}
	   	}
	   	return false;
	   }
	   /**
	    * Reads from the assetName parameter, which installFromAssets fills from the field.
	    * FileOutputStream truncates an existing file, so an older copy is overwritten. Any
	    * exception returns false.
	    */
	   boolean copyAssetToFile(Context context,String assetName,String assetPath){
	   	try{
	   		InputStream is = context.getAssets().open(assetName);  
	   		File apkfile = new File(assetPath);
	   		apkfile.createNewFile();
	   		FileOutputStream fos = new FileOutputStream(apkfile);
	   		byte[] buffer = new byte[1024];  
	   		int length;  
	   		// read returns -1 at the end of the stream, which ends the loop.
	   		while((length = is.read(buffer))>0){
	   			fos.write(buffer,0,length);
	   		}
	   		fos.close();
	   		is.close();
	   		return true;
	   	}catch(Exception e){
	   		e.printStackTrace();
	   	}
	   	return false;
	   }
	   
	   /**
	    * The default title; subclasses may override it.
	    */
	   protected String getDialogTitle(){
		   return "请注意";
	   }
	   
	   public void installFromAssets(Context context){
	   	//目标文件
	   	String cachePath = context.getCacheDir().getAbsolutePath() + "/"+"temp(" + targetPackage + ").apk"; 
	   	Logger.error("assets cachePath: "+cachePath);
	   	// The dialog is shown only when the copy succeeded.
	   	if(copyAssetToFile(context, assetName, cachePath)){
	   		showInstallDialog(context, cachePath);
	   	}
	   }
}
