/*
 * Wraps the posix native calls that drive the controller behind /dev/McuCom: setting power on/off
 * times, enabling, disabling and feeding a watchdog, and reading a firmware version. The methods
 * share no state, so they can be called in any order.
 */
package com.dalrafen.timetask.util;

import com.xboot.stdcall.posix;

/**
 * Each call opens /dev/McuCom, sends one command and closes it; a call that throws returns -1
 * (getfwversion returns 0).
 */
public class McuUtil {

    /**
     * Parameters arrive as on then off, but poweronoff receives the off hour and minute first, so
     * this argument order matters. A return of 0 only means nothing threw, because the native
     * result is ignored.
     */
    public static int setPowerOnOff(byte on_h, byte on_m, byte off_h,byte off_m,byte enable)
    {
        try {

            int fd = posix.open("/dev/McuCom",3,0666);

            posix.poweronoff(off_h,off_m,on_h,on_m,enable,fd);
            posix.close(fd);
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static int enable_watchdog()
    {
        try {

            int fd = posix.open("/dev/McuCom",3,0666);
            // A negative descriptor is only reported, and the command is still sent with it.
            if(fd < 0)
                System.out.println("开启失败!!!");

            int ret = posix.watchdogenable((byte)1,fd);
            if(ret != 0x00)
                System.out.println("开启失败!!!");
            posix.close(fd);
            // Passes the native status back unchanged; 0 counts as success per the check above.
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static int disable_watchdog()
    {
        try {

            int fd = posix.open("/dev/McuCom",3,0666);
            if(fd < 0)
                System.out.println("关闭失败!!!");

            // Same call as enable_watchdog with flag 0 instead of 1.
            int ret =posix.watchdogenable((byte)0,fd);
            if(ret != 0x00)System.out.println("关闭失败!!!");

            posix.close(fd);
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static int feed_watchdog()
    {
        try {

            int fd = posix.open("/dev/McuCom",3,0666);

            // The native result is not checked, so 0 only means no exception occurred.
            posix.watchdogfeed(fd);

            posix.close(fd);
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static char getfwversion()
    {
        // Stays 0 if the read throws, so a failure is not taken for a version.
        char fwver = 0;
        try {

            int fd = posix.open("/dev/McuCom",3,0666);

            // The version is only printed here, and the caller receives the raw char.
            fwver = posix.getfwver(fd);
            if(fwver == 0xa1)System.out.println("A1");
            else if(fwver == 0xa2)System.out.println("A2");
            else System.out.println("other ver!");

            posix.close(fd);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return fwver;
    }

}
