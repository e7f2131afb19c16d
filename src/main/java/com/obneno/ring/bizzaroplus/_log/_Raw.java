package com.obneno.ring.bizzaroplus._log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class _Raw {
    private static final boolean DEBUG = false;
    private static final String TAG = _Raw.class.getSimpleName();

    /**
     * These are static, so all instances share the most recently opened writer.
     */
    public static FileOutputStream outStream = null;
    public static OutputStreamWriter streamWriter = null;

    /**
     * Truncates an existing file. If opening fails, the trace is printed and the previous,
     * closed writer stays.
     */
    public _Raw(String filename) {
        try {
            // the writer opened before is closed, which flushes it, not left open behind this one
            if (streamWriter != null) streamWriter.close();
            outStream = new FileOutputStream(filename);
            streamWriter = new OutputStreamWriter(outStream);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Writes one line, e.g. 1, -2, 3 gives "1, -2, 3".
     */
    public void update(int x, int y, int z) {
        String output = x + ", " + y + ", " + z + "\n";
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
