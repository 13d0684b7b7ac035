/*
 * Turns the player's achievement entries from the shared info data into grid items, sorts them by
 * date and shows them in a grid with an empty-state text. Tapping an item shows a tooltip with its
 * title and date. onCreate must run before initView, because building the list needs the context
 * and the click handler needs the tooltip. refresh and loadData do nothing, so the grid shows info
 * as it was when initView ran.
 */
package com.game.mrr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.game.mrr.gui_helpers.BaseFragment;
import com.game.mrr.gui_helpers.UserPageAdapter;
import com.game.mrr.gui_helpers.StringTriple;
import com.game.mrr.gui_helpers.UserPageItem;
import com.game.mrr.gui_helpers.popup.TooltipPopup;
import com.game.mrr.util.ByteConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AchievementFragment extends BaseFragment {
    private TooltipPopup tooltip;
    private Context context;

    /**
     * When either item's text does not parse as dd.MM.yyyy, the pair counts as equal; otherwise
     * the earlier date sorts first.
     */
    private class DateComparator implements Comparator<UserPageItem> {
        @Override
        public int compare(UserPageItem o1, UserPageItem o2) {
            Date d1 = ByteConverter.parseDate(o1.text, "dd.MM.yyyy");
            Date d2 = ByteConverter.parseDate(o2.text, "dd.MM.yyyy");
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            return 0;
        }
    }

    private List<UserPageItem> loadAchievements() {
        List<UserPageItem> result = new ArrayList<UserPageItem>();
        for (StringTriple t : info.achievements) {
            UserPageItem i = new UserPageItem();
            i.text = t.third;
            i.title = t.second;
            i.type = UserPageItem.ItemType.Achivement;
            // getIdentifier returns 0 when no drawable is named ach_<first> (for example, first
            // "5" looks up ach_5). That 0 is stored as is, with no fallback icon.
            i.iconRes = context.getResources().getIdentifier(String.format("ach_%s", t.first), "drawable", context.getPackageName());
            result.add(i);
        }
        Collections.sort(result, new DateComparator());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        tooltip = new TooltipPopup(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.userpage_fragment_achiv;
    }

    @Override
    public View initView(View v) {
        GridView gd = v.findViewById(R.id.userpage_achivementlist);
        TextView emptyView = (TextView) v.findViewById(R.id.empty_text);
        emptyView.setText("нет достижений");
        gd.setEmptyView(emptyView);
        // The adapter gets a list built once, here; later changes to info are not shown because
        // refresh is empty.
        final UserPageAdapter adapter = new UserPageAdapter(context, loadAchievements());
        gd.setAdapter(adapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserPageItem item = (UserPageItem) adapter.getItem(position);
                // item.text holds the date string, so the tooltip reads as the title followed by
                // the date it was earned.
                tooltip.setText("достижение " + item.title + " получено " + item.text);
                tooltip.showOnView(view);
            }
        });
        return v;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void loadData(String key, String[] arguments, String message) {
    }
}
