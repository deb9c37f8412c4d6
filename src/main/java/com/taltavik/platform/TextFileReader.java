package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;

/**
 * Reads a text asset line by line: readLine returns the next line, and close closes the reader.
 */
public class TextFileReader extends LineReader {

    private BufferedReader reader;

    public TextFileReader(String path) {
        reader = new BufferedReader(Gdx.files.internal(path).reader());
    }

    public TextFileReader(String path, String charset) {
        reader = new BufferedReader(Gdx.files.internal(path).reader(charset));
    }

    @Override
    public String readLine() {
        try {
            String l = reader.readLine();
            // The stripped newline is added back; at end of file this returns null.
            return l != null ? l + '\n' : l ;
        }catch (Throwable e){
            // Passes checked I/O exceptions through methods that do not declare them.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() {
        try {
            reader.close();
        }
        catch (Throwable e){
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
