/*
 * Moves adbd's TCP port on request. It reads the current port with getprop and takes a target port
 * from the intent or a default. If the two differ, it shows a toast and, for an allowed value,
 * sets the property and restarts adbd through root commands.
 */
package com.dalrafen.timetask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrafen.timetask.util.NetADBUtil;
import com.dalrafen.timetask.util.SharedUtil;

public class AdbReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        String stringport = NetADBUtil.RunCmd("getprop service.adb.tcp.port");
        int port = 55555;
        // Stays -1 when getprop prints nothing or its output cannot be parsed, so any target other
        // than -1 then counts as a change.
        int ports = -1;
        try{
        	stringport=stringport.replace("\n", "");
        	stringport=stringport.replace(" ", "");
        	if(!stringport.equals("")){
        		ports = Integer.parseInt(stringport);
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        // With extras, a "param" int overrides 55555 and the saved adb preference is not checked;
        // without extras, the receiver goes on only when that preference is on.
        if(intent.getExtras()!=null){
        	  if(intent.getExtras().containsKey("param")){
              	port = intent.getExtras().getInt("param", 55555);
              }
        }else{
        	boolean adb =SharedUtil.getInstance(context).getAdb(); 
        	if(!adb){
        		return ;
        	}
        }
        if(ports!=port){
        	 Toast.makeText(context, "port:"+port+" ports:"+stringport, Toast.LENGTH_LONG).show();
        	if((port >= 1024 && port <=65535)||port==-1){
        		 NetADBUtil.RootCmd("setprop service.adb.tcp.port " + port);
                 NetADBUtil.RootCmd("stop adbd ");
                 NetADBUtil.RootCmd("start adbd");
        	}
        }
	}

}
