/*
 * Robolectric end-to-end tests of the bag, tackle shop, fish sale and premium shop screens, driven
 * through a Device that logs in, taps labelled controls, waits and settles. Requests go out as
 * session broadcasts, and a receiver registered in loggedIn collects the replies so that ask() can
 * block until one operation's answer arrives. Screens are checked through Device.describe, which
 * renders each visible text as its own line indented by two spaces. Player state is read directly
 * from PlayerState.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.mrr.fishing.EnergyBar;
import com.game.mrr.util.BroadcastSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BagAndShopsTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own device, which
     * close() shuts afterwards.
     */
    private final Device device = new Device();
    /**
     * The receiver fills this with the message extra of every broadcast. ask() clears it before
     * each request so a stale reply cannot end the wait.
     */
    private final List<String> replies = new ArrayList<>();

    @After
    public void close() {
        device.close();
    }

    /**
     * Must run before ask(), because it registers the receiver that fills replies. It returns the
     * base screen reached after logging in as the given player.
     */
    private baza loggedIn() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra(BroadcastSender.messageKey));
            }
        }, new IntentFilter(BroadcastSender.messageKey));
        return (baza) device.atBase("Рыбак", "1234");
    }

    /** Sends a request through the client as a screen would and waits for its reply. */
    private String ask(String message) {
        // The operation prefix, for example "genfish/" for "genfish/300/5/5". Replies are matched
        // on it, so both "genfish/nofish" and any other genfish answer count, and only the first
        // match is returned.
        String op = message.split("/")[0] + "/";
        replies.clear();
        BroadcastSender.sendSessionBroadcast(RuntimeEnvironment.getApplication(), message);
        device.waitFor(() -> replies.stream().anyMatch(r -> r.startsWith(op)));
        return replies.stream().filter(r -> r.startsWith(op)).findFirst().get();
    }

    /** Lands fish at the lake the way the fishing screen does, until the keepnet holds n. */
    private void catchFish(int n) {
        // Goes to the lake first. Each round then asks for a fish, stores it unless the answer is
        // "genfish/nofish", and sends jupdate before the pSadok count is read again.
        ask("go/1/Озеро Тихое");
        while (PlayerState.countNonNull(PlayerState.getSavedItems()) < n) {
            if (!ask("genfish/300/5/5").equals("genfish/nofish")) ask("savefish");
            ask("jupdate");
        }
    }

    /** Opens the bag from the base menu on the given tab (0-3) and returns that pocket. */
    private Activity pocket(int tab) {
        device.tap("Меню");
        device.tap("РЮКЗАК");
        // Also waits for the first tab's activity, because the tab widget is clicked only after
        // BagMain has created it.
        BagMain bag = (BagMain) device.waitFor(() -> device.current instanceof BagMain
                && ((BagMain) device.current).getLocalActivityManager().getActivity("1") != null);
        bag.getTabWidget().getChildTabViewAt(tab).performClick();
        // Tab index 0..3 maps to LocalActivityManager ids "1".."4".
        device.waitFor(() -> bag.getLocalActivityManager().getActivity(String.valueOf(tab + 1)) != null);
        return bag.getLocalActivityManager().getActivity(String.valueOf(tab + 1));
    }

    private void row(Activity screen, int list, int position) {
        ((ListView) screen.findViewById(list)).performItemClick(null, position, 0);
        // Lets pending work finish so the test reads the screen after the click has been handled.
        device.settle();
    }

    /** Taps a button (BUTTON_POSITIVE, _NEGATIVE) of the latest alert. */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        device.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Lists each adapter item through String.valueOf, so map-backed rows read like {mass=...,
     * name=...}.
     */
    private static List<String> rows(Activity screen, int list) {
        ListAdapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }

    private void see(Activity screen, String... texts) {
        device.waitFor(() -> {
            String shown = Device.describe(screen);
            // Matching "  text\n" requires a whole line, so a short text does not match inside a
            // longer line.
            for (String t : texts) if (!shown.contains("  " + t + "\n")) return false;
            return true;
        });
    }

    @Test
    public void tackleIsTakenOffMountedAndThrownAway() {
        loggedIn();
        // Buys through the server and then syncs with jupdate before the bag is opened.
        ask("buyitem/4/1");
        ask("jupdate");
        Activity p = pocket(0);
        int[] slots = {R.id.bagpocket_1_Image01, R.id.bagpocket_1_Image02, R.id.bagpocket_1_Image03, R.id.bagpocket_1_Image04};
        String[] names = {"Удочка Лёгкая", "Катушка Простая", "Леска 0.2", "Bait Holder"};
        see(p, "Удочки", "Удочка Лёгкая");
        // Long-pressing each mounted slot and confirming unmounts it. The page then shows "Не
        // установлено" and lists the part again.
        for (int i = 0; i < 4; i++) {
            p.findViewById(slots[i]).performLongClick();
            answer(AlertDialog.BUTTON_POSITIVE);
            see(p, "Не установлено", names[i]);
        }
        assertEquals(R.drawable.spin_null, shadowOf(((android.widget.ImageView) p.findViewById(slots[0])).getDrawable()).getCreatedFromResId());
        // With the rod slot now empty, a long press only raises a toast.
        p.findViewById(slots[0]).performLongClick();
        device.waitFor(() -> Device.toast().equals("Удочка не установлена"));
        // Picking a bait while no hook is mounted is refused with a toast instead of mounting it.
        p.findViewById(R.id.bagpocket_1_image05).performClick();
        row(p, R.id.bagpocket_1_itemslist, 0);
        device.waitFor(() -> Device.toast().equals("Крючок не установлен"));
        // Remounts in the order rod, reel, line, hook by tapping the slot, picking row 0 and
        // confirming. The text view then names the part.
        for (int i = 0; i < 4; i++) {
            p.findViewById(slots[i]).performClick();
            row(p, R.id.bagpocket_1_itemslist, 0);
            answer(AlertDialog.BUTTON_POSITIVE);
            int k = i;
            device.waitFor(() -> text(p, R.id.bagpocket_1_textView1).equals(names[k]));
        }
        p.findViewById(R.id.bagpocket_1_image05).performClick();
        row(p, R.id.bagpocket_1_itemslist, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        see(p, "Наживки", "Опарыш", "Червь");
        // Answering no to the first alert and yes to the next throws away the bait at row 0. That
        // must be Червь, since it disappears while Опарыш stays mounted.
        row(p, R.id.bagpocket_1_itemslist, 0);
        answer(AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> !Device.describe(p).contains("Червь"));
        assertEquals("Опарыш", PlayerState.getCollectSpin().bait.getName());
    }

    @Test
    public void foodIsEatenFromTheBag() {
        // Starts with no food, so the list shows its placeholder and tapping it only raises a
        // toast.
        EnergyBar.setFoods(new ArrayList<>());
        baza base = loggedIn();
        Activity p = pocket(1);
        see(p, "Еды нет");
        row(p, R.id.bagpocket_2_listofitems, 0);
        device.waitFor(() -> Device.toast().equals("Купите еду в магазине на базе"));
        device.current.onBackPressed();
        device.waitFor(() -> device.current == base);
        device.tap("Продукты");
        Dialog shop = ShadowDialog.getLatestDialog();
        shop.findViewById(R.id.eatshop_hleb).performClick();
        // The bread costs 10 of the 1000 starting money.
        device.waitFor(() -> Device.toast().equals("Вы купили ломтик хлеба") && PlayerState.getMoney() == 990);
        shop.onBackPressed();
        Activity p2 = pocket(1);
        see(p2, "Хлеб", "Сытость: 35%");
        row(p2, R.id.bagpocket_2_listofitems, 0);
        device.waitFor(() -> Device.toast().equals("Вы съели ломтик хлеба"));
        // The energy after eating the bread, whose satiety shows as 35%, must be 55, and the list
        // empties.
        assertEquals(55f, EnergyBar.getEnergy(), 0.01f);
        see(p2, "Еды нет");
    }

    @Test
    public void theTappedFoodIsEatenWhenAnEntryBeforeItIsMalformed() {
        loggedIn();
        EnergyBar.setEnergy(20);
        // "Сыр" has no "#value" part, so it is left out of the list and row 0 is the bread. Eating
        // must remove the bread, not the entry at index 0 of the food list, which leaves the
        // malformed entry in place.
        EnergyBar.setFoods(new ArrayList<>(List.of("Сыр", "Хлеб#35")));
        Activity p = pocket(1);
        see(p, "Хлеб", "Сытость: 35%");
        row(p, R.id.bagpocket_2_listofitems, 0);
        device.waitFor(() -> Device.toast().equals("Вы съели ломтик хлеба"));
        assertEquals(List.of("Сыр"), EnergyBar.getFoods());
    }

    @Test
    public void aFishIsReleasedFromTheKeepnet() {
        loggedIn();
        Activity p = pocket(2);
        see(p, "Садок пуст", "пора на рыбалку", "0 шт.");
        // Tapping the placeholder row of an empty keepnet opens no confirmation alert.
        row(p, R.id.bagpocket_3_list, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        catchFish(1);
        String fish = PlayerState.getSavedItems()[0];
        // Entries read as species.grams, and the page shows the species in upper case along with
        // the count.
        see(p, fish.split("\\.")[0].toUpperCase(), "1 шт.");
        row(p, R.id.bagpocket_3_list, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> Device.toast().equals("Рыба отпущена"));
        see(p, "Садок пуст", "0 шт.");
        catchFish(1);
        String next = PlayerState.getSavedItems()[0];
        // pSadok needs fifty fields: one "null", the fish, then 48 more. The page's row 0 must
        // still release the fish from slot 1.
        device.server.push("Рыбак", "jupdate/plname|Рыбак/pSadok|null|" + next + "|null".repeat(48)); // an empty first slot
        see(p, next.split("\\.")[0].toUpperCase(), "1 шт.");
        row(p, R.id.bagpocket_3_list, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> Device.sent().contains("fishfree/" + next));
    }

    @Test
    public void bagItemsAreUsedAndThrownAway() {
        loggedIn();
        Activity p = pocket(3);
        see(p, "Прикормка", "Подсачек");
        // Row 1 is Подсачек, and using it here fails with a toast.
        row(p, R.id.bagpocket_4_list, 1);
        answer(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> Device.toast().equals("Не получилось"));
        row(p, R.id.bagpocket_4_list, 1);
        // Answering no and then yes discards the item and reports that it is done.
        answer(AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        device.waitFor(() -> !Device.describe(p).contains("Подсачек") && Device.toast().equals("Готово"));
        // Confirming on the remaining row, Прикормка, leaves the bag empty.
        row(p, R.id.bagpocket_4_list, 0);
        answer(AlertDialog.BUTTON_POSITIVE);
        see(p, "Сумка пуста");
    }

    @Test
    public void tackleShopSellsForTheMoneyShown() {
        loggedIn();
        device.tap("Магазин снастей");
        FishShop shop = (FishShop) device.waitFor(() -> device.current instanceof FishShop);
        device.waitFor(() -> text(shop, R.id.ShInName).equals("Удочка Лёгкая"));
        // The balance starts at 1000, and the echoLot item costs 500.
        assertEquals("Ваш счет: 1000", text(shop, R.id.plmonye));
        shop.CategoryChange(shop.findViewById(R.id.OtherRow));
        device.waitFor(() -> text(shop, R.id.ShInName).equals("Эхолот"));
        assertEquals("Цена - 500руб.", text(shop, R.id.ShInPar2));
        device.tap("Купить");
        device.waitFor(() -> Device.toast().contains("Вы приобрели - Эхолот") && text(shop, R.id.plmonye).equals("Ваш счет: 500"));
        assertTrue(PlayerState.isEchoLot());
        // A second echoLot purchase is refused even though the 500 left would cover it.
        device.tap("Купить");
        device.waitFor(() -> Device.toast().equals("Покупка невозможна."));
        shop.CategoryChange(shop.findViewById(R.id.SpinRow));
        // The spin category lists two rods. Buying the second one takes the balance from 500 to
        // 200, so it costs 300, and it lands in rod slot 0.
        device.waitFor(() -> rows(shop, R.id.testlist).size() == 2);
        row(shop, R.id.testlist, 1);
        device.tap("Купить");
        device.waitFor(() -> text(shop, R.id.plmonye).equals("Ваш счет: 200"));
        assertEquals("Удочка Карповая", PlayerState.getUdockiSlots()[0].getName());
        shop.CategoryChange(shop.findViewById(R.id.OtherRow));
        device.waitFor(() -> text(shop, R.id.ShInName).equals("Эхолот"));
        // With 200 left, the same purchase now gets a different toast than the second attempt did.
        device.tap("Купить");
        device.waitFor(() -> Device.toast().equals("Недостаточно средств"));
    }

    @Test
    public void fishSalePaysForTheKeepnetBySpeciesAndWeight() {
        baza base = loggedIn();
        device.tap("Продать улов");
        FishSale sale = (FishSale) device.waitFor(() -> device.current instanceof FishSale);
        // An empty keepnet shows one placeholder row, and selling then only raises a toast.
        assertEquals("[{mass=пора на рыбалку, name=Садок пуст}]", rows(sale, R.id.fishsalelist).toString());
        device.tap("Продать улов");
        device.waitFor(() -> Device.toast().equals("Садок пуст"));
        sale.onBackPressed();
        device.waitFor(() -> device.current == base);
        catchFish(3);
        String[] keepnet = PlayerState.getSavedItems().clone();
        int money = PlayerState.getMoney();
        device.tap("Продать улов");
        // Waits for a new FishSale, because the first one may still be current.
        FishSale sale2 = (FishSale) device.waitFor(() -> device.current instanceof FishSale && device.current != sale);
        List<String> expected = new ArrayList<>();
        int paid = 0, total = 0;
        for (int i = 0; i < 3; i++) {
            String[] f = keepnet[i].split("\\.");
            // Each entry is species.grams. k picks the species' rate per 100 g and its minimum
            // weight.
            int g = Integer.parseInt(f[1]), k = List.of("плотва", "окунь", "карась", "карп").indexOf(f[0]);
            int pay = g * new int[]{2, 3, 3, 6}[k] / 100;
            assertTrue(rows(sale2, R.id.fishsalelist).get(i).contains("name=" + f[0].toUpperCase()));
            total += pay;
            // For example, a 250 g окунь pays 250*3/100 = 7 and, at 200 g or more, is paid 7 again
            // and listed as 250гр.-7. A 2500 g карп pays 150 and is listed as 2.5кг.-150.
            if (g >= new int[]{150, 200, 300, 2000}[k]) {
                paid += pay;
                expected.add(f[0]);
                expected.add((g > 1000 ? g / 1000f + "кг." : g + "гр.") + "-" + pay);
            }
        }
        // The sale pays the total for all fish plus the amounts again for every fish at or above
        // its minimum.
        int sum = paid + total;
        device.tap("Продать улов");
        device.waitFor(() -> text(sale2, R.id.fishsaleoperation).equals("Продано") && PlayerState.getMoney() == money + sum);
        String report = rows(sale2, R.id.fishsalelist).toString();
        for (String line : expected) assertTrue(report, report.contains("mass=" + line + "}"));
        assertTrue(report, report.contains("{mass=Сумма за общий вес - " + total + "}, {mass=Общая сумма - " + sum + "}"));
        // Selling empties every pSadok slot.
        assertEquals(0, PlayerState.countNonNull(PlayerState.getSavedItems()));
    }

    @Test
    public void realShopPaysFromTheChosenBalance() {
        loggedIn();
        // Sets the player's real balance to 100 on the server before the shop opens.
        device.server.setReal("Рыбак", 100);
        device.tap("Премиум магазин");
        RealShop shop = (RealShop) device.waitFor(() -> device.current instanceof RealShop
                && text(device.current, R.id.realshop_realmoney).equals("Реальный счет - 100 руб."));
        assertEquals("Игровой счет - 1000 руб.", text(shop, R.id.realshop_gamemoney));
        assertEquals(5, rows(shop, R.id.realshop_list).size());
        Dialog seller = seller(shop, 0);
        assertEquals("  Удочка Золотая\n  Цена за реал - 50 руб.\n  Цена за игровые - 2000 руб.\n  Вес - 2 кг.\n  Состояние - 100%\n  За реал\n  За игровые\n  Купить\n",
                Device.describe(seller.getWindow().getDecorView()));
        View buy = seller.findViewById(R.id.realshop_seller_buybutton);
        seller.findViewById(R.id.realshop_seller_radiogame).performClick();
        // With game money chosen, buying is disabled; the rod's game price of 2000 is above the
        // 1000 balance.
        assertFalse(buy.isEnabled());
        seller.findViewById(R.id.realshop_seller_radioreal).performClick();
        buy.performClick();
        device.waitFor(() -> Device.toast().equals("Вы приобрели - Удочка Золотая")
                && text(shop, R.id.realshop_realmoney).equals("Реальный счет - 50 руб."));
        // Row 3 bought with game money costs 100.
        seller = seller(shop, 3);
        seller.findViewById(R.id.realshop_seller_radiogame).performClick();
        seller.findViewById(R.id.realshop_seller_buybutton).performClick();
        device.waitFor(() -> text(shop, R.id.realshop_gamemoney).equals("Игровой счет - 900 руб."));
        // Row 4 cannot be bought with either balance at this point.
        seller = seller(shop, 4);
        assertFalse(seller.findViewById(R.id.realshop_seller_buybutton).isEnabled());
        seller.findViewById(R.id.realshop_seller_radiogame).performClick();
        assertFalse(seller.findViewById(R.id.realshop_seller_buybutton).isEnabled());
        seller.dismiss();
        shop.toBack(null);
        // Back at the base, the rod appears in slot 0 once PlayerState has been updated.
        device.waitFor(() -> device.current instanceof baza && PlayerState.getUdockiSlots()[0] != null);
        assertEquals("Удочка Золотая", PlayerState.getUdockiSlots()[0].getName());
    }

    /**
     * Opens the seller dialog for a row and returns it as the latest dialog.
     */
    private Dialog seller(Activity shop, int position) {
        row(shop, R.id.realshop_list, position);
        return ShadowDialog.getLatestDialog();
    }
}
