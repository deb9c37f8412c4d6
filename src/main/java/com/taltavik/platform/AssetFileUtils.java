/*
 * Reads bundled asset files through libGDX internal file handles, removing one leading slash so
 * that classpath-style paths resolve. readAssetText pulls the stream through readChunk in pieces,
 * collects them in a byte buffer and decodes the whole result as UTF-8. An IOException from
 * reading escapes unchecked through rethrow, and the finally block still closes the stream.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class AssetFileUtils {
    /**
     * Only the first leading slash is removed, so "/data/a.txt" becomes "data/a.txt"; assetExists
     * applies the same rule.
     */
    public static String readAssetText(String fileName) {
        if (fileName.startsWith("/"))
            fileName = fileName.substring(1);
        Logger.log("Loading..." + fileName, (short) 64);
        InputStream is = Gdx.files.internal(fileName).read();
        String s = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] temp;
        try {
            while (true) {
                temp = readChunk(is);
                if (temp == null)
                    break;
                bytes.write(temp, 0, temp.length);
            }
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        // Decoding runs once, after all chunks are joined, so a multi-byte UTF-8 character split
        // across two 1000-byte chunks still decodes correctly.
        s = new String(bytes.toByteArray(), Charset.forName("UTF-8"));
        return s;
    }
    public static boolean assetExists(String path) {
        if (path.startsWith("/"))
            path = path.substring(1);
        return Gdx.files.internal(path).exists();
    }

    /**
     * Returns a new array holding exactly the bytes read, at most 1000 per call. It returns null
     * on end of stream (-1) or on a zero-length read, and either one ends the loop in
     * readAssetText.
     */
    private static byte[] readChunk(InputStream is) {
        byte buffer[] = new byte[1000];
        byte returnValue[] = null;
        int read = 0;
        try {
            read = is.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            // rethrown unchanged without a checked throws clause
            throw AssetFileUtils.<RuntimeException>rethrow(e);
        }
        if (read == 0 || read == -1)
            return returnValue;
        returnValue = new byte[read];
        System.arraycopy(buffer, 0, returnValue, 0, read);
        return returnValue;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
