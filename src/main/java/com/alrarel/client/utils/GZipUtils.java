package com.alrarel.client.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Request bodies go out as the Base64 text of the gzipped JSON (sent with the header
 * "Request-encoding: base64-gzip"); responses marked "Content-Encoding: gzip" come back as gzip
 * bytes.
 */
public class GZipUtils {
    private static final String TAG = "GZipUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns the Base64 text (no line breaks) of the gzipped UTF-8 bytes, or null when the data
     * is blank or can't be compressed; the caller then sends the plain JSON.
     */
    public static String compress(String data) {
        if (Strings.isBlank(data)) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data.getBytes(UTF_8));
            gzip.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.w(TAG, "compress failed", e);
            return null;
        }
    }

    /**
     * Returns the text of gzipped data, in the charset that the headers name (UTF-8 if none), or
     * null when the data is empty or not gzip; the caller then reads the bytes as they are.
     */
    public static String decompress(Map<String, String> headers, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = gzip.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            gzip.close();
            return new String(bytes.toByteArray(), charset(headers));
        } catch (IOException e) {
            return null;
        }
    }

    private static Charset charset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    try {
                        return Charset.forName(pair[1].trim());
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return UTF_8;
    }
}
