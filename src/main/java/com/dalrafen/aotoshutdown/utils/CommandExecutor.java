/*
 * Keeps one su process open and writes shell commands to its stdin, one per line. initProcess must
 * run before exec. terminateProcess sends exit, waits for the shell and then destroys it.
 * Subclasses share the protected process and streams.
 */
package com.dalrafen.aotoshutdown.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A root shell (su) that takes one command a line; is reads what the commands print.
 */
public class CommandExecutor {
    protected Process process;
    protected DataOutputStream os;
    protected InputStream is;

    protected void initProcess() {
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            is = process.getInputStream();
        } catch (IOException e) {
            android.util.Log.e("CommandExecutor", "su: " + e.getMessage());
        }
    }

    protected void exec(String command) throws IOException {
        // Each command ends with a newline and is flushed right away, so the shell runs it now
        // rather than when the buffer fills.
        os.writeBytes(command + "\n");
        os.flush();
    }

    protected void terminateProcess() {
        if (process == null)
            return;
        try {
            exec("exit");
            process.waitFor();
        } catch (Exception e) {
        } finally {
            process.destroy();
        }
    }
}
