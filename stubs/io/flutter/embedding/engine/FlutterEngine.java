// Stand-in for the Flutter engine, which no registry here serves: it holds the DartExecutor whose
// messenger carries method calls between the app's channels and the Dart side.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    /**
     * Built with no arguments, unlike the real DartExecutor.
     */
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
