/*
 * Starts and stops other apps. isRun scans the running process list for an exact process name.
 * killProcess runs busybox killall through ShellCommand for each matching process. The two open
 * methods launch an app as a new task, either by its launch intent or by an explicit package and
 * class pair.
 */
package com.dalrafen.aotoshutdown.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class TaskUtil {
	
	/**
	 * @return true 正常执行, false 执行结束进程命令失败
	 * @param packName  需要检查的进程名
	 */
	public static boolean  killProcess(Context context ,String packName){
		
		
		if( isRun(context, packName)){
			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        // The list is fetched again after isRun, so a process that ended in between simply
	        // finds no match.
	        List<ActivityManager.RunningAppProcessInfo> runningapps=am.getRunningAppProcesses(); 
	        for (ActivityManager.RunningAppProcessInfo info : runningapps) {  
	            String currentPackname=info.processName; 
	            if (packName.equals(currentPackname)) {  
	            	String command = "busybox killall " + currentPackname;
					try{
						new ShellCommand(command).execVoidShell();
					} catch (Exception e) {
						// execVoidShell catches its own exceptions, so false can only come from an
						// unchecked exception thrown while constructing the ShellCommand.
						return false;
					}
	            }  
	        }
			
			
			
			
			
		}
			
			
		
		// true is also returned when the process was not running, so it means that no failure was
		// caught, not that a process ended.
		return true;
	}

	/**
	 * @return true 运行, false 不运行
	 * 
	 */
	public static boolean  isRun(Context context ,String packName){
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningapps=am.getRunningAppProcesses(); 
	    for (ActivityManager.RunningAppProcessInfo info : runningapps) {  
	        String currentPackname=info.processName;  
	        if (currentPackname.equals(packName)) {  
	        	return true;
	        }  
	    }
		
		
		
		
		return false;
	}
	
    public static boolean openapp(Context mContext, String packageName){
		PackageManager packagemanager = mContext.getPackageManager();
		Intent intent = packagemanager.getLaunchIntentForPackage(packageName);
		// A null intent means the package has no launch activity or is not installed, and false is
		// returned without starting anything.
		if (intent == null)
			return false;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This flag lets the intent reach a package that is in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		mContext.startActivity(intent);

		return true;
	}
    
    
    public static boolean openPackNameApp(Context mContext,String[] packageNameMain){
		try{
			
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // packageNameMain must hold the package name at index 0 and the activity class at
	        // index 1; a shorter array throws, and the method returns false.
	        ComponentName cn = new ComponentName(packageNameMain[0], packageNameMain[1]);
	        intent.setComponent(cn);
	        mContext.startActivity(intent);
		}catch(Exception e){
			return false;
		}
		
		return true;
	}

}
