package com.velrotor.reader.utilities;

import android.content.Context;

import com.velrotor.reader.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * <p>This exception handler writes uncaught exceptions and crashes to file so that they can be reported after the
 * application restarts.</p>
 * 
 * <p>The stack traces are written to the error folder inside the application's cache directory.</p>
 * 
 * <p>To enable this exception handler, simply call the static method {@link #setExceptionHandler(Context)}. An
 * exception handler will be enabled only if the android resource variable <code>debug</code> is set to true.</p>
 * 
 */
public class ReaderExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = ReaderExceptionHandler.class.toString();
    private String localPath;
    /**
     * The handler that was the default before this one; every crash is passed on to it afterwards,
     * so normal crash handling still happens.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Construct the exception handler
     * 
     * @param localPath format of the local path where stack trace files are written.
     */
    public ReaderExceptionHandler(String localPath) {
        // localPath is a format string with one slot for the file name; formatting it with an
        // empty string yields the error directory.
        this.localPath = localPath;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable thrownException) {
        String timestamp = DateHelper.getCurrentTimeString();
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        thrownException.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // File names come from the timestamp, so two crashes with the same timestamp string write
        // to the same file.
        String filename = timestamp + ".stacktrace";
        if (localPath != null) {
            writeToFile(stacktrace, filename);
        }
        // Delegation happens even when writing the file failed.
        defaultUEH.uncaughtException(t, thrownException);
    }

    private void writeToFile(String stacktrace, String filename) {
        final String path = String.format(localPath, filename);
        try {
            final BufferedWriter bos = new BufferedWriter(new FileWriter(path));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            L.w(TAG, "Error writing data to file '" + path + "'", e);
        }
    }

    /**
     * Send pending error reports to server if there are any.
     * 
     * @param localPath Format of the local path where error reports are located.
     * @param url URL where error reports are sent.
     * @param deviceInformation Device information
     * @param genericVersion Version sent along with the reports.
     */
    public static void sendPendingMessages(String localPath, String url, String deviceInformation, String genericVersion) {
        File localPathFile = new File(String.format(localPath, ""));
        // listFiles() returns null when the directory is missing or cannot be read.
        if (localPathFile.listFiles() != null) {
            for (File file : localPathFile.listFiles()) {
                if (url != null) {
                    try {
                        final String fileContent = StreamHandling.getContent(new FileInputStream(file));
                        // A file is deleted only after it has been sent; files that fail to send
                        // stay for the next call.
                        if (sendToServer(fileContent, deviceInformation, genericVersion, url) && !file.delete()) {
                            L.w(TAG, "Error deleting file '" + file.getName() + "'");
                        }
                    } catch (IOException e) {
                        L.w(TAG, "Error reading file '" + file.getName() + "'", e);
                    }
                }
            }
        }
    }

    private static boolean sendToServer(String errorMessage, String deviceInformation, String genericVersion, String url) {
        // The form post the Apache client made (application/x-www-form-urlencoded, UTF-8).
        HttpURLConnection connection = null;
        try {
            // String.valueOf turns a null argument into the text "null" rather than throwing.
            final String body = "version=" + URLEncoder.encode(String.valueOf(genericVersion), "UTF-8")
                    + "&deviceInformation=" + URLEncoder.encode(String.valueOf(deviceInformation), "UTF-8")
                    + "&errorMessage=" + URLEncoder.encode(String.valueOf(errorMessage), "UTF-8");
            final byte[] bytes = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length must equal the byte count exactly; the body is streamed without being
            // buffered.
            connection.setFixedLengthStreamingMode(bytes.length);
            final OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // Reading the response code completes the request; its value is not checked, so any
            // HTTP status counts as sent.
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            L.w(TAG, "Error sending data to '" + url + "'", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Install this exception handler as the default one when debug is enabled.
     * 
     * @param context Context used to locate the cache directory and resources.
     */
    public static void setExceptionHandler(Context context) {
        File cacheDir = context.getCacheDir();
        String localPath = cacheDir.getAbsolutePath() + context.getString(R.string.local_error);
        File errorDir = new File(String.format(localPath, ""));
        boolean debug = context.getResources().getBoolean(R.bool.debug);
        // In debug mode, if the error directory exists or can be created, set the default exception handler
        if (debug && (errorDir.exists() || errorDir.mkdirs())) {
            Thread.setDefaultUncaughtExceptionHandler(new ReaderExceptionHandler(localPath));
        }
    }
}
