/*
 * Runs shell commands through a su process with an optional time limit. su writes the command to
 * su's input and waits for it to exit. read writes it the same way and collects standard output
 * with newlines and spaces stripped. The instance methods run one of these on a worker thread,
 * wait up to fTimeOut ms and return what the worker stored in a field. The static RootCmd and
 * RunCmd create a new instance per call, so those fields are not shared between calls; they
 * default to 6000 ms.
 */
package com.dalrafen.timetask.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NetADBUtil {
    /**
     * Written by the worker thread and still "" if read has not returned when the wait ends.
     */
    String stringout = "";
    private boolean result = false;

    public String getRunCmd(final String cmd, int fTimeOut){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                stringout = read(cmd);
            }
        });

        try{
            t.start();
            // join returns after fTimeOut ms even if the worker is still running, and stringout is
            // returned as it stands at that moment. Per Thread.join, a timeout of 0 waits without
            // limit.
            t.join(fTimeOut);
            t.interrupt();
        }catch(Exception  e){
            e.printStackTrace();
        }
        return stringout;
    }

    /**
     * @return false when su could not be started or run
     */
    public static boolean su(String command) {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        OutputStreamWriter osw = null;
        try {
            // Closing the writer ends su's input, which lets the shell run what was written and
            // exit; waitFor relies on that.
            proc = runtime.exec("su");
            osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write(command);
            osw.close();
            // Blocks until su exits.
            proc.waitFor();
            // True whenever su ran to exit, whatever its exit code.
            return true;
        } catch (InterruptedException e) {
        } catch (IOException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }
    /**
     * Returns "" on an IOException; output is read until su closes its standard output, and
     * standard error is not read.
     */
    public static String read(String command) {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        OutputStreamWriter osw = null;
        try {
            proc = runtime.exec("su");
            osw = new OutputStreamWriter(proc.getOutputStream());
            osw.write(command);
            osw.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;
            while ((read = reader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            // "1 2\n" comes back as "12".
            return output.toString().replace("\n", "").replace(" ", "");
        } catch (IOException e) {
        }
        return "";
    }

    //执行adb 命令
    public boolean getRootCmd(final String cmd , int fTimeOut){
        // Reset so that a true left by an earlier call on this instance is not returned after a
        // timeout.
        result = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // If the timeout interrupt reaches su while it waits, su returns false.
                result = su(cmd);
            }
        });

        try{
            t.start();
            t.join(fTimeOut);
            t.interrupt();
        }catch(Exception  e){
            e.printStackTrace();
        }
        return result;
    }


    public static boolean RootCmd(String cmd){
        return RootCmd(cmd,6000);
    }

    public static boolean RootCmd(String cmd,int time){
        NetADBUtil netadb = new NetADBUtil();
        return netadb.getRootCmd(cmd,time);
    }

    public static String RunCmd(String cmd){
        return RunCmd(cmd,6000);
    }

    public static String RunCmd(String cmd,int time){
        NetADBUtil netadb = new NetADBUtil();
        return netadb.getRunCmd(cmd,time);
    }
}
