/*
 * Adds diagnostics to a crash report caused by drawing a recycled bitmap. appendRecycleBitmapLog
 * reads the bitmap's hash code from the report text and searches the view trees of started
 * activities for a view whose background or ImageView drawable is that recycled bitmap. If that
 * fails, it searches the window manager's root views through reflection. For the first match it
 * writes the chain from the view up to its root. All findings, misses and caught errors go into a
 * separate builder that is appended to the report in one piece.
 */
package com.zaltatro.framework.statistics.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zaltatro.common.exit.ActivityExitManager;
import com.zaltatro.common.utils.DebugLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

public class RecycledBitmapLogger {
	/***
	 * 向崩溃日志中补充被回收的位图引用
	 * 
	 * @param oriSb - 原始字符串
	 */
	public static void appendRecycleBitmapLog(StringBuilder oriSb){
		// Collected separately and appended to oriSb once at the end, so a Throwable midway still
		// leaves whatever was written, plus its stack trace, in the report.
		StringBuilder stringBuilder = new StringBuilder();
		try{
			
			boolean hasFind = false;
			// 0 means the marker was not found or could not be parsed; a bitmap whose hash code
			// really is 0 takes the same path.
			int recyleBitmapHashcode = parseBitmapHashcode(oriSb);
			//未找到被回收的位图
			if(recyleBitmapHashcode == 0){
				stringBuilder.append("recyle bitmap hashcode not find\n");
				oriSb.append(stringBuilder);
				DebugLog.logError("vz-CrashHandler", "appendRecyleBitmapLog --- stringBuilder:" + stringBuilder);
				return;
			}
			
			
			// Activities are held by weak references, so ones already collected give null and are
			// noted instead of searched.
			List<WeakReference<Activity>> activitiesHasStart = ActivityExitManager.getInstance().getStartedActivities();
			
			
			if(activitiesHasStart != null && activitiesHasStart.size() > 0){
				
				for(WeakReference<Activity> actRef: activitiesHasStart){
					Activity activity = actRef.get();
					if(activity != null ){
						stringBuilder.append("Start find in Activity ");
						stringBuilder.append(activity.getClass().getSimpleName());
						stringBuilder.append("\n");
						
						//检查根视图
						View view = activity.getWindow().getDecorView();
						if(view == null){
							stringBuilder.append("root view is null\n");
							continue;
						}
						if(appendViewHierarchy(stringBuilder, recyleBitmapHashcode, view)){
							hasFind = true;
							// Stops at the first activity containing the bitmap; later activities
							// are not searched.
							break;
						}
						
						
					}else{
						stringBuilder.append("recyle bitmap activity is null\n");
					}
				}
			}else{
				stringBuilder.append("Warnning:no activitis\n");
			}
			
			//从其他窗口视图中查找
			if(!hasFind){
				stringBuilder.append("find view in another way\n");
				// Runs whenever no activity matched, including when the list was null or empty.
				searchWindowViews(stringBuilder, recyleBitmapHashcode);
			}
		}catch(Throwable e){
			stringBuilder.append("\nThrowable:\n");
			DebugLog.logException("vz-CrashHandler", e);
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			stringBuilder.append(stringWriter.toString());
			stringBuilder.append("Throwable end\n");
		}
		
		oriSb.append(stringBuilder);
		DebugLog.logError("vz-CrashHandler", "appendRecyleBitmapLog --- stringBuilder:" + stringBuilder);
	}
	
	/**
	 * 把视图层次信息添加到崩溃字符串信息中
	 * @param stringBuilder
	 * @param recyleBitmapHashcode
	 * @param view
	 * @return ture - if found recyle bitmap view; false - else.
	 */
	private static boolean appendViewHierarchy(StringBuilder stringBuilder, int recyleBitmapHashcode, View view){
		//遍历视图树
		View findview = findRecycledBitmapView(view, recyleBitmapHashcode);
		if(findview != null){
			stringBuilder.append("find recyle bitmap imageView\n");
			// Climbs from the matching view while its parent is itself a View, writing each view's
			// class name and its id in hex. A view without an id (-1) prints ffffffff.
			while(findview != null){
				stringBuilder.append(findview.getClass().getName());
				stringBuilder.append(":");
				stringBuilder.append(Integer.toHexString(findview.getId()));
				stringBuilder.append("\n");
						
				ViewParent viewParent = findview.getParent();
				if(viewParent instanceof View){
					findview = (View) viewParent;
				}else{
					findview = null;
				}
			}
	
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 利用反射把视图层次之息添加到崩溃字符串
	 * 
	 * @param stringBuilder
	 * @param recyleBitmapHashcode
	 */
	private static void searchWindowViews(StringBuilder stringBuilder, int recyleBitmapHashcode){
		try{
			
			// WindowManagerGlobal is reached only by reflection; if the class or any method is
			// missing, the Throwable is caught and written out as a Throwable2 block.
			Class<?> WindowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
			Object instanceObj = WindowManagerGlobalClass.getMethod("getInstance").invoke(null, (Object[]) null);
			Method getViewRootNamesMethod = WindowManagerGlobalClass.getMethod("getViewRootNames");
			Method getRootViewMethod = WindowManagerGlobalClass.getMethod("getRootView", String.class);
			String[] viewNames = (String[])getViewRootNamesMethod.invoke(instanceObj, (Object[]) null);
			for(String viewName: viewNames){
				View rootView = (View) getRootViewMethod.invoke(instanceObj, viewName);
				// The search stops at the first root view holding the bitmap.
				if(appendViewHierarchy(stringBuilder, recyleBitmapHashcode, rootView)){
					break;
				}
			}
		}catch(Throwable e){
			stringBuilder.append("\nThrowable2:\n");
			DebugLog.logException("vz-CrashHandler", e);
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			stringBuilder.append(stringWriter.toString());
			stringBuilder.append("Throwable2 end\n");
		}
	}

	/**
	 * 在崩溃字符串信息中解析出被回收的位图
	 * @param crash
	 * @return
	 */
	private static int parseBitmapHashcode(StringBuilder crash){
		try{
			int startIndex = -1, endIndex = -1;
			final String s = "trying to use a recycled bitmap android.graphics.Bitmap@";
			startIndex = crash.indexOf(s);
			// Requires the marker after index 0, and the hex text runs up to the next <br />, e.g.
			// ...Bitmap@41a2b3c8<br /> gives 0x41a2b3c8 = 1101181896. A missing <br /> makes
			// endIndex -1 so substring throws, and hex above 7fffffff fails Integer.parseInt; both
			// are swallowed and give 0.
			if(startIndex > 0){
				endIndex = crash.indexOf("<br />", s.length() + startIndex);
				return Integer.parseInt(crash.substring(s.length() + startIndex, endIndex), 16);
			}
		}catch(Exception e){
		}
		return 0;
	}
	
	/**
	 * 查找Hashcode是指定的被回收的图形的引用者
	 * 
	 * @param rootView
	 * @param recyleBitmapHashcode
	 * @return
	 */
	private static View findRecycledBitmapView(View rootView, int recyleBitmapHashcode){
		// Depth-first and pre-order: a ViewGroup checks its own background before its children,
		// and a non-group view checks its background, then its drawable if it is an ImageView. A
		// match needs the bitmap to be recycled and to have the given hash code.
		View findView = null;
		if(rootView instanceof ViewGroup){
			ViewGroup viewGroup = (ViewGroup) rootView;
			findView = viewGroup;
			
			Drawable backgrounDrawable = viewGroup.getBackground();
			if(backgrounDrawable != null && backgrounDrawable instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable) backgrounDrawable;
				if(bitmapDrawable.getBitmap().isRecycled() && bitmapDrawable.getBitmap().hashCode() == recyleBitmapHashcode){
					return findView;
				}
			}
			
			int childCount = viewGroup.getChildCount();
			for(int n = 0; n < childCount; n++){
				View childView = viewGroup.getChildAt(n);
				findView = findRecycledBitmapView(childView, recyleBitmapHashcode);
				if(findView != null){
					return findView;
				}
			}
			// Reset so that a group with no matching descendant returns null rather than itself.
			findView = null;
		}else{
			
			Drawable backgrounDrawable = rootView.getBackground();
			if(backgrounDrawable != null && backgrounDrawable instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable) backgrounDrawable;
				if(bitmapDrawable.getBitmap().isRecycled() && bitmapDrawable.getBitmap().hashCode() == recyleBitmapHashcode){
					return rootView;
				}
			}
			
			if(rootView instanceof ImageView){
				ImageView imageView = (ImageView) rootView;
				Drawable drawable = imageView.getDrawable();
				if(drawable != null && drawable instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					if(bitmapDrawable.getBitmap().isRecycled() && bitmapDrawable.getBitmap().hashCode() == recyleBitmapHashcode){
						return imageView;
					}
				}
			}
		}
		return findView;
	}
	
}
