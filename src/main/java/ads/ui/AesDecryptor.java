/*
 * Decrypts a Base64 string with AES in CBC mode and PKCS7 padding, using one fixed key, itself
 * stored in Base64, as both the key and the IV, and returns the plaintext as UTF-8. Any failure,
 * such as malformed input or bad padding, is printed and yields an empty string.
 */
package ads.ui;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    public static String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] keyBytes = Base64.decode("YmFpZHVtb2J0ZXN0c2RrMQ==", Base64.DEFAULT);
            String key = new String(keyBytes);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES");
            // Reusing the key bytes as the IV works only if the decoded key is 16 bytes, the AES
            // block size that the IV must have.
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes(Charset.forName("UTF-8")));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted, Charset.forName("UTF-8"));
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }
}
