package com.selnotro.atwork.services;

import java.io.Closeable;
import java.io.IOException;

/**
 * The instant-messaging connection to the server.
 */
public class ImSocketService {

    private static Closeable sConnection;

    /** Closes the connection, if one is open (on login and logout). */
    public static synchronized void closeConnection() {
        if (sConnection != null) {
            try {
                sConnection.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            // Cleared even when close failed, so a later call does not try that connection again.
            sConnection = null;
        }
    }
}
