/*
 * Judges whether the device is rooted using three checks, run in order until one succeeds. The
 * first looks for build tags containing "test-keys", the second for known superuser files on disk,
 * and the third for an su binary listed in common bin directories. The third check first finds a
 * working ls among those directories, then runs it on each candidate su path. Any exception during
 * the checks leaves the answer as rooted.
 */
package com.eldato.android;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetection {

    /**
     * Directory prefixes end in '/', so file names are appended directly; findLsLocation and
     * checkRootMethod3 both search them in this order.
     */
    private static String[] BIN_LOCATIONS = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

    public boolean isDeviceRooted() {
        boolean wAnswer = true;
        try {
            // Short-circuits, so the later checks, which start processes, run only when the
            // earlier ones find nothing.
            wAnswer = checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
        } catch (Exception e) {}
        return wAnswer;
    }

    private boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    private boolean checkRootMethod2() {
        return exists("/system/app/Superuser.apk") || exists("/system/su-backup")
                || exists("/system/su.backup") || exists("/system/.bash/.ssu");
    }

    private boolean checkRootMethod3() {
        boolean wResult = false;
        // Need to first find ls
        String wLSPath = findLsLocation();
        if (wLSPath != null) {
            ArrayList<String> wCommandResult;
            for (String wBL : BIN_LOCATIONS) {
                // Only standard output is read, so any line there counts as finding su.
                wCommandResult = executeCommand(wLSPath + "ls", wBL + "su");
                if (wCommandResult != null) {
                    if (wCommandResult.size() > 0) {
                        wResult = true;
                        break;
                    }
                }
            }
        }
        return wResult;
    }

    /**
     * Returns null when the process cannot be started; otherwise returns the lines of its standard
     * output, which may be empty. The process is destroyed after reading.
     */
    private ArrayList<String> executeCommand(String pCommand, String pArgs) {
        ArrayList<String> wAnswer = null;
        Process localProcess = null;
        boolean wSuccess = false;
        try {
            localProcess = Runtime.getRuntime().exec(new String[] { pCommand, pArgs });
            wSuccess = true;
        } catch (Exception e) {}
        if (wSuccess) {
            wAnswer = new ArrayList<String>();
            BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
            String line;
            try {
                while ((line = in.readLine()) != null)
                    wAnswer.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {}
                localProcess.destroy();
            }
        }
        return wAnswer;
    }

    private boolean exists(String pFile) {
        boolean wAnswer = false;
        try {
            File file = new File(pFile);
            wAnswer = file.exists();
        } catch (Exception e) {}
        return wAnswer;
    }

    /**
     * Returns the first directory whose ls starts at all, whatever its output, or null if none
     * does; each ls is run on its own path.
     */
    private String findLsLocation() {

        String wResult = null;
        ArrayList<String> wCommandResult;
        for (String wBL : BIN_LOCATIONS) {
            wCommandResult = executeCommand(wBL + "ls", wBL + "ls");
            if (wCommandResult != null) {
                wResult = wBL;
                break;
            }
        }
        return wResult;
    }
}
