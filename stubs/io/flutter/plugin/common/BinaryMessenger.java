// Stand-in for Flutter's embedding (not served by the registries here).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each channel's handler, so that the Dart side (a test or the README's example) can send a
 * channel a call and see what its Result receives.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * As Flutter does, an exception thrown by the handler is answered as an error with code
     * "error".
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        try {
            handlers.get(channel).onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
