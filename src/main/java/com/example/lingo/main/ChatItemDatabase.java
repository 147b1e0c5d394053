/*
 * Keeps chat rows in one SQLite table and reads them back in pages. MainActivity gets the one
 * shared helper, inserts each row as it appears, later writes the session's recording path onto
 * every row inserted since the session's header, and loads the newest page at start. The word list
 * is turned into JSON with Gson for a text column and parsed back with the same list type; a null
 * list stays a null column.
 */
package com.example.lingo.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat history in SQLite. Words are kept as JSON.
 */
public class ChatItemDatabase extends SQLiteOpenHelper {
    /**
     * Rows per page, while fetchRecentData's offset counts rows, so offset 20 gives rows 21 to 40
     * counting from the newest.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * The captured generic type lets Gson rebuild a List of ChatItemWord rather than a list of
     * maps.
     */
    private static final Type WORDS_TYPE = new TypeToken<List<ChatItemWord>>() {}.getType();
    private static ChatItemDatabase instance;
    private final Gson gson = new Gson();

    private ChatItemDatabase(Context context) {
        super(context, "chat_items.db", null, 1);
    }

    /**
     * synchronized so two threads can't each build a helper; the application context is kept so
     * the singleton holds no activity.
     */
    public static synchronized ChatItemDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ChatItemDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat_item (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "speaker_name TEXT, speak_content TEXT, speak_time TEXT, color_id INTEGER, "
                + "audio_file_path TEXT, words TEXT, to_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the item and sets its id.
     */
    public void insert(ChatItem item) {
        ContentValues values = new ContentValues();
        values.put("type", item.type);
        values.put("speaker_name", item.speakerName);
        values.put("speak_content", item.speakContent);
        values.put("speak_time", item.speakTime);
        values.put("color_id", item.colorId);
        values.put("audio_file_path", item.audioFilePath);
        values.put("words", item.words == null ? null : gson.toJson(item.words));
        values.put("to_code", item.toCode);
        // insert returns the new row id, or -1 on failure; MainActivity takes this id from the
        // header as the session's first id.
        item.id = getWritableDatabase().insert("chat_item", null, values);
    }

    /**
     * Stores the recording's path on the items from firstId on (one recording session).
     */
    public void updateAudioFilePath(long firstId, String audioFilePath) {
        ContentValues values = new ContentValues();
        values.put("audio_file_path", audioFilePath);
        // Updates every row whose id is at least firstId; AUTOINCREMENT ids only grow, so with
        // header 41 and sentences 42 and 43 all three get the path, as would any other row added
        // after 41.
        getWritableDatabase().update("chat_item", values, "id >= ?", new String[]{String.valueOf(firstId)});
    }

    /**
     * The page of items older than the newest offset ones, newest first.
     */
    public List<ChatItem> fetchRecentData(int offset) {
        List<ChatItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("chat_item", null, null, null, null, null,
                "id DESC", offset + "," + PAGE_SIZE)) {
            while (cursor.moveToNext()) {
                ChatItem item = new ChatItem();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                item.speakerName = cursor.getString(cursor.getColumnIndexOrThrow("speaker_name"));
                item.speakContent = cursor.getString(cursor.getColumnIndexOrThrow("speak_content"));
                item.speakTime = cursor.getString(cursor.getColumnIndexOrThrow("speak_time"));
                item.colorId = cursor.getInt(cursor.getColumnIndexOrThrow("color_id"));
                item.audioFilePath = cursor.getString(cursor.getColumnIndexOrThrow("audio_file_path"));
                String words = cursor.getString(cursor.getColumnIndexOrThrow("words"));
                item.words = words == null ? null : gson.fromJson(words, WORDS_TYPE);
                item.toCode = cursor.getString(cursor.getColumnIndexOrThrow("to_code"));
                items.add(item);
            }
        }
        return items;
    }
}
