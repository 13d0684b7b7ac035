/*
 * Lists the gifts from the shared info data as grid items sorted by date, each with an icon looked
 * up by gift id. On the viewer's own page, tapping a gift asks for confirmation and sends a
 * removal request as a session broadcast. Replies come back through loadData, and a successful
 * removal makes it request this player's info again. The gifts list is the one object the adapter
 * holds, so refresh and setInfo refill it in place and then notify the adapter. onCreate needs
 * info already set, because it builds the list at once.
 */
package com.game.mrr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.game.mrr.gui_helpers.BaseFragment;
import com.game.mrr.gui_helpers.FourStrings;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.UserPageAdapter;
import com.game.mrr.gui_helpers.UserPageData;
import com.game.mrr.gui_helpers.UserPageItem;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.ByteConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GiftFragment extends BaseFragment {
    /**
     * Sorts by the date in values[0], format dd.MM.yyyy, oldest first. Unparseable dates come
     * after the others and keep their input order.
     */
    private class DateComparator implements Comparator<UserPageItem> {
        @Override
        public int compare(UserPageItem o1, UserPageItem o2) {
            Date d1 = ByteConverter.parseDate(o1.values[0].toString(), "dd.MM.yyyy");
            Date d2 = ByteConverter.parseDate(o2.values[0].toString(), "dd.MM.yyyy");
            if (d1 != null && d2 != null)
                return d1.compareTo(d2);
            // Example: if d1 fails to parse and d2 parses, the result is 1 - 0 = 1, so o1 goes
            // after o2. If both fail, the result is 0.
            return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
        }
    }

    /**
     * Never reassigned after onCreate. Updates use clear and addAll, so the adapter keeps seeing
     * the same list.
     */
    List<UserPageItem> gifts;
    private UserPageAdapter adapter;
    private Context context;

    private List<UserPageItem> loadGifts() {
        List<UserPageItem> result = new ArrayList<UserPageItem>();
        for (FourStrings t : info.gifts) {
            UserPageItem i = new UserPageItem();
            i.text = t.third;
            i.title = t.second;
            i.type = UserPageItem.ItemType.Gift;
            // values[0] is the date string that DateComparator parses; values[1] is the gift id
            // used for the icon and in removal requests.
            i.values = new Object[]{t.fourth, t.first};
            i.iconRes = context.getResources().getIdentifier(String.format("gift_%s", t.first), "drawable", context.getPackageName());
            // When no drawable is named gift_<id>, getIdentifier returns 0 and gift_0 is used
            // instead.
            if (i.iconRes == 0)
                i.iconRes = R.drawable.gift_0;
            result.add(i);
        }
        Collections.sort(result, new DateComparator());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        gifts = loadGifts();
        adapter = new UserPageAdapter(context, gifts);
    }

    @Override
    public int getLayoutId() {
        return R.layout.userpage_fragment_gifts;
    }

    @Override
    public View initView(View v) {
        GridView gd = v.findViewById(R.id.userpage_giftlist);
        TextView emptyView = (TextView) v.findViewById(R.id.empty_text);
        emptyView.setText("нет подарков");
        gd.setEmptyView(emptyView);
        gd.setAdapter(adapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private void removeGift(UserPageItem item) {
                // An id of "0" is sent as "-1". For example, id "0" with title "Bob" sends
                // removeGift/-1/Bob, and id "7" sends removeGift/7/Bob.
                BroadcastSender.sendSessionBroadcast(context, String.format("removeGift/%s/%s",
                        item.values[1].equals("0") ? "-1" : item.values[1], item.title)
                );
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removal is only offered when this page belongs to the current player; taps on
                // other pages do nothing.
                if (!info.name.equals(PlayerState.getPlayerName()))
                    return;
                UserPageItem item = (UserPageItem) adapter.getItem(position);
                // The second callback is empty, so declining just closes the question.
                GameNotifier.showQuestion("Удаление подарка", "Будут удалены все подобные подарки от игрока: " + item.title + "\nВы уверены?", () -> {
                    removeGift(item);
                }, () -> {
                });
            }
        });
        return v;
    }

    @Override
    public void refresh() {
        // Before reloading, this clears the repeated new-gift notice and tells the session to
        // reset its new-gift flag.
        GameNotifier.removeRepeatedWindow("KEY_NEWGIFT");
        BroadcastSender.sendSessionBroadcast(context, "resetNewGift");
        gifts.clear();
        gifts.addAll(loadGifts());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(String key, String[] arguments, String message) {
        if (key.equals("removeGift")) {
            // A "not possible" reply ends here. Any other reply asks the session for this page's
            // player info again.
            if (arguments.length > 1 && arguments[1].equals("not possible"))
                return;
            BroadcastSender.sendSessionBroadcast(context, "getuserinfo/" + info.name);
        } else if (key.equals("newGift")) {
            GameNotifier.removeRepeatedWindow("KEY_NEWGIFT");
            BroadcastSender.sendSessionBroadcast(context, "resetNewGift");
        }
    }

    @Override
    public void setInfo(UserPageData info) {
        super.setInfo(info);
        // setInfo can arrive before onCreate has built the list and adapter; in that case only the
        // base class stores info.
        if (gifts == null && adapter == null)
            return;
        gifts.clear();
        gifts.addAll(loadGifts());
        adapter.notifyDataSetChanged();
    }
}
