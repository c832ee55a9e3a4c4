/*
 * Hashes the UTF-8 bytes of the text given at construction; a null text fails with
 * NullPointerException when hash runs.
 */
package api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 of a text, in lower-case hex. */
public class Hasher {

    private final String text;

    public Hasher(String text) {
        this.text = text;
    }

    public String hash() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 bytes becomes two digits, negatives as unsigned, so -1 gives "ff"
                // and the result is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
