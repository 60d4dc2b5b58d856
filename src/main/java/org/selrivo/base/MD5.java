/*
 * Produces MD5 digests as hex text through HexDump.toHex from three sources: a string's UTF-8
 * bytes, a byte array, or a file read in 4096-byte chunks. The string and byte forms rethrow any
 * failure as RuntimeException, while the file form prints the error and returns null.
 */
package org.selrivo.base;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {
    public static String getStringMD5(String str) {
        String result = null;

        // Null, empty or whitespace-only input returns null without hashing; otherwise the
        // untrimmed text is hashed, so " a" and "a" give different digests.
        if (str != null && str.trim().length() >= 1) {
            try {
                result = getMD5(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return result;
    }

    public static String getMD5(byte[] data) {
        String result = null;

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            result = HexDump.toHex(messagedigest.digest(data));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        return result;
    }

    public static String getStreamMD5(String strNewPath) {
        String result = null;
        byte[] buffer = new byte[0x1000];
        MessageDigest messagedigest;
        BufferedInputStream in = null;

        try {
            messagedigest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(strNewPath));
            int numread = 0;

            // Updating the digest one chunk at a time keeps memory use at one buffer whatever the
            // file size.
            while ((numread = in.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, numread);
            }

            in.close();
            result = HexDump.toHex(messagedigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return result;
    }
}
