/*
 * Holds one shell command and runs it through the inherited CommandExecutor process, either
 * collecting all of its output as a string or running it without reading output. Each instance
 * starts its process in the constructor and ends it after a successful run, and every exception is
 * swallowed.
 */
package com.dalrafen.aotoshutdown.utils;

public class ShellCommand extends CommandExecutor {

    private String command = "";

    public ShellCommand(String command) {
        initProcess();
        this.command = command;
    }

    public String execShell() {
        String value = "";
        try {
            exec(command);
            // The shell exits after the command, so the output is read to its end.
            exec("exit");
            byte[] buffer = new byte[1024];
            int read;
            while (true) {
                read = is.read(buffer);
                if (read == -1)
                    break;
                value += new String(buffer, 0, read);
            }
            is.close();
            terminateProcess();
        } catch (Exception e) {

        }
        return value;
    }

    public void execVoidShell() {
        try {
            exec(command);
            terminateProcess();
        } catch (Exception e) {

        }
    }

}
