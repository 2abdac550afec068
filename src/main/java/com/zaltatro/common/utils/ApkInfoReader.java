/*
 * Collects the running app's package name, icon, label and version into one ApkInfo object, using
 * the Context given to the constructor. getApkInfo fills it in two independent steps: application
 * metadata and resources first, then a PackageManager version lookup keyed by the package name
 * found in step one.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ApkInfoReader {

	private Context context;
	private Resources resources;

	public ApkInfoReader(Context context) {
		this.context = context;
		this.resources = this.context.getResources(); }

	/**
	 * An exception in the first block is printed and leaves the remaining fields at 0 or null. The
	 * version lookup still runs with whatever packageName was set. A NameNotFoundException leaves
	 * versionCode 0 and versionName null.
	 */
	public ApkInfo getApkInfo() {
		ApkInfo apkInfo = new ApkInfo();		
		try {			
			ApplicationInfo applicationInfo = this.context.getApplicationInfo();			
			apkInfo.packageName = applicationInfo.packageName;
			apkInfo.iconId = applicationInfo.icon;
			apkInfo.iconDrawable = this.resources .getDrawable(apkInfo.iconId);
			apkInfo.programName = this.resources. getText(applicationInfo.labelRes).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			PackageManager pm = this.context.getPackageManager();			
			PackageInfo pi = pm.getPackageInfo(apkInfo.packageName, 0);
			apkInfo.versionCode = pi.versionCode; 
			apkInfo.versionName = pi.versionName; 			
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace(); }
		return apkInfo; }
	
	/**
	 * Non-static inner class, so each instance keeps a reference to the ApkInfoReader that created
	 * it.
	 */
	public class ApkInfo {
		public int iconId;
		public Drawable iconDrawable; 
		public String packageName;
		public String programName;
		public int versionCode;
		public String versionName;
		
		@Override
		public String toString() {
			return "ApkInfo [packageName=" + packageName + ", iconId="
					+ iconId + ", iconDrawable=" + iconDrawable
					+ ", programName=" + programName + ", versionCode="
					+ versionCode + ", versionName=" + versionName + "]";
		} }

}
