package co.zaldefen.app.bayaar.utilities;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local file names for downloaded files: the same URL always gives the same name.
 */
public class FileNameHasher {

    /**
     * The MD5 of the URL in 32 hex digits, followed by the extension of the URL's last segment
     * when it has one ("…/receipt.jpg" gives "<hash>.jpg").
     */
    public static String hash(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
