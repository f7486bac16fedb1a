// Stand-in for the Flutter engine's MethodCall, which no registry here serves: the name of the
// method that the Dart side invokes.
package io.flutter.plugin.common;

public class MethodCall {
    public final String method;

    /**
     * No arguments, unlike the real MethodCall.
     */
    public MethodCall(String method) {
        this.method = method;
    }
}
