package com.example.lingo.main;

/**
 * One recognised word and its time, in ms within the session's WAV file.
 */
public class ChatItemWord {
    public String text;
    public double startTime;
    public double endTime;
}
