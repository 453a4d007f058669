package com.mibenia.ehanex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Looks for the signs of a rooted phone: an su binary or Superuser app in Android's system and
 * data folders, and an su that the system's own which finds.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * Returns true as soon as any listed file exists. Nothing is run.
     */
    public boolean isDeviceRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when which prints any line, that is when it finds su. Any failure, including a
     * missing which binary, gives false.
     */
    public boolean isSuCommandAvailable() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Exception e) {
            return false;
        } finally {
            // Ends the child process whether or not a line was read.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
