/*
 * Downloads the body of an HTTP response at a URL into a local file in one blocking call. It
 * connects, streams the response through a fixed buffer into a FileOutputStream, then closes both
 * streams and disconnects.
 */
package com.mivivan.easyqrcode.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    /**
     * 1048576 is 1024 × 1024 bytes; it sizes the read buffer, so each read copies at most that
     * many bytes.
     */
    private static final int  MEGABYTE = 1048576;

    /**
     * The body replaces whatever file held.
     * Failures are only printed, so the caller gets no signal.
     */
    public static void downloadFile(String fileUrl, File file)
    {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();
            // A 404 status makes getInputStream throw FileNotFoundException here, before the
            // output stream is opened, so the target file is left untouched.
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read blocks until data arrives and never returns 0 for a non-empty buffer, so the
            // loop ends only when it returns -1 at the end of the stream.
            while((bufferLength = inputStream.read(buffer))>0){
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            inputStream.close();
            urlConnection.disconnect();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
