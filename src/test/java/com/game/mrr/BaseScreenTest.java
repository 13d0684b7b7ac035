/*
 * Drives the logged-in base screen through Device and the local GameServer. Each test logs the
 * player in, pushes server lines or taps buttons, then waits until the screen, PlayerState,
 * EnergyBar or GamePrefs show the expected result. Pushes are handled on other threads, so checks
 * go through device.waitFor instead of asserting at once. The process and its statics outlive a
 * single test, so Device.close ends each session, and loggedIn empties the static food bag before
 * logging in.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.gui_helpers.ChatDialog;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.util.connections.SocketClient;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {
    /**
     * The player's login name: server pushes are addressed to it, and several screens are expected
     * to show it.
     */
    private static final String NAME = "Рыбак";
    private final Device device = new Device();
    private baza base;

    @After
    public void close() {
        device.close();
    }

    private void loggedIn() {
        EnergyBar.setFoods(new java.util.ArrayList<>()); // the food bag of a fresh process
        // Blocks until the base screen is up and the player's money has arrived, so every test
        // starts from loaded state.
        base = (baza) device.atBase(NAME, "1234");
    }

    @Test
    public void clockTicksFromTheServersTimeAndNightFallsAt22() {
        loggedIn();
        TextView time = base.findViewById(R.id.Timefield), day = base.findViewById(R.id.dayname);
        // The clock is expected to run on from the pushed time: 21:59 on day 7 becomes 22:00
        // Sunday a minute later, and 22:00 switches both backgrounds to their night images.
        device.server.push(NAME, "gettime/21/59/7");
        device.waitFor(() -> (time.getText() + " " + day.getText()).equals("22:00 Воскресенье"));
        assertEquals(R.drawable.baza_fon_n, resId(((ImageView) base.findViewById(R.id.baza_fon_image)).getDrawable()));
        assertEquals(R.drawable.baza_t_n, resId(base.findViewById(R.id.baza_tile_fon).getBackground()));
        // 4:59 on day 1 ticks to 05:00 Monday, which must bring both day images back.
        device.server.push(NAME, "gettime/4/59/1");
        device.waitFor(() -> (time.getText() + " " + day.getText()).equals("05:00 Понедельник"));
        assertEquals(R.drawable.baza_fon, resId(((ImageView) base.findViewById(R.id.baza_fon_image)).getDrawable()));
        assertEquals(R.drawable.baza_f, resId(base.findViewById(R.id.baza_tile_fon).getBackground()));
    }

    @Test
    public void aWaitDialogShownAtOnceIsNotClosedByTheTimeoutOfTheOneBefore() {
        loggedIn();
        base.showWaitDialog("Покупка");
        base.showWaitDialogNow("Загрузка..");
        // Moves the main thread's clock 11 seconds on; afterwards the later dialog must still be
        // showing and the connection still open.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(Device.dialog().contains("Загрузка.."));
        assertTrue(SocketClient.isOnline());
    }

    @Test
    public void premiumBadgeShowsOnlyOnOk() {
        loggedIn();
        ImageView badge = base.findViewById(R.id.premium_label);
        device.server.push(NAME, "checkpremium/no");
        // The achievement toast works as a marker: once it shows, the earlier "checkpremium/no"
        // has been handled as well, if pushes are handled in order, so the null badge check does
        // not race it.
        device.server.push(NAME, "achPRGS/1/Первый улов/0/1");
        device.waitFor(() -> Device.toast().contains("0/1"));
        assertNull(badge.getDrawable());
        device.server.push(NAME, "checkpremium/ok");
        device.waitFor(() -> badge.getDrawable() != null);
        assertEquals(R.drawable.premiun_label, resId(badge.getDrawable()));
    }

    @Test
    public void foodShopSellsEachFoodUntilTheBagIsFullOrTheMoneyIsShort() {
        loggedIn();
        device.tap("Продукты");
        Dialog shop = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.eatshop_cheez, R.id.eatshop_hleb, R.id.eatshop_kolbasa, R.id.eatshop_konserv};
        String[] what = {"головку сыра", "ломтик хлеба", "полкило колбаски", "баночку консервов"};
        // Money left after each purchase, starting from 1000: cheese costs 17, bread 10, sausage
        // 70 and canned food 25, so 1000 - 17 = 983, then 983 - 10 = 973, and so on.
        int[] money = {983, 973, 903, 878};
        for (int i = 0; i < 4; i++) {
            shop.findViewById(ids[i]).performClick();
            String toast = "Вы купили " + what[i];
            int left = money[i];
            device.waitFor(() -> Device.toast().equals(toast) && PlayerState.getMoney() == left);
        }
        // Each food is stored as name#value, and all four items bought above must be in the bag.
        assertTrue(EnergyBar.getFoods().containsAll(List.of("Сыр#60", "Хлеб#35", "Колбаса#80", "Консервы#70")));
        // Four items are already in the bag, so six more bread purchases fill it to 10, each
        // taking 10 from the money.
        while (EnergyBar.getFoodCount() < 10) {
            int left = PlayerState.getMoney() - 10;
            shop.findViewById(R.id.eatshop_hleb).performClick();
            device.waitFor(() -> PlayerState.getMoney() == left);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // With ten items, a further purchase must be refused with the bag-full toast.
        shop.findViewById(R.id.eatshop_cheez).performClick();
        device.waitFor(() -> Device.toast().equals("Да некуда уже!"));
        // A jupdate push sets the money to 10, which is below the price of cheese, so the next
        // click must fail for lack of money and the bag stays at 10.
        device.server.push(NAME, "jupdate/plname|" + NAME + "/money|10");
        device.waitFor(() -> PlayerState.getMoney() == 10);
        shop.findViewById(R.id.eatshop_cheez).performClick();
        device.waitFor(() -> Device.toast().equals("Нехватает денег!"));
        assertEquals(10, EnergyBar.getFoodCount());
    }

    @Test
    public void bankTopsTheMoneyUpTo1000AndClearsMyRecords() {
        loggedIn();
        // Writes a fish record directly through FishDatabase, so the bank's clearing of records
        // can be seen.
        FishDatabase db = new FishDatabase(base);
        db.updateFishRecord("плотва", "Червь", "Озеро Тихое", 300);
        assertEquals(1, db.getAllFishRecords().size());
        device.tap("Продукты");
        // One bread purchase takes the money from 1000 to 990, so that the top-up back to 1000 can
        // be seen.
        ShadowDialog.getLatestDialog().findViewById(R.id.eatshop_hleb).performClick();
        device.waitFor(() -> PlayerState.getMoney() == 990);
        device.tap("Банк");
        AlertDialog bank = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Device.describe(bank.getWindow().getDecorView()).contains("до 1000 игровых рублей"));
        bank.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> PlayerState.getMoney() == 1000);
        assertTrue(db.getAllFishRecords().isEmpty());
    }

    @Test
    public void menuOpensTheMapBagChatPlayerPageAndForum() {
        loggedIn();
        // The forum item leaves the game: Device.settle records its VIEW intent, which has no
        // component, in outside instead of opening a screen.
        menu("ФОРУМ");
        device.settle();
        assertEquals(Intent.ACTION_VIEW, device.outside.get(0).getAction());
        menu("КАРТА");
        assertTrue(device.settle() instanceof Map);
        back();
        menu("РЮКЗАК");
        assertTrue(device.settle() instanceof BagMain);
        back();
        menu("ЧАТ");
        Dialog chat = ShadowDialog.getLatestDialog();
        assertTrue(chat instanceof ChatDialog && chat.isShowing());
        // Dismissed so that the next menu tap finds the menu and not a text inside the chat
        // dialog, which Device.tap would search first while it shows.
        chat.dismiss();
        menu("ПРОФИЛЬ");
        device.waitFor(() -> device.current instanceof UserPage);
        assertTrue(Device.describe(device.current).contains(NAME));
        back();
    }

    @Test
    public void settingsTakeEffectWhenTheScreenIsLeft() {
        loggedIn();
        // Counts the click sounds played so far; tapping a button is expected to add exactly one
        // while effects are on.
        int played = sounds().size();
        device.tap("Настройки");
        assertEquals(played + 1, sounds().size());
        ListView list = ((PreferenceActivity) device.settle()).getListView();
        assertEquals(9, list.getAdapter().getCount());
        // Clicks each of the nine preference rows once; the list asserted below is the state that
        // results.
        for (int i = 0; i < 9; i++) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The new values are checked only after leaving the settings screen, which is when the
        // test expects them to apply.
        back();
        assertEquals("[true, false, true, false, true, false, false, false, true]", Arrays.asList(GamePrefs.chatEnterSends,
                GamePrefs.effectsEnabled, GamePrefs.vibroEnabled, GamePrefs.runStringEnabled, GamePrefs.backlightEnabled,
                GamePrefs.ehoAnimate, GamePrefs.circleAnimation, GamePrefs.musicEnabled, GamePrefs.smoothEnabled).toString());
        // effectsEnabled is now false, so this tap must add no click sound; backlightEnabled is
        // true, so the newspaper window must keep the screen on.
        device.tap("Газета");
        assertEquals(played + 1, sounds().size());
        assertTrue((device.settle().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aboutShowsTheVersionAndMailsTheLog() {
        loggedIn();
        menu("ОБ ИГРЕ");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(Device.describe(about.getWindow().getDecorView()).contains("V 1.0"));
        // The log button must hand a chooser intent to outside. It wraps a message/rfc822 mail
        // whose stream is the player's non-empty log file in the app's Logs directory.
        about.findViewById(R.id.log_button).performClick();
        device.waitFor(() -> !device.outside.isEmpty());
        Intent mail = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(base.getExternalFilesDir("Logs"), "MrrLogCat-" + NAME + ".txt"), log);
        assertTrue(log.length() > 0);
    }

    @Test
    public void backAsksAndOnlyYesLeavesTheGame() {
        loggedIn();
        // Back must ask before leaving. No keeps the same base instance and the connection; Yes
        // returns to Auth with a farewell toast and goes offline.
        AlertDialog ask = pressBack();
        assertTrue(Device.describe(ask.getWindow().getDecorView()).contains("Вы действительно хотите выйти из игры?"));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Two seconds on the main thread's clock give any delayed exit time to run before the
        // checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(base, device.settle());
        assertTrue(SocketClient.isOnline());
        pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> device.current instanceof Auth && Device.toast().equals("Пока, " + NAME + ", приходите еще."));
        assertFalse(SocketClient.isOnline());
    }

    @Test
    public void shopSaleNewspaperAndRealShopButtonsOpenTheirScreens() {
        loggedIn();
        // Each row pairs a button text with the screen class it must open; back must return to the
        // same base instance every time.
        Object[][] buttons = {{"Магазин снастей", FishShop.class}, {"Продать улов", FishSale.class},
                {"Газета", NewsPaperMain.class}, {"Премиум магазин", RealShop.class}};
        for (Object[] b : buttons) {
            device.tap((String) b[0]);
            assertEquals(b[1], device.settle().getClass());
            back();
            assertSame(base, device.current);
        }
    }

    @Test
    public void pushShowsASystemNotificationOnlyWithANotificationPart() {
        // Runs without logging in: the messaging service is created directly and fed
        // RemoteMessages built from a Bundle of gcm.n keys.
        FireBaseNotificaton service = Robolectric.setupService(FireBaseNotificaton.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Bundle push = new Bundle();
        push.putString("gcm.n.title", "Турнир");
        push.putString("gcm.n.body", "Сегодня в 10:00");
        service.onMessageReceived(new RemoteMessage(push));
        // With only a title and a body, the service must post nothing under tag GameMessage, id 0.
        assertNull(shadowOf(manager).getNotification("GameMessage", 0));
        // Adding the gcm.n.e flag set to "1" to the same bundle must produce the notification
        // carrying that title and text.
        push.putString("gcm.n.e", "1");
        service.onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(manager).getNotification("GameMessage", 0);
        assertEquals("Турнир", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Сегодня в 10:00", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Robolectric records which resource id a drawable was loaded from, which lets the tests tell
     * day images from night images.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads, through reflection on private fields, the played-sounds list of Robolectric's
     * SoundPool shadow behind the base screen's click sound; its size counts the clicks.
     */
    private List<?> sounds() {
        SoundPool pool = ReflectionHelpers.getField(base.soundManager.clickSound, "soundPool");
        return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
    }

    /**
     * Opens the base screen's menu and then taps the item, which Device.tap finds in the menu
     * popup first.
     */
    private void menu(String item) {
        device.tap("Меню");
        device.tap(item);
    }

    private void back() {
        // Presses back on whatever screen is current, then settles so that Device returns to the
        // screen below.
        device.current.onBackPressed();
        device.settle();
    }

    private AlertDialog pressBack() {
        // Sends a key down and a key up, as a real Back press does; the question dialog is then
        // the latest dialog.
        base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
