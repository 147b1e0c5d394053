/*
 * Feeds a ListView from a fixed MineListItem array, inflating one of two layouts by each item's
 * type. A switch row keeps its state in the item itself, so a recycled view is reset from it on
 * every getView. Each toggle updates the item, stores the mode under CONVERSATION_MODE_KEY, and
 * posts a SwitchEvent on the default EventBus.
 */
package com.example.lingo.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.utils.StorageHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows of the profile screen's list: plain text rows and one switch row. Toggling the switch
 * stores the conversation mode and announces it with a SwitchEvent.
 */
public class MineListAdapter extends BaseAdapter {
    private Context context;
    private MineListItem[] data;

    public MineListAdapter(Context context, MineListItem[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the array.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie in 0..1 with this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because recycling follows this type, a non-null convertView below already has the layout
        // its branch needs.
        return data[position].type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineListItem item = data[position];
        View view = convertView;
        if (item.type == MineListItem.TYPE_SWITCH) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mine_list_switch_item, parent, false);
            }
            TextView textView = view.findViewById(R.id.mine_list_textView);
            textView.setText(item.text);
            Switch switchButton = view.findViewById(R.id.mine_list_switchButton);
            // Cleared first so restoring the state of a recycled row does not count as a toggle.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(item.switchState);
            // A new listener on each bind captures the current item, so a recycled switch writes
            // to the row it now shows.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updating the item makes a later rebind restore the toggled state.
                    item.switchState = isChecked;
                    StorageHelper.saveStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, isChecked);
                    EventBus.getDefault().post(new SwitchEvent(isChecked));
                }
            });
        } else {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mine_list_item, parent, false);
            }
            TextView textView = view.findViewById(R.id.mine_list_textView);
            textView.setText(item.text);
        }
        return view;
    }
}
