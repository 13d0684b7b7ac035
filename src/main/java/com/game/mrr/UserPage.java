/*
 * Shows a player's profile in a tabbed screen built from a server message passed in the "userinfo"
 * extra. onCreate parses that message, adds the tabs, and maps each tab position to a fragment
 * class in tabClasses before UserPagerAdapter is built from them. Server replies come in through
 * onServerCommand; like, gift-shop, purchase, refresh and newGift replies are handled here, and
 * the same command then goes to the selected tab's fragment unless a branch returns first. Only
 * the selected fragment holds the shared Handler, whose what codes 300 and 301 show and hide the
 * wait dialog.
 */
package com.game.mrr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mrr.gui_helpers.BaseFragment;
import com.game.mrr.gui_helpers.FourStrings;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.StringTriple;
import com.game.mrr.gui_helpers.UserPageData;
import com.game.mrr.gui_helpers.UserPagerAdapter;
import com.game.mrr.gui_helpers.gifts.GiftShopFragment;
import com.game.mrr.gui_helpers.popup.TooltipPopup;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserPage extends BaseGameActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private androidx.viewpager.widget.ViewPager viewPager;
    private UserPageData userInfo;

    private TextView likesView;
    private Button setLikeButton;
    private Button setGiftButton;
    private UserPagerAdapter pagerAdapter;

    private Handler handler;
    private TooltipPopup tooltip;

    /**
     * Position the next added tab gets; it also serves as the key into tabClasses.
     */
    private int tabCount = 0;
    /**
     * Maps tab position to fragment class; UserPagerAdapter reads it, so it must be complete
     * before the adapter is created.
     */
    private HashMap<Integer, Class<?>> tabClasses;

    private void addTabs() {
        addTab("основная информация", R.drawable.maininfo, RankFragment.class);
        addTab("полученные достижения", R.drawable.ach_complite, AchievementFragment.class);



        // The progress tab is added only on the player's own profile, so the gifts tab is at
        // position 3 there and at position 2 on anyone else's.
        if (userInfo.name.equals(PlayerState.getPlayerName()))
            addTab("прогресс достижений", R.drawable.ach_progress, TargetFragment.class);

        addTab("подарки", R.drawable.gift_icon, GiftFragment.class);
    }

    private void addTab(String description, int res, Class classType) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setIcon(res);
        // The tag holds the description that onTabSelected shows as a tooltip.
        tab.setTag(description);
        tabLayout.addTab(tab, tabCount);
        tabClasses.put(tabCount, classType);
        tabCount += 1;
    }

    private List<StringTriple> parseAchievements(String achievement) {
        List<StringTriple> retVal = new ArrayList<>();
        // Entries are split on '#' and fields on '@'; the -1 limit keeps trailing empty fields, so
        // "a@b@" still yields three fields with the third empty. An entry with fewer than three
        // fields throws ArrayIndexOutOfBoundsException, and empty entries from doubled '#' are
        // skipped.
        String[] entries = achievement.split("\\#");

        for (String entry : entries) {
            if (!entry.isEmpty()) {
                String[] arr = entry.split("@", -1);
                StringTriple achievementItem = new StringTriple();
                achievementItem.first = arr[0];
                achievementItem.second = arr[1];
                achievementItem.third = arr[2];
                retVal.add(achievementItem);
            }
        }
        return retVal;
    }

    private List<FourStrings> parseGifts(String data) {
        List<FourStrings> retVal = new ArrayList<>();
        String[] entries = data.split("\\#");

        for (String entry : entries) {
            if (!entry.isEmpty()) {
                String[] arr = entry.split("@", -1);
                FourStrings giftData = new FourStrings();
                // A first field of "-1" is stored as "0"; for example, "-1@a@b@c" gives first "0",
                // then "a", "b", "c".
                giftData.first = arr[0].equals("-1") ? "0" : arr[0];
                giftData.second = arr[1];
                giftData.third = arr[2];
                giftData.fourth = arr[3];
                retVal.add(giftData);
            }
        }
        return retVal;
    }

    private List<String> parseRanks(String data) {

        // Trailing empty strings are dropped by split, and Arrays.asList returns a fixed-size list
        // backed by the array.
        String[] entries = data.split("#");
        return Arrays.asList(entries);
    }

    private UserPageData parseUserInfo(String message) {

        // Only the part after the first '/' is used, split on '|'; a message with no '/' throws.
        String[] userInfo = message.split("\\/");
        userInfo = userInfo[1].split("\\|");

        UserPageData userPageData;
        // Fields 0, 1, 2, 4, 5 and 7 go to the constructor in that order, and field 8 "_" becomes
        // the fixed no-team label. Boolean.parseBoolean yields true only for "true", ignoring
        // case. For example, "getuserinfo/Bob|true|5|r1#r2|10|3|a@b@c|7|_" gives name Bob, premium
        // on, and ranks [r1, r2].
        userPageData = new UserPageData(userInfo[0], Boolean.parseBoolean(userInfo[1]),
                Integer.parseInt(userInfo[2]), Integer.parseInt(userInfo[4]),
                Integer.parseInt(userInfo[5]), Integer.parseInt(userInfo[7]),
                userInfo[8].equals("_") ? "не в команде" : userInfo[8]);

        // Empty rank or achievement fields leave whatever default UserPageData holds.
        if (!userInfo[3].isEmpty())
            userPageData.ranks = parseRanks(userInfo[3]);

        if (!userInfo[6].isEmpty())
            userPageData.achievements = parseAchievements(userInfo[6]);

        // Field 9 is optional; the length check avoids an index error when the message stops after
        // field 8.
        if (userInfo.length > 9 && !userInfo[9].equals("_"))
            userPageData.gifts = parseGifts(userInfo[9]);
        return userPageData;
    }

    @Override
    protected void onConnectionClosed(String message) {
        // The tooltip popup is dismissed before finish so it does not remain on screen after the
        // activity closes.
        tooltip.dismiss();
        finish();
    }

    @Override
    protected void onServerCommand(String cmd, String[] args, String data) {
        try {
            if (cmd.equals("like")) {
                // args[1] carries the status; on success args[2] is the new like count and args[3]
                // the likes left, and the early return keeps the fragment from seeing it. On
                // failure the command falls through to the fragment.
                if (!args[1].equals("not possible")) {
                    likesView.setText(args[2]);
                    showTooltip(likesView, "Вы поставили \"ЗАЧЕТ\". Доступно зачетов:" + args[3]);
                    return;
                } else
                    showTooltip(likesView, "Вы не можете поставить \"ЗАЧЕТ\"");
            } else if (cmd.equals("getGiftIDS")) {
                // Closes the wait dialog opened by the gift button.
                hideWaitDialog();
                // The shop opens unless args[1] is "not possible" with no further args; an error
                // while building it closes the fragment instead.
                if (!args[1].equals("not possible") || args.length > 2) {
                    try {
                        GiftShopFragment giftShopFragment = new GiftShopFragment();
                        giftShopFragment.setRecipient(userInfo.name);
                        giftShopFragment.parseGifts(args);
                        showFragment(giftShopFragment);
                    } catch (Exception error) {
                        error.printStackTrace();
                        closeFragment();
                    }
                    return;
                }
            } else if (cmd.equals("buyGift")) {
                if (!args[1].equals("True")) {
                    GameNotifier.showToast(appContext, "Подарок не отправлен. Недостаточно средств.", 1500);
                } else {
                    GameNotifier.showToast(appContext, "Подарок отправлен", 1500);
                    // Asks again for this profile so the reply to getuserinfo brings the new gift
                    // into the pages.
                    BroadcastSender.sendSessionBroadcast(appContext, "getuserinfo/" + userInfo.name);
                }
            } else if (cmd.equals("getuserinfo")) {
                // Reparses the whole data string, which must again contain '/', and hands the
                // result to the selected fragment.
                if (args.length > 1) {
                    userInfo = parseUserInfo(data);
                    ((BaseFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition())).setInfo(userInfo);
                }
            } else if (cmd.equals("newGift")) {
                GameNotifier.removeRepeatedWindow("KEY_NEWGIFT");
                // A new gift triggers the same profile refresh as a successful purchase.
                BroadcastSender.sendSessionBroadcast(appContext, "getuserinfo/" + userInfo.name);
            }
            ((BaseFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition())).loadData(cmd, args, data);
        }
        catch (Exception error){
            // Any parse or index error is only logged, and the wait dialog is hidden so the screen
            // is not left blocked.
            error.printStackTrace();
            hideWaitDialog();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        ((BaseFragment) pagerAdapter.getItem(tab.getPosition())).setHandler(null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(tab.getPosition());

        tooltip.setText((String) tab.getTag());
        tooltip.showOnView(tabLayout);
        fragment.setHandler(handler);
        // The info is set before refresh so the fragment redraws from the current profile.
        fragment.setInfo(userInfo);
        fragment.refresh();
        AppLog.logInfo("USERPAGE", String.format("SELECTED ID:%s NAME:%s", tab.getPosition(), tab.getText()));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_page);

        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.CENTER);

        Bundle extras = getIntent().getExtras();

        tooltip = new TooltipPopup(appContext);
        tabClasses = new HashMap<>();
        // The activity finishes when the user touches outside its window.
        setFinishOnTouchOutside(true);
        // 300 shows the wait dialog, 301 hides it
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any other what value is ignored.
                switch (msg.what) {
                    case 300:
                        showWaitDialog("Загрузка...");
                        break;
                    case 301:
                        hideWaitDialog();
                        break;
                }
            }
        };
        String userInfo = extras.getString("userinfo");
        try {
            // Parsing comes first because addTabs and the views below read this.userInfo.
            this.userInfo = parseUserInfo(userInfo);

            tabLayout = findViewById(R.id.userpage_tabs);
            viewPager = findViewById(R.id.userpage_pager);

            // Fills tabClasses, which the adapter built further down depends on.
            addTabs();

            TextView userName = findViewById(R.id.userpage_name);
            userName.setText(this.userInfo.name);

            ImageView premiumIcon = findViewById(R.id.userpage_premium);

            premiumIcon.setVisibility(this.userInfo.premium ? View.VISIBLE:View.INVISIBLE);

            premiumIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTooltip(v, "премиум аккаунт");
                }
            });

            setLikeButton = findViewById(R.id.set_like);
            setGiftButton = findViewById(R.id.set_gift);

            // Like and gift buttons appear only on another player's profile.
            if (!this.userInfo.name.equals(PlayerState.getPlayerName())) {
                setLikeButton.setVisibility(View.VISIBLE);
                setLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends "like/<name>"; the reply is handled in the "like" branch of
                        // onServerCommand.
                        BroadcastSender.sendSessionBroadcast(appContext, String.format("like/%s", UserPage.this.userInfo.name));

                    }
                });

                setGiftButton.setVisibility(View.VISIBLE);
                setGiftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays up until the getGiftIDS reply hides it.
                        showWaitDialog("Загрузка магазина подарков");
                        BroadcastSender.sendSessionBroadcast(appContext, "getGiftIDS");
                    }
                });
            } else {
                setLikeButton.setVisibility(View.GONE);
                setGiftButton.setVisibility(View.GONE);
            }

            likesView = findViewById(R.id.userpage_likes);

            likesView.setText(String.valueOf(this.userInfo.likes));
            likesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTooltip(v, "зачеты");
                }
            });
            pagerAdapter = new UserPagerAdapter(getSupportFragmentManager(), tabClasses, UserPage.this.userInfo);
            viewPager.setAdapter(pagerAdapter);
            // The listener is attached last because onTabSelected uses pagerAdapter, handler and
            // tooltip, all of which must exist by then.
            tabLayout.setOnTabSelectedListener(this);

        } catch (Exception ex) {
            // Any failure while building the screen is logged and the activity closes instead of
            // showing a partial page.
            AppLog.logError(this.getClass().getSimpleName(), "USERPAGE_LOAD", ex);
            ex.printStackTrace();
            this.finish();
        }

    }
}
