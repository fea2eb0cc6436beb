package com.elrilor.io;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the response body into a file, from the start: a partial file left by an earlier
 * run is overwritten. A cancel stops the copy and leaves what was written. onSuccess gets the file.
 */
public class NetFileTask extends NetTask {

    private final File target;

    public NetFileTask(File target, OnProcessListener l) {
        super(l);
        this.target = target;
    }

    @Override
    protected Object read(HttpEntity entity) throws Exception {
        InputStream in = entity.getContent();
        // Without the append flag, FileOutputStream truncates the file, so a leftover partial file
        // is overwritten.
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            // Cancellation is checked before each read, so a cancel stops the copy within one
            // buffer.
            while (!isCancelled() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Passes the running total; NetTask turns it into a percent.
                progress(done);
            }
        } finally {
            out.close();
        }
        return target;
    }
}
