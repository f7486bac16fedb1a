// Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves; calls travel
// as MethodCall objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * The real one takes a BinaryMessageHandler here.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** What the Dart side does when it invokes a method on the channel. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
