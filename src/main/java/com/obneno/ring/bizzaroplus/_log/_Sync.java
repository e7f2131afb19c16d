package com.obneno.ring.bizzaroplus._log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class _Sync {
    private static final boolean DEBUG = false;
    private static final String TAG = _Sync.class.getSimpleName();

    /**
     * These are static, so all instances share the most recently opened writer.
     */
    public static FileOutputStream outStream = null;
    public static OutputStreamWriter streamWriter = null;

    /**
     * Truncates an existing file. If opening fails, the trace is printed and the previous,
     * closed writer stays.
     */
    public _Sync(String filename) {
        try {
            // the writer opened before is closed, which flushes it, not left open behind this one
            if (streamWriter != null) streamWriter.close();
            outStream = new FileOutputStream(filename);
            streamWriter = new OutputStreamWriter(outStream);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void update(String infoString) {
        String output = infoString + "\n";
        writeString(output);
    }

    /**
     * The field is not cleared, so later writes reach a closed writer and print an IOException.
     */
    public void stop() {
        synchronized(this) {
            if(streamWriter !=null) {
                try {
                    streamWriter.flush();
                    streamWriter.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    void writeString(String msg) {
        synchronized(this) {
            try {
                if(streamWriter != null)
                    streamWriter.write(msg);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
