package com.velrotor.reader.web;

import com.velrotor.stubs.server.ContentServer;

import java.io.File;
import java.net.BindException;

/** Starts the content server stand-in on the app's port, waiting while another test run still holds it. */
final class ServerPort {

    private ServerPort() {
    }

    static ContentServer start() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                return ContentServer.start(ContentServer.DEFAULT_PORT, new File(ContentServer.DEFAULT_DATA));
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }
}
