/*
 * Static helpers for the app's own folder on external storage: a check that storage is mounted, a
 * path builder that creates missing folders, and a check of the install-location flag.
 */
package com.zalvolia.android.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class WMExternalStorageUtils {

	public static boolean isStorageWriteable(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Builds external root/Android/data/package/files/path and creates any missing folders. It
	 * returns null only when the folder is absent and cannot be made; for example, path "logs"
	 * gives a folder named logs under files.
	 */
	public static String getStorageDir(Context ctx,String path){
		File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/"+ ctx.getPackageName() +"/files/"+path+"/");
		if(!f.exists() && !f.mkdirs())
		{
			return null;
		}else
			return f.getAbsolutePath();
	}
	
	public static String getStorageDir(Context ctx){
			return getStorageDir(ctx,"");
	}
	public static boolean isAppRunningOnExternalStorage(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		// Starts as true, so a failed package lookup reports the app as running on external
		// storage.
		boolean isRunningOnExternalStorage = true;
		
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
		    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		    isRunningOnExternalStorage = (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)==ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		} catch (Throwable e) {
		    e.printStackTrace();
		}
		return isRunningOnExternalStorage;
	}
}
