/*
 * Runs MainActivity under Robolectric as a command-line demo. The method and its arguments come
 * from system properties and are sent over the com.betaan.poc channel the way Dart would send
 * them. The emulated app is then pumped until an answer arrives or 30 seconds pass. Any activity
 * the app starts is found through the application shadow and created from its intent, so a
 * launched detection screen goes through its own lifecycle. The remote API server is started only
 * for compareFaces, while stop() runs at the end in every case.
 */
package com.evnefen.betaan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import remoteapi.RemoteApiServer;

/**
 * The README's start command: MainActivity in its host, with this example playing the Dart side.
 * It sends the call named by -Dcall (detectLiveness or compareFaces, with -Dlicense,
 * -DfirstImagePath and -DsecondImagePath) to the app's channel, creates each activity that the app
 * starts, lets the main looper run and prints every answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        String method = System.getProperty("call", "detectLiveness");
        Map<String, Object> arguments = new HashMap<>();
        // Only properties that are set become arguments. A missing -DsecondImagePath leaves that
        // key out of the map instead of mapping it to null.
        for (String key : new String[]{"license", "firstImagePath", "secondImagePath"}) {
            if (System.getProperty(key) != null) {
                arguments.put(key, System.getProperty(key));
            }
        }
        // Only a comparison starts the server; detectLiveness goes ahead without it.
        if (method.equals("compareFaces")) {
            RemoteApiServer.start();
        }
        // Filled by the result callback below. The wait loop ends as soon as this list holds one
        // entry.
        List<String> answers = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Dart side: " + method + " " + arguments);
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.betaan.poc",
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answers.add("answer: " + result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answers.add("answer: error " + errorCode + ": " + errorMessage);
                    }
                });
        // Each pass launches at most one pending activity, runs the main looper's queued work and
        // sleeps 10 ms. The wait is therefore bounded by wall-clock time rather than by a number
        // of looper steps.
        long deadline = System.currentTimeMillis() + 30000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // The intent's component names the class to build. Building the activity with that
                // same intent and calling setup() takes it through create, start and resume, as a
                // real launch would, and getIntent() there returns this intent.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        answers.forEach(System.out::println);
        if (answers.isEmpty()) {
            System.out.println("no answer within 30 s");
        }
        RemoteApiServer.stop();
    }
}
