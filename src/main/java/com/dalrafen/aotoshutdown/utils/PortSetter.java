package com.dalrafen.aotoshutdown.utils;

/**
 * Sets the wireless adb port (-1 turns it off) and restarts adbd.
 */
public class PortSetter extends CommandExecutor {
    private int port;

    public PortSetter(int port) {
        this.port = port;
        initProcess();
    }

    public void set() {
        try {
            exec("setprop service.adb.tcp.port " + port);
            exec("stop adbd");
            exec("start adbd");
        } catch (Exception e) {
            android.util.Log.e("WirelessAdb", "" + e.getMessage());
        }
        terminateProcess();
    }
}
