/*
 * Receives SpeechTranscriber events: session begin, errors, partial text, each final sentence with
 * word timings, and the saved WAV path.
 */
package com.example.lingo.main.nui;

import com.example.lingo.main.ChatItemWord;

import java.util.List;

public interface SpeechTranscriberCallback {
    void speechTranscribeBegin();
    void speechTranscribeError(String errorMsg);
    void speechTranscribePartialResult(String partialResult);

    void speechTranscribeSuccessResult(String result, List<ChatItemWord> words);

    void speechTranscribeEnd(String filePath);
}
