/*
 * Appends comma-separated lines, each holding a time, a state and three padded axis values, to one
 * file. The writer fields are static and shared by every instance. Open the file with the
 * constructor, add lines with update, then call stop to flush and close.
 */
package com.obneno.ring.bizzaroplus._log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class _Sleep {
    private static final boolean DEBUG = false;
    private static final String TAG = _Sleep.class.getSimpleName();

    /**
     * Because these are static, every instance writes through the stream the latest constructor
     * opened, and stop on any instance closes it for all.
     */
    public static FileOutputStream outStream = null;
    public static OutputStreamWriter streamWriter = null;

    /**
     * Appends when the file exists and creates it otherwise. If opening fails, the trace is
     * printed and the previous, closed writer stays.
     */
    public _Sleep(String filename) {
        // the writer opened before is closed, which flushes it, not left open behind this one
        try {
            if (streamWriter != null) streamWriter.close();
        } catch (IOException ioe) {
            // A failed close is only printed; the constructor still goes on to open the file.
            ioe.printStackTrace();
        }
        File file = new File(filename);

        if(file.exists()) {
            try {
                outStream = new FileOutputStream(file, true);
                streamWriter = new OutputStreamWriter(outStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                outStream = new FileOutputStream(filename);
                streamWriter = new OutputStreamWriter(outStream);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public void update(String time, int state, int x, int y, int z) {
        // Each axis is right-aligned in five characters, and longer values are not cut; time t,
        // state 3, x 7, y -120, z 1024 gives "t, 3,     7,  -120,  1024".
        String output = time + ", " + state + ", " + String.format("%5s", x) + ", " + String.format("%5s", y) + ", " + String.format("%5s", z) + "\n";
        writeString(output);
    }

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
                // Skipped when no writer was ever opened, so update before a successful
                // constructor writes nothing.
                if(streamWriter != null)
                    streamWriter.write(msg);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
