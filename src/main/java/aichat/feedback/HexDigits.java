package aichat.feedback;

/**
 * The sixteen hex digits, indexed by value, for writing digests as text.
 */
public final class HexDigits {
    public static final char[] DIGITS = "0123456789abcdef".toCharArray();
}
