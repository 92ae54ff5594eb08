/*
 * Reads the adb TCP port property by running getprop through the inherited CommandExecutor
 * process. It returns 0 when the property is empty, the parsed number otherwise, and -1 when
 * running or parsing fails.
 */
package com.dalrafen.aotoshutdown.utils;

public class PortGetter extends CommandExecutor {
    
    public PortGetter() {
        initProcess();
    }
    
    public int get() {
        int port = -1;
        try {
            exec("getprop service.adb.tcp.port");
            byte[] buffer = new byte[32];
            is.read(buffer);
            String ports = new String(buffer).trim();
            if ("".equals(ports)) {
                port = 0;
            } else {
                port = Integer.valueOf(ports);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("WirelessAdb",e.getMessage());
        }
        terminateProcess();
        return port;
    }
}
