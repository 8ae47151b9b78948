package com.valnenor.dropsend.app.utils;

import com.valnenor.dropsend.app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream to its end on its own thread and logs each line under the given tag.
 */
public class StreamGobbler extends Thread {
    private final String tag;
    private final InputStream stream;

    public StreamGobbler(String tag, InputStream stream) {
        this.tag = tag;
        this.stream = stream;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                AppLog.d(tag, line);
            }
        } catch (IOException e) {
            AppLog.e(tag, "Stream read failed", e);
        }
    }
}
