/*
 * A Base64-style codec over a reordered 64-character alphabet, with '$' as the pad character.
 * encodeCustom pads the input text itself with '$' bytes up to a multiple of three, so its output
 * never contains '$', and decoding returns the text with the '$' bytes at its end. decodeCustom
 * maps characters back through DECODE_TABLE, which the static block fills once from ALPHABET, and
 * sizes its output by the '$' pads in the last group of four. Callers strip trailing '$' from
 * decoded text to undo the encoder's padding.
 */
package ads.ui;

import android.text.TextUtils;

public final class CustomBase64 {
    public static final byte[] ALPHABET = new byte[]{
            '0', 'K', 'a', 'j', 'D', '7', 'A', 'Z',
            'c', 'F', '2', 'Q', 'n', 'P', 'r', '5',
            'f', 'w', 'i', 'H', 'R', 'N', 'y', 'g',
            'm', 'u', 'p', 'U', 'T', 'I', 'X', 'x',
            '6', '9', 'B', 'W', 'b', '-', 'h', 'M',
            'C', 'G', 'J', 'o', '_', 'V', '8', 'E',
            's', 'k', 'z', '1', 'Y', 'd', 'v', 'L',
            '3', '4', 'l', 'e', 't', 'q', 'S', 'O'
    };

    /**
     * This table is indexed by character code and maps each alphabet character to its position,
     * e.g. 'K' maps to 1.
     */
    public static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    // '$' serves as the padding character
    public static byte[] decodeCustom(String input) {
        // A character whose low byte is 128 or more becomes negative when cast to byte, and any
        // such character makes the method return null.
        for (int i = 0; i < input.length(); i++) {
            byte c = (byte) input.charAt(i);
            if (c != '$' && (c < 0 || c >= 128 || DECODE_TABLE[c] == -1)) {
                return null;
            }
        }
        if (input.length() < 4) {
            return null;
        }

        byte[] output;
        // Output size by example: eight characters ending in "$$" give (8/4-1)*3+1 = 4 bytes,
        // ending in one '$' give 5 bytes, and with no pad give 6 bytes.
        if (input.charAt(input.length() - 2) == '$') {
            output = new byte[(input.length() / 4 - 1) * 3 + 1];
        } else if (input.charAt(input.length() - 1) == '$') {
            output = new byte[(input.length() / 4 - 1) * 3 + 2];
        } else {
            output = new byte[input.length() / 4 * 3];
        }

        int j = 0;
        // The loop stops before the last group of four, which the branches below decode according
        // to its padding.
        for (int i = 0; i < input.length() - 4; i += 4) {
            byte b0 = DECODE_TABLE[input.charAt(i)];
            byte b1 = DECODE_TABLE[input.charAt(i + 1)];
            byte b2 = DECODE_TABLE[input.charAt(i + 2)];
            byte b3 = DECODE_TABLE[input.charAt(i + 3)];

            // Each group of four 6-bit values fills three bytes; the byte cast drops the bits
            // shifted above the low eight.
            output[j] = (byte) ((b0 << 2) | (b1 >> 4));
            output[j + 1] = (byte) ((b1 << 4) | (b2 >> 2));
            output[j + 2] = (byte) ((b2 << 6) | b3);
            j += 3;
        }

        if (input.charAt(input.length() - 2) == '$') {
            byte b0 = DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b1 = DECODE_TABLE[input.charAt(input.length() - 3)];
            output[output.length - 1] = (byte) ((b0 << 2) | (b1 >> 4));
        } else if (input.charAt(input.length() - 1) == '$') {
            byte b0 = DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b1 = DECODE_TABLE[input.charAt(input.length() - 3)];
            byte b2 = DECODE_TABLE[input.charAt(input.length() - 2)];
            output[output.length - 2] = (byte) ((b0 << 2) | (b1 >> 4));
            output[output.length - 1] = (byte) ((b1 << 4) | (b2 >> 2));
        } else {
            byte b0 = DECODE_TABLE[input.charAt(input.length() - 4)];
            byte b1 = DECODE_TABLE[input.charAt(input.length() - 3)];
            byte b2 = DECODE_TABLE[input.charAt(input.length() - 2)];
            byte b3 = DECODE_TABLE[input.charAt(input.length() - 1)];

            output[output.length - 3] = (byte) ((b0 << 2) | (b1 >> 4));
            output[output.length - 2] = (byte) ((b1 << 4) | (b2 >> 2));
            output[output.length - 1] = (byte) ((b2 << 6) | b3);
        }

        return output;
    }

    public static String encodeCustom(String input) {
        // Null or empty input returns "" rather than encoding anything.
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        // Example: a 4-byte input has remainder 1, so the loop appends two '$' and gives 6 bytes;
        // a 5-byte input has remainder 2 and gets one '$'.
        int padding = input.getBytes().length % 3;
        while (padding > 0 && padding < 3) {
            input = input + "$";
            padding += 1;
        }

        byte[] data = input.getBytes();
        // The padded length is a multiple of three, so this size is exact, e.g. 6 bytes become 8
        // characters.
        byte[] output = new byte[(data.length / 3) * 4];
        int i = 0;
        int j = 0;

        while (i < data.length) {
            output[j] = ALPHABET[(data[i] & 0xFC) >> 2];
            output[j + 1] = ALPHABET[((data[i] & 0x03) << 4) + ((data[i + 1] & 0xF0) >> 4)];
            output[j + 2] = ALPHABET[((data[i + 1] & 0x0F) << 2) + ((data[i + 2] & 0xC0) >> 6)];
            output[j + 3] = ALPHABET[data[i + 2] & 0x3F];
            i += 3;
            j += 4;
        }

        return new String(output);
    }
}
