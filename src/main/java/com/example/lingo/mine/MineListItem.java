/*
 * Holds one row of the profile list: a row type, its title, and, for switch rows, the initial
 * on/off state.
 */
package com.example.lingo.mine;

public class MineListItem {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SWITCH = 1;
    public static final String CONVERSATION_MODE_KEY = "ConversationModeKey";

    public int type;
    public String text;
    public boolean switchState;

    public MineListItem(int type, String text, boolean state) {
        this.type = type;
        this.text = text;
        switchState = state;
    }

    /**
     * Text rows leave switchState at its default of false.
     */
    public MineListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
