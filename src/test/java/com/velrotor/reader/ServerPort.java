package com.velrotor.reader;

import com.velrotor.stubs.server.ContentServer;

import java.io.File;
import java.net.BindException;

/** Starts the content server stand-in on the app's port, waiting while another test run still holds it. */
public final class ServerPort {

    private ServerPort() {
    }

    public static ContentServer start() throws Exception {
        return start(new File(ContentServer.DEFAULT_DATA));
    }

    /** The same, serving another data folder. */
    public static ContentServer start(File data) throws Exception {
        // Gives up only after ten minutes (600000 ms). Until then a BindException means another
        // run still holds the port, so this retries every half second.
        long end = System.currentTimeMillis() + 600000;
        while (true) {
            try {
                return ContentServer.start(ContentServer.DEFAULT_PORT, data);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }
}
