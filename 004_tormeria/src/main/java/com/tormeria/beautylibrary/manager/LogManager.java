package com.tormeria.beautylibrary.manager;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The SDK's log file. It lies in the temporary folder (the app's cache folder on Android), so it
 * needs no Context; while printing is on, each line goes to the Android log too.
 */
public class LogManager {
    private static final String TAG = "MHSDK";
    private static final LogManager INSTANCE = new LogManager();
    private static volatile boolean isPrint;
    private Writer writer;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public static void setIsPrint(boolean print) {
        isPrint = print;
    }

    /**
     * Opens the log file for appending, unless it is open already.
     */
    public synchronized void createFile() {
        if (writer != null) {
            return;
        }
        try {
            writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "mh_beauty.log"), true);
        } catch (IOException e) {
            Log.w(TAG, "log file not opened", e);
        }
    }

    public synchronized void writeData(String data) {
        if (isPrint) {
            Log.i(TAG, data);
        }
        if (writer == null) {
            return;
        }
        try {
            writer.write(System.currentTimeMillis() + " " + data + "\n");
            writer.flush();
        } catch (IOException e) {
            Log.w(TAG, "log line not written", e);
        }
    }

    public synchronized void closeFile() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, "log file not closed", e);
        }
        writer = null;
    }
}
