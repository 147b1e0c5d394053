/*
 * Checks the start path end to end. Rows written to ChatItemDatabase before launch appear in
 * MainActivity's chat list in insertion order, with a type 1 row shown as a time header and type 0
 * rows by speaker name.
 */
package com.example.lingo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.main.ChatItem;
import com.example.lingo.main.ChatItemDatabase;
import com.example.lingo.main.MainActivity;

import org.junit.Test;

/**
 * The start: the app's host starts GettingStartedApp, then MainActivity through the manifest's
 * launcher entry, which shows the chat history ChatItemDatabase holds.
 */
public class StartTest extends AppTestCase {
    @Test
    public void launcherShowsSavedHistoryOldestFirst() {
        // Rows are saved before launch so the activity's first load finds them.
        ChatItemDatabase database = ChatItemDatabase.getInstance(app());
        // A type 1 row with a time and no sentence is a header, read below through rc_header_time.
        database.insert(item(1, "2026-12-17 09:00:00", null));
        database.insert(item(0, null, "早上好"));
        database.insert(item(0, null, "How are you?"));

        MainActivity activity = launchMain().get();
        RecyclerView list = activity.findViewById(R.id.rc_chatlist);
        // Without an explicit measure and layout the list binds no rows, and
        // findViewHolderForAdapterPosition would return null; measure(0, 0) passes UNSPECIFIED
        // specs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getAdapter().getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Position 0 is the header and positions 1 and 2 are sentence rows, which show their
            // text in rc_tv_speakername.
            TextView text = holder.itemView.findViewById(i == 0 ? R.id.rc_header_time : R.id.rc_tv_speakername);
            shown[i] = text.getText().toString();
            System.out.println("row " + i + ": " + shown[i]);
        }
        assertEquals("2026-12-17 09:00:00", shown[0]);
        assertEquals("早上好", shown[1]);
        assertEquals("How are you?", shown[2]);
    }

    private static ChatItem item(int type, String speakTime, String sentence) {
        ChatItem item = new ChatItem();
        item.type = type;
        item.speakTime = speakTime;
        item.speakerName = sentence;
        // The same text goes in as name and content, so the asserted name is the sentence itself.
        item.speakContent = sentence;
        item.colorId = 1;
        return item;
    }
}
