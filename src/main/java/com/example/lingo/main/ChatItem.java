/*
 * Plain holder for one chat row, filled by ChatItemDatabase when reading and by MainActivity while
 * a session runs; the getters only return the public fields, which callers also write directly.
 */
package com.example.lingo.main;

import java.util.List;

/**
 * One row of the chat list: a sentence (type 0) or a session header (type 1).
 */
public class ChatItem {
    /**
     * Row id from SQLite, set by ChatItemDatabase.insert, which stores -1 here when the insert
     * fails.
     */
    public long id;
    public int type;
    public String speakerName;
    public String speakContent;
    public String speakTime;
    /**
     * The speaker number, 1 or 2, that MainActivity gives a sentence row.
     */
    public int colorId;
    public String audioFilePath;
    public List<ChatItemWord> words;
    public String toCode;

    public int getType() {
        return type;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public String getSpeakContent() {
        return speakContent;
    }

    public String getSpeakTime() {
        return speakTime;
    }

    public int getColorId() {
        return colorId;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public List<ChatItemWord> getWords() {
        return words;
    }
}
