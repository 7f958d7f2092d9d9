/*
 * Copies one file's bytes to another through NIO file channels and closes both channels whatever
 * happens.
 */
package oracle.oddc.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility methods for managing/manipulating files in Capture Client
 */
public class FileUtils {

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        
        FileChannel fcSource = null;
        FileChannel fcDestination = null;
        
        if(!destFile.exists()) {
            // A missing parent directory makes this throw IOException before any bytes are copied.
            destFile.createNewFile();
        }
        
        try {
            fcSource = new FileInputStream(sourceFile).getChannel();
            // Opening a FileOutputStream truncates any existing content, so old bytes beyond the
            // source length do not survive.
            fcDestination = new FileOutputStream(destFile).getChannel();
            fcDestination.transferFrom(fcSource, 0, fcSource.size());
        }
        finally {
            // Close failures are printed instead of thrown, so they never replace an exception
            // raised by the copy itself.
            if(fcSource != null) {
                try {
                    fcSource.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if(fcDestination != null) {
                try {
                    fcDestination.close();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}
