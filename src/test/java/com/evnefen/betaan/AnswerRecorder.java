package com.evnefen.betaan;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * The Dart side of a channel call in tests: records each answer, a success as its string and an
 * error as "code: message".
 */
public class AnswerRecorder implements MethodChannel.Result {
    private final List<String> answers;

    public AnswerRecorder(List<String> answers) {
        this.answers = answers;
    }

    @Override
    public void success(Object answer) {
        answers.add((String) answer);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answers.add(errorCode + ": " + errorMessage);
    }
}
