/*
 * Runs the map and fishing screens from start to finish through Device, which runs the game's
 * activities against a scripted server. The PhoneScreen shadows record what the canvas draws into
 * texts and frame. Helpers turn phone coordinates into MotionEvents on the fishing view, buy
 * tackle in the shop and walk from the base through the map to the lake. Each test then pushes
 * server messages and waits on sent messages, dialogs or drawn text before checking player state.
 * Each test instance has its own Device, closed after the test.
 */
package com.game.mrr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.callbacks.Player;
import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.sound.SoundManager;
import com.game.mrr.util.FishLossScheduler;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.util.GameTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

/** Map and fishing screen; touches go to the fishing view as a 360×640 phone delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {PhoneScreen.Surface.class, PhoneScreen.Paper.class})
public class FishingTest {
    // Caption the fishing view draws while no echo sounder is owned; once one is bought, a depth
    // readout such as "50 см." takes its place.
    private static final String NO_ECHO = "У ВАС НЕТ ЭХОЛОТА";
    private final Device device = new Device();
    // Set by atLake; drag, reel, holdReel and release all dispatch to it, so they need atLake to
    // have run first.
    private View water;

    @After
    public void close() {
        device.close();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Sets the down time held ms before now, so the view measures the press as lasting held ms;
    // release, for example, reports an UP 300 ms into the press.
    private static void touch(View v, int action, float x, float y, long held) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t - held, t, action, x, y, 0));
    }

    // Down, then up 50 ms later on the same point: a short press the view treats as a tap.
    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(v, MotionEvent.ACTION_UP, x, y, 50);
    }

    // The view reads the movement from the start to the end point as aiming the crosshair.
    private void drag(float x, float y, float toX, float toY) {
        touch(water, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(water, MotionEvent.ACTION_MOVE, toX, toY, 100);
        touch(water, MotionEvent.ACTION_UP, toX, toY, 300);
    }

    private void reel() { // a short tap on the reel button (bottom right)
        tap(water, 307, 570);
    }

    // Sends only the DOWN, so the reel button stays pressed until release sends the matching UP.
    private void holdReel() {
        touch(water, MotionEvent.ACTION_DOWN, 307, 570, 0);
    }

    private void release() {
        touch(water, MotionEvent.ACTION_UP, 307, 570, 300);
    }

    private void aimAtBank() { // the crosshair to the near right corner, water cell 23/11
        drag(0, 145, 359, 501);
    }

    private void aimFar() { // the crosshair to the farthest water row
        drag(180, 501, 180, 145);
    }

    // Counts outgoing messages that start with prefix; for example, every cast poll adds one to
    // sent("genfish/").
    private static long sent(String prefix) {
        return Device.sent().stream().filter(m -> m.startsWith(prefix)).count();
    }

    // Searches every dialog shown so far, not only the latest, so a message dialog still counts
    // after it has closed.
    private static boolean shown(String text) {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> Device.describe(d.getWindow().getDecorView()).contains(text));
    }

    // Returns null unless the latest dialog is showing and has viewId, so waitFor can poll for one
    // particular layout.
    private static Dialog dialog(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(viewId) != null ? d : null;
    }

    // Waits through device.waitFor until ms of wall-clock time have passed.
    private void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        device.waitFor(() -> System.currentTimeMillis() > end);
    }

    // Clears the recorded texts first, so only what is drawn during the 500 ms pause counts.
    private boolean roundOver() { // the echo line is drawn only while a round runs
        PhoneScreen.texts.clear();
        pause(500);
        return !PhoneScreen.texts.contains(NO_ECHO);
    }

    // Clears what PhoneScreen recorded on earlier screens, so later waits on frame see only
    // drawing done after this login.
    private baza base() {
        PhoneScreen.texts.clear();
        PhoneScreen.frame = "";
        return (baza) device.atBase("Рыбак", "1234");
    }

    // Picks a category row, waits until the list holds exactly items entries, buys entry item, and
    // waits for the money to fall as proof of the purchase; for example, buy(base, R.id.BaitRow,
    // 1, 3) buys the second of three baits.
    private void buy(baza base, int row, int item, int items) {
        base.ToFishShop(Device.find(base.getWindow().getDecorView(), "Магазин снастей"));
        FishShop shop = (FishShop) device.waitFor(() -> device.current instanceof FishShop);
        shop.CategoryChange(shop.findViewById(row));
        ListView list = shop.findViewById(R.id.testlist);
        device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == items);
        list.performItemClick(null, item, item);
        int money = PlayerState.getMoney();
        shop.Buy(null);
        device.waitFor(() -> PlayerState.getMoney() < money);
        shop.finish();
        device.waitFor(() -> device.current == base);
    }

    // Two children under maprelative mean the map is loaded; child 0 is the lake.
    private Map map(baza base) {
        device.tap("Меню");
        device.tap("КАРТА");
        return (Map) device.waitFor(() -> device.current instanceof Map
                && ((ViewGroup) device.current.findViewById(R.id.maprelative)).getChildCount() == 2);
    }

    // The first tap only names the lake and the second one travels; settle lets the first tap be
    // handled before the second arrives. Waiting for a drawn frame makes sure water is ready for
    // touches.
    private Location atLake(baza base) {
        View lake = ((ViewGroup) map(base).findViewById(R.id.maprelative)).getChildAt(0);
        tap(lake, 10, 10);
        device.settle();
        tap(lake, 10, 10);
        Location location = (Location) device.waitFor(() -> device.current instanceof Location);
        water = location.findViewById(R.id.locationcanvas_);
        device.waitFor(() -> PhoneScreen.frame.length() > 0);
        return location;
    }

    private static SoundManager sounds(Activity a) {
        return ((GameApplication) a.getApplication()).getSoundManager();
    }

    @Test
    public void mapShowsANameOnTheFirstTapAndTravelsOnTheSecond() {
        Map map = map(base());
        // Leaving and coming back must rebuild the map: the loading dialog has to go away and both
        // children must be there.
        device.homeAndBack();
        device.waitFor(() -> !Device.dialog().contains("Загрузка карты"));
        assertEquals(2, ((ViewGroup) map.findViewById(R.id.maprelative)).getChildCount());
        View lake = ((ViewGroup) map.findViewById(R.id.maprelative)).getChildAt(0);
        tap(lake, 10, 10);
        device.settle();
        assertEquals("Озеро Тихое", ((TextView) map.findViewById(R.id.map_name)).getText().toString());
        // The first tap sends no go/ request.
        assertEquals(0, sent("go/"));
        // With silent set, the server does not answer go/, so the pushed refusal is the only reply
        // and the player stays on the map.
        device.server.silent = true;
        tap(lake, 10, 10);
        device.waitFor(() -> Device.sent().contains("go/1/Озеро Тихое"));
        device.server.push("Рыбак", "go/Туда дороги нет");
        device.waitFor(() -> Device.toast().equals("Туда дороги нет"));
        device.server.silent = false;
        tap(lake, 10, 10);
        // Arrival draws a bitmap at (0,490), and the clock text from GameTime.getDisplay()[1] is
        // drawn on the screen.
        device.waitFor(() -> device.current instanceof Location && PhoneScreen.frame.contains("Bitmap at (0,490)"));
        assertTrue(PhoneScreen.texts.contains(GameTime.getDisplay()[1]));
    }

    @Test
    public void castOnWaterIsPolledUntilABiteAndTheHeldReelLandsAFishToKeepOrRelease() {
        baza base = base();
        buy(base, R.id.OtherRow, 0, 1); // an echo sounder
        Location lake = atLake(base);
        drag(359, 501, 0, 145); // onto the bank: the cast does nothing
        reel();
        aimAtBank();
        long cast = System.currentTimeMillis();
        reel();
        holdReel();
        device.waitFor(() -> sent("genfish/") == 1);
        // The first genfish poll goes out no sooner than 3.4 s after the cast.
        assertTrue(System.currentTimeMillis() - cast >= 3400);
        // The fields are depth, then the water cell: depth 10 before any change, and cell 23/11
        // from aimAtBank.
        assertEquals("genfish/10/23/11", Device.sent().stream().filter(m -> m.startsWith("genfish/")).findFirst().get());
        // With the reel held, the save dialog appears after exactly two polls.
        device.waitFor(() -> dialog(R.id.fishsave_button) != null, 60);
        assertEquals(2, sent("genfish/"));
        assertTrue(PhoneScreen.texts.contains("50 см.") && !PhoneScreen.texts.contains(NO_ECHO));
        Dialog fish = dialog(R.id.fishsave_button);
        device.waitFor(() -> PlayerState.getSavedItems()[0] != null);
        // The first saved slot holds "<name>.<grams>".
        String[] kept = PlayerState.getSavedItems()[0].split("\\.");
        int grams = Integer.parseInt(kept[1]);
        assertEquals(kept[0].toUpperCase(), text(fish, R.id.fishsave_text2));
        // Over 1000 g the weight is shown in kilograms as a float, so 1500 becomes "1.5 кг.";
        // otherwise it is shown in grams, such as "800 гр.".
        assertEquals(grams > 1000 ? grams / 1000f + " кг." : grams + " гр.", text(fish, R.id.fishsave_text2_1));
        assertEquals(new FishDatabase(lake).getFishDescription(kept[0])[0], text(fish, R.id.fishsave_text3));
        assertEquals(200, ((BitmapDrawable) ((ImageView) fish.findViewById(R.id.fishsaveimage)).getDrawable()).getBitmap().getWidth());
        assertTrue(text(fish, R.id.savefishpoints).matches("\\d+") && text(fish, R.id.savefish_setoff).matches("Зачет|Незачет"));
        // The catch record is name, grams, bait "Червь", lake, "1".
        assertArrayEquals(new String[]{kept[0], kept[1], "Червь", "Озеро Тихое", "1"}, new FishDatabase(lake).getAllFishRecords().get(0));
        assertTrue(sounds(lake).katushkaMusic.isPlaying());
        fish.findViewById(R.id.fishsave_button).performClick();
        assertFalse(fish.isShowing());

        // Ends the first round's held press before casting again.
        release();
        aimAtBank();
        reel();
        holdReel();
        // Waits for a dialog with the release button other than the first catch's.
        device.waitFor(() -> dialog(R.id.fishfree_button) != null && dialog(R.id.fishfree_button) != fish, 60);
        device.waitFor(() -> PlayerState.getSavedItems()[1] != null);
        String second = PlayerState.getSavedItems()[1];
        dialog(R.id.fishfree_button).findViewById(R.id.fishfree_button).performClick();
        // Releasing clears the second saved slot and sends fishfree/ with that slot's value.
        device.waitFor(() -> Device.toast().equals("Рыба отпущена") && PlayerState.getSavedItems()[1] == null);
        assertEquals(1, sent("fishfree/"));
        assertTrue(Device.sent().contains("fishfree/" + second));
        device.server.push("Рыбак", "savefish/карась.1500/9"); // a reply without the pass mark
        device.waitFor(() -> dialog(R.id.fishsave_button) != null && text(dialog(R.id.fishsave_button), R.id.fishsave_text2).equals("КАРАСЬ"));
        assertEquals("1.5 кг.", text(dialog(R.id.fishsave_button), R.id.fishsave_text2_1));
        // Without the pass mark, the points field stays empty.
        assertEquals("", text(dialog(R.id.fishsave_button), R.id.savefishpoints));
        dialog(R.id.fishsave_button).findViewById(R.id.fishsave_button).performClick();

        // Back asks for confirmation; the positive button returns to the base, stops the reel
        // sound and sends "return".
        lake.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.waitFor(() -> device.current instanceof baza && !sounds(lake).katushkaMusic.isPlaying());
        assertTrue(Device.sent().contains("return"));
    }

    @Test
    public void reelingTooLongBreaksTheRodAndAPullAboveTheLinesRatingSnapsIt() {
        atLake(base());
        aimFar();
        reel();
        holdReel();
        // Holding too long ends with dropfish/4 and the rod's condition set to 750.
        device.waitFor(() -> Device.sent().contains("dropfish/4"), 60);
        device.waitFor(() -> PlayerState.getCollectSpin().rod.condition == 750);
        assertTrue(shown("Сломалась удочка!"));
        release();
        PlayerState.getCollectSpin().line.weight = 0; // a line rated below any pull of the starting tackle
        aimFar();
        reel();
        holdReel();
        // The line snaps with dropfish/2, and the line length drops to 90.
        device.waitFor(() -> Device.sent().contains("dropfish/2"), 60);
        device.waitFor(() -> PlayerState.getCollectSpin().line.length == 90);
        assertTrue(shown("Порвалась леска!"));
        assertEquals(0, sent("savefish"));
    }

    @Test
    public void aMissedTakeAsksForAnUpdateAndATapRetrievesTheFloat() {
        atLake(base());
        aimAtBank();
        reel();
        // Without a held reel, polling goes on: two genfish polls within 10 s.
        device.waitFor(() -> sent("genfish/") == 2, 10);
        long updates = sent("jupdate");
        // A missed take makes the game send a jupdate request.
        device.waitFor(() -> sent("jupdate") > updates, 60);
        assertTrue(PhoneScreen.texts.contains(NO_ECHO));
        // The round is still running after the miss; only the tap below retrieves the float and
        // ends it.
        assertFalse(roundOver());
        reel();
        assertTrue(roundOver());
        assertEquals(0, sent("savefish") + sent("dropfish"));
    }

    @Test
    public void aHookedFishCanSlipOff() {
        Location lake = atLake(base());
        aimFar();
        reel();
        holdReel();
        Player reelSound = sounds(lake).katushkaMusic;
        // The reel sound starting shows the fish was struck and is being reeled.
        device.waitFor(reelSound::isPlaying, 60); // struck and reeling
        release();
        FishLossScheduler.cancelTimer(); // the hook's roll made again: one that loses the fish
        FishLossScheduler.schedule(PlayerState.getCollectSpin().hook.name, 0, new Random(49));
        // With the fish lost, the round ends and nothing is saved or dropped.
        device.waitFor(() -> shown("Эх, сорвалась."), 10);
        assertTrue(roundOver());
        assertEquals(0, sent("savefish") + sent("dropfish"));
    }

    @Test
    public void theQuickBaitListMountsABaitAndWithoutAHookNeitherBaitNorCastGoes() {
        baza base = base();
        buy(base, R.id.BaitRow, 1, 3);
        Location lake = atLake(base);
        tap(water, 35, 35); // the bait preview
        ListView rows = dialog(R.id.quickbait_list).findViewById(R.id.quickbait_list);
        // Each adapter row is a map holding name and text.
        assertEquals("{name=Опарыш, text=количество: 20шт.}", rows.getAdapter().getItem(0).toString());
        rows.performItemClick(null, 0, 0);
        device.waitFor(() -> "Опарыш".equals(PlayerState.getCollectSpin().bait.name));
        // Mounting the bait sends setbait/ with the row index.
        assertTrue(Device.sent().contains("setbait/0"));

        BroadcastSender.sendSessionBroadcast(lake, "setkru/255"); // the hook taken off in the bag
        device.waitFor(() -> PlayerState.getCollectSpin().hook == null);
        pause(300);
        assertFalse(PhoneScreen.frame.contains("bait_null")); // the preview still shows the bait
        tap(water, 35, 35);
        ((ListView) dialog(R.id.quickbait_list).findViewById(R.id.quickbait_list)).performItemClick(null, 0, 0);
        // Without a hook, the bait is refused with a toast, and no second setbait/ goes out.
        device.waitFor(() -> Device.toast().equals("Крючек не установлен."));
        assertEquals(1, sent("setbait/"));
        reel();
        // A cast without a hook is refused with a message dialog.
        device.waitFor(() -> shown("Удочка-то не собрана"));
    }

    @Test
    public void depthStepsByOneOnTapsAndByFiveWhileHeld() {
        Location lake = atLake(base());
        tap(water, 328, 30); // the menu sprite
        device.tap("ГЛУБИНА");
        Dialog deep = dialog(R.id.deepvalue);
        View up = deep.findViewById(R.id.deepup);
        up.performClick();
        up.performClick();
        deep.findViewById(R.id.deepdown).performClick();
        // Starting from 10, up, up, down gives 11.
        assertEquals("11", text(deep, R.id.deepvalue));
        touch(up, MotionEvent.ACTION_DOWN, 5, 5, 0);
        pause(1000);
        touch(up, MotionEvent.ACTION_UP, 5, 5, 1000);
        View down = deep.findViewById(R.id.deepdown);
        touch(down, MotionEvent.ACTION_DOWN, 5, 5, 0);
        pause(700);
        touch(down, MotionEvent.ACTION_CANCEL, 5, 5, 700); // the system takes the gesture
        device.settle();
        // After the cancel, the value must stop changing: the 500 ms pause shows that no repeat
        // fires once the press is taken away.
        int depth = Integer.parseInt(text(deep, R.id.deepvalue));
        pause(500);
        assertEquals(String.valueOf(depth), text(deep, R.id.deepvalue));
        assertTrue(depth > 16 && depth % 5 == 2);
        deep.cancel();
        aimAtBank();
        reel();
        device.waitFor(() -> sent("genfish/") == 1);
        // The cast uses the current depth, and the value is stored as lastdeep in the AndroidMRR
        // preferences.
        assertTrue(Device.sent().contains("genfish/" + depth + "/23/11"));
        device.waitFor(() -> lake.getSharedPreferences("AndroidMRR", 0).getInt("lastdeep", 0) == depth);
    }

    @Test
    public void theWeatherIconAsksTheServerAndShowsTheReadout() {
        atLake(base());
        tap(water, 40, 100);
        device.waitFor(() -> PhoneScreen.texts.stream().anyMatch(t -> t.matches("давление: \\d+ мм\\.рт\\.ст\\.")));
        assertTrue(PhoneScreen.texts.stream().anyMatch(t -> t.matches("температура: \\d+ С\\.")));
        assertTrue(PhoneScreen.texts.stream().anyMatch(t -> t.startsWith("ветер: ")));
        // Exactly one message starting with "w" goes out, so the readout is asked for once.
        assertEquals(1, sent("w"));
    }

    @Test
    public void theClockBringsNightAndDayAndHungerStopsCasting() {
        // Hunger is preset to 0.2 in the BIONEED preferences before the lake screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("BIONEED", 0).edit().putFloat("HUNGRY", 0.2f).commit();
        SoundManager sounds = sounds(atLake(base()));
        device.server.push("Рыбак", "gettime/23/59/2");
        // The first pushed gettime switches to night music and the second back to day music, each
        // stopping the other.
        device.waitFor(() -> sounds.nightMusic.isPlaying() && !sounds.dayMusic.isPlaying());
        device.server.push("Рыбак", "gettime/4/59/2");
        device.waitFor(() -> sounds.dayMusic.isPlaying() && !sounds.nightMusic.isPlaying());
        device.waitFor(() -> PhoneScreen.texts.contains("Отведать бы чего-нибудь..."));
        // Energy falls below the preset 0.2, and the hunger line is drawn.
        assertTrue(EnergyBar.getEnergy() < 0.2f);
        aimAtBank();
        reel();
        device.waitFor(() -> shown("Есть хочу, ловить не буду"));
    }

    @Test
    public void serverQuestionsAreAnsweredAtOnceOrFromTheInfoBadge() {
        atLake(base());
        // A pw question opens at once; answering with button_1 sends "pa/7/1".
        device.server.push("Рыбак", "pw/1/7/Турнир/Записаться?");
        device.waitFor(() -> dialog(R.id.question_button_1) != null);
        assertEquals("Записаться?", text(dialog(R.id.question_button_1), R.id.question_text_text));
        dialog(R.id.question_button_1).findViewById(R.id.question_button_1).performClick();
        // A dpw item opens nothing: it only draws the info badge, and tapping the badge brings the
        // dialog up.
        device.server.push("Рыбак", "dpw/0/8/Новость/Клёв отличный");
        device.waitFor(() -> PhoneScreen.frame.contains("drawable/info"));
        tap(water, 328, 144); // the info badge
        device.waitFor(() -> dialog(R.id.question_button_12) != null);
        assertEquals("Клёв отличный", text(dialog(R.id.question_button_12), R.id.question_text_text2));
        dialog(R.id.question_button_12).findViewById(R.id.question_button_12).performClick();
        // Its button_12 answers with "dpa/8/0".
        device.waitFor(() -> Device.sent().contains("dpa/8/0"));
        assertTrue(Device.sent().contains("pa/7/1"));
    }

    @Test
    public void chatLinesRunAsTickersAndPrivateMailOpensTheChat() {
        atLake(base());
        device.server.push("Рыбак", "sm/mail/Петя/Привет всем");
        // sm/mail draws "sender:text", sm/text draws just the text, and sm/privatemail adds the
        // private-message prefix and the mail badge.
        device.waitFor(() -> PhoneScreen.texts.contains("Петя:Привет всем"));
        device.server.push("Рыбак", "sm/text/Ветер усиливается");
        device.waitFor(() -> PhoneScreen.texts.contains("Ветер усиливается"));
        device.server.push("Рыбак", "sm/privatemail/Петя/Есть клёв?");
        device.waitFor(() -> PhoneScreen.texts.contains("ЛИЧНОЕ СООБЩЕНИЕ от Петя:Есть клёв?"));
        device.waitFor(() -> PhoneScreen.frame.contains("drawable/mail at (304,64)"));
        tap(water, 328, 88); // the mail badge
        device.settle();
        // Tapping the mail badge opens the chat dialog, which holds both the public and the
        // private lines.
        String chat = Device.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(chat, chat.contains("Привет всем") && chat.contains("Есть клёв?"));
    }
}
