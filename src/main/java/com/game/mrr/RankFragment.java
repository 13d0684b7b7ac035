/*
 * Fills the main user page: level, karma, wins and team as text, plus a grid of rank titles that
 * all use one icon. Each stat's text and its icon show the same tooltip label when tapped, and
 * tapping a rank shows its title. All values are read from info once, in initView; refresh and
 * loadData are empty, so the page does not change after that. onCreate must run first, because
 * every click handler uses the tooltip it creates.
 */
package com.game.mrr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.game.mrr.gui_helpers.BaseFragment;
import com.game.mrr.gui_helpers.ExpandableHeightGridView;
import com.game.mrr.gui_helpers.UserPageAdapter;
import com.game.mrr.gui_helpers.UserPageItem;
import com.game.mrr.gui_helpers.popup.TooltipPopup;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment {
    private TooltipPopup tooltip;
    private Context context;

    /**
     * Gives one item per entry in info.ranks, in the same order, each with an empty text and the
     * shared rank icon.
     */
    private List<UserPageItem> loadRanks() {
        List<UserPageItem> result = new ArrayList<UserPageItem>();
        for (String rang : info.ranks) {
            UserPageItem i = new UserPageItem();
            i.type = UserPageItem.ItemType.Rang;
            i.title = rang;
            i.text = "";
            i.iconRes = R.drawable.rank;
            result.add(i);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The cast requires getActivity() to return a FragmentActivity; anything else throws
        // ClassCastException here.
        tooltip = new TooltipPopup((FragmentActivity) context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.userpage_fragment_main;
    }

    @Override
    public View initView(View v) {
        TextView exp = v.findViewById(R.id.userpage_exp);
        TextView karma = v.findViewById(R.id.userpage_karma);
        TextView wins = v.findViewById(R.id.userpage_wins);
        TextView teamView = v.findViewById(R.id.userpage_team);

        final ExpandableHeightGridView rank = v.findViewById(R.id.userpage_rank);

        ImageView icon = v.findViewById(R.id.userpage_exp_image);
        // The same icon variable is reused for four images. Each image gets the same label as its
        // text view below, so tapping either the number or its icon gives the same tooltip.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("разряд");
                tooltip.showOnView(v);
            }
        });
        icon = v.findViewById(R.id.userpage_karma_image);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("карма");
                tooltip.showOnView(v);
            }
        });
        icon = v.findViewById(R.id.userpage_team_image);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("команда");
                tooltip.showOnView(v);
            }
        });
        icon = v.findViewById(R.id.userpage_wins_image);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("победы");
                tooltip.showOnView(v);
            }
        });
        TextView emptyView = (TextView) v.findViewById(R.id.empty_text);
        // The rank list is built here and not kept, so nothing can update it later.
        final UserPageAdapter adapter = new UserPageAdapter(getContext(), loadRanks());
        rank.setEmptyView(emptyView);
        rank.setExpanded(true);
        rank.setAdapter(adapter);
        rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserPageItem item = (UserPageItem) adapter.getItem(position);
                // Only the title is used for the tooltip, since loadRanks leaves every item's text
                // empty.
                tooltip.setText("звание: " + item.title);
                tooltip.showOnView(view);
            }
        });
        // String.valueOf turns the stored value into text whatever its type. A null team, for
        // example, appears as the text null.
        exp.setText(String.valueOf(info.level));
        exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("разряд");
                tooltip.showOnView(v);
            }
        });
        karma.setText(String.valueOf(info.karma));
        karma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("карма");
                tooltip.showOnView(v);
            }
        });
        wins.setText(String.valueOf(info.wins));
        wins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("победы");
                tooltip.showOnView(v);
            }
        });

        teamView.setText(String.valueOf(info.team));
        teamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tooltip.setText("команда");
                tooltip.showOnView(v);
            }
        });

        return v;
    }

    /**
     * Does nothing, so stats and ranks stay as they were when initView ran.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void loadData(String key, String[] arguments, String message) {
    }
}
