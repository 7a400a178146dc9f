/*
 * Hex-encodes the MD5 digest of a string's default-charset bytes as 32 lowercase characters, or
 * returns an empty string if MD5 is unavailable.
 */
package com.dravinex.gamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String md5(String str) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            byte b[] = md.digest();
            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 becomes 255; values below 16 get a leading zero,
                // e.g. 10 gives "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            return buf.toString().toLowerCase();

        } catch (NoSuchAlgorithmException e) {

        }

        return "";
    }
}
