/*
 * Shows achievement progress items that are fetched from the session when needed, rather than
 * taken from info. refresh sends handler message 300 and a getachinfo broadcast until a reply has
 * been parsed successfully. loadData parses that reply into the targets list shared with the
 * adapter, sets loaded and sends message 301. The item click listener does nothing.
 */
package com.game.mrr;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.game.mrr.gui_helpers.BaseFragment;
import com.game.mrr.gui_helpers.UserPageAdapter;
import com.game.mrr.gui_helpers.UserPageItem;
import com.game.mrr.util.BroadcastSender;

import java.util.ArrayList;
import java.util.List;

public class TargetFragment extends BaseFragment {
    private UserPageAdapter adapter;
    private List<UserPageItem> targets;
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targets = new ArrayList<UserPageItem>();
        loaded = false;
        adapter = new UserPageAdapter(getContext(), targets);
    }

    @Override
    public int getLayoutId() {
        return R.layout.userpage_fragment_target;
    }

    @Override
    public View initView(View v) {
        GridView gd = v.findViewById(R.id.userpage_targetlist);
        gd.setAdapter(adapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return v;
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
        // A request goes out only while no reply has been parsed yet and a handler is present.
        // With a null handler, refresh only redraws.
        if (handler != null && !loaded) {
            handler.sendEmptyMessage(300);
            BroadcastSender.sendSessionBroadcast(getContext(),"getachinfo");
        }
    }

    @Override
    public void loadData(String key, String[] arguments, String message) {
        if (key.equals("getachinfo") && arguments.length > 1) {
            // A refusal closes the wait dialog and leaves loaded false, so the next refresh asks again.
            if (arguments[1].equals("not possible")) {
                handler.sendEmptyMessage(301);
                return;
            }
            // Entries are separated by '|', and fields by '#' as id#title#text#int#int. For
            // example, "3#Hunter#Win games#2#10" gives icon ach_3, title Hunter, text "Win games"
            // and values {2, 10}.
            String[] achInfos = arguments[1].split("\\|");
            targets.clear();
            for (String entry : achInfos) {
                // The first empty entry stops parsing and skips any entries after it. An empty
                // reply string splits into a single empty entry, which leaves the list empty.
                if (entry.isEmpty())
                    break;
                String[] ach = entry.split("\\#");
                UserPageItem item = new UserPageItem();
                item.title = ach[1];
                item.text = ach[2];
                // Every entry needs five fields with integers in the last two. Otherwise parsing
                // throws, and loaded and the 301 message are never reached.
                int val1 = Integer.parseInt(ach[3]);
                int val2 = Integer.parseInt(ach[4]);
                item.iconRes = getContext().getResources().getIdentifier(String.format("ach_%s", ach[0]), "drawable", getContext().getPackageName());
                item.values = new Object[]{val1, val2};
                item.type = UserPageItem.ItemType.Progress;
                // Each reply replaces the list, as targets is cleared before parsing.
                targets.add(item);
            }
            loaded = true;
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessage(301);
        }
    }
}
