/*
 * Runs a recursive listing of /system and reports whether any output line, once trimmed, is
 * exactly su, meaning an entry with that name was listed somewhere under that tree.
 */
package com.zenbetro.android.Eraser22.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ExecShell {

    public static enum SHELL_CMD {
        check_su_binary(new String[] { "ls", "-R", "/system/" });
        String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    public boolean executeCommand(SHELL_CMD shellCmd) {
        String line = "";
        boolean isRooted = false;
        Process process = null;

        try {
            // If the process cannot be started, the method returns false without reading anything.
            process = Runtime.getRuntime().exec(shellCmd.command);
        } catch (Exception e) {
            return isRooted;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                // Stops at the first match and destroys the process, so the rest of the listing is
                // never read; a read error keeps whatever result had been reached.
                if (line.trim().equals("su")) {
                    isRooted = true;
                    Log.d("Varsta", "--> Line received: " + line.trim());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        process.destroy();
        return isRooted;
    }
}
