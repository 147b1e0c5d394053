/*
 * An event carrying one switch's checked state, which is fixed at construction.
 */
package com.example.lingo.mine;

public class SwitchEvent {
    private boolean isChecked;

    public SwitchEvent(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

}
