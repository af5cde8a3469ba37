// Stand-in for the Flutter embedding's MessageCodec: the stand-in messenger carries objects as
// they are, so a codec only names the format that the real engine would use.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
