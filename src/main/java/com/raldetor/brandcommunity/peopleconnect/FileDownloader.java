/*
 * Streams the body of an HTTP 200 reply from fileUrl into the file given as directory, closing
 * both streams and always disconnecting. Any IOException, including one raised for a non-200 code,
 * deletes that file and is rethrown to the caller.
 */
package com.raldetor.brandcommunity.peopleconnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies what a web address serves into a local file; a failed copy removes the file, so that the
 * next visit downloads it again.
 */
public class FileDownloader {

    public static void downloadFile(String fileUrl, File directory) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        try {
            // A non-200 status is raised as an IOException so that the catch below removes any
            // partly written file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fileUrl);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(directory);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closed before the catch deletes the file, so the delete never runs on a file
                // that is still open.
                out.close();
                in.close();
            }
        } catch (IOException e) {
            directory.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
