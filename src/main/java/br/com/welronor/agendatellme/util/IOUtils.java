package br.com.welronor.agendatellme.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads the stream to its end and closes it. A null stream (no error body) reads as no bytes.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        if (inputStream == null) return new byte[0];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Copies in 8 KB chunks. The try closes the stream even when a read throws.
        byte[] buffer = new byte[8192];
        try (InputStream input = inputStream) {
            // A read of -1 marks the end of the stream.
            for (int read; (read = input.read(buffer)) != -1; )
                output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
