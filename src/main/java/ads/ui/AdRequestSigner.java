/*
 * Builds a signed, encoded ad request. hmac wraps the caller's JSON payload in a request object
 * that holds an access key, a timestamp, a nonce, fixed identifiers and the payload as text. It
 * then asks signParams for a signature over selected fields and returns the whole request, encoded
 * with CustomBase64, under "code2". signParams joins those fields with a decoded secret, hashes
 * the text with SHA-1 and hex-encodes the digest. Both methods catch every Throwable and print it,
 * so a failure yields an empty JSON object or an empty string instead of an exception.
 */
package ads.ui;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import aichat.feedback.HexDigits;
import org.json.JSONObject;

public final class AdRequestSigner {
    public static JSONObject hmac(JSONObject payload) {
        JSONObject result = new JSONObject();
        JSONObject request = new JSONObject();

        try {
            String accessKey;
            try {
                // The key is stored in CustomBase64 form. encodeCustom pads its input text with
                // '$' characters, so the decoded text can end in them, and the loop strips them
                // off. If decodeCustom returns null, the String constructor throws and the key
                // falls back to "".
                accessKey = new String(CustomBase64.decodeCustom("nRIUT6WrWbgngb7ArYmdpLN9gGsHXOi9R0ai"));
                while (accessKey.endsWith("$")) {
                    accessKey = accessKey.substring(0, accessKey.length() - 1);
                }
            } catch (Exception ignored) {
                accessKey = "";
            }
            request.put("access_key", accessKey);
            request.put("version", "1.0");
            request.put("timestamp", System.currentTimeMillis());
            // The nonce is a value from 0 to 999.
            request.put("nonce", new Random().nextInt(1000));
            request.put("aid", "YOUR_AID");
            request.put("medium_id", "YOUR_MEDIUM_ID");
            request.put("component_id", "17");
            request.put("app_package_name", "com.baidu.mobads.demo.main");
            request.put("params", payload.toString());
            // The signature must be computed last, because signParams reads the other fields back
            // from this same object; "sign" itself is not part of the signed text.
            request.put("sign", signParams(request));
            result.put("code2", CustomBase64.encodeCustom(request.toString()));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    public static String signParams(JSONObject payload) {
        String result = "";

        try {
            StringBuilder builder = new StringBuilder();
            String part1 = payload.optString("aid");
            String part2 = payload.optString("medium_id");
            String part3 = payload.optString("component_id");
            // hmac never sets "account", so optString gives "" here and the field adds nothing to
            // the signed text.
            String part4 = payload.optString("account");
            String part5 = CustomBase64.encodeCustom(payload.optString("params"));
            // If the timestamp is missing, the current time is used, which would not match any
            // timestamp a receiver sees.
            long part6 = payload.optLong("timestamp", System.currentTimeMillis());
            String part7 = payload.optString("nonce");
            String secret = null;

            try {
                secret = new String(CustomBase64.decodeCustom("mvLbyEr3JTE3ZjDZGm-ma700mt89wkWflLB9FuOxeaPv"));
                while (secret.endsWith("$")) {
                    secret = secret.substring(0, secret.length() - 1);
                }
            } catch (Exception ignored) {
                secret = "";
            }

            // The order of the concatenation is part of the signature; reordering it changes every
            // hash.
            builder.append(part1).append(part2).append(part3).append(part4).append(part5).append(part6).append(part7).append(secret);

            byte[] hash;
            try {
                byte[] digestBytes = MessageDigest.getInstance("SHA-1").digest(builder.toString().getBytes());
                if (digestBytes == null) {
                    throw new IllegalArgumentException("data == null");
                }
                hash = digestBytes.clone();
            } catch (NoSuchAlgorithmException exception) {
                throw new AssertionError(exception);
            }

            // Hex-encode the SHA-1 digest
            char[] hex = new char[hash.length * 2];
            int index = 0;
            int offset = 0;

            while (index < hash.length) {
                byte current = hash[index];
                // The shift and mask turn each signed byte into two 4-bit indices, e.g. byte 0xAB
                // (-85) gives indices 10 and 11; without the & 15, sign extension would give
                // negative indices.
                hex[offset++] = HexDigits.DIGITS[(current >> 4) & 15];
                hex[offset++] = HexDigits.DIGITS[current & 15];
                index++;
            }

            result = new String(hex);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }
}
