/*
 * Robolectric tests of the player page. After logging in as Рыбак, page() opens either the
 * player's own page from the menu or another player's page from a chat message pushed as if that
 * player sent it. The tests then switch TabLayout tabs and read grids, tips and dialogs. RawPlayer
 * logins act as Модератор, or as Рыбак a second time, to buy, catch fish, send gifts or spend
 * money, so the page must show server-side changes made outside the app.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    private final Device device = new Device();

    @After
    public void close() {
        device.close();
    }

    /** Logs in; opens the own page from the menu, another player's from a chat line of theirs. */
    private void page(String name) {
        device.atBase("Рыбак", "1234");
        device.tap("Меню");
        if (name.equals("Рыбак")) {
            device.tap("ПРОФИЛЬ");
        } else {
            // The pushed private message gives the chat a line to tap, and its menu leads to the
            // sender's page.
            device.server.push("Рыбак", "sm/mail/" + name + "/Привет");
            device.tap("ЧАТ");
            device.waitFor(() -> Device.dialog().contains("Привет"));
            device.tap("Привет");
            device.tap("Станица игрока");
        }
        device.waitFor(() -> device.current instanceof UserPage);
    }

    private void tab(int i) {
        ((TabLayout) device.current.findViewById(R.id.userpage_tabs)).getTabAt(i).view.performClick();
        device.settle();
    }

    private String grid(int id) {
        return Device.rows(device.current.findViewById(id));
    }

    private static String tip() {
        // Text of the showing popup, without the row indentation.
        return Device.describe(Device.popup().getContentView()).trim();
    }

    private String text(int id) {
        return ((TextView) device.current.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageShowsTheTabsAndTheAchievementProgress() {
        page("Рыбак");
        assertEquals("Рыбак", text(R.id.userpage_name));
        assertEquals("0", text(R.id.userpage_likes));
        // Own page: the premium mark is hidden and the like button is gone. There are four tabs
        // here, while another player's page has three.
        assertEquals(View.INVISIBLE, device.current.findViewById(R.id.userpage_premium).getVisibility());
        assertEquals(View.GONE, device.current.findViewById(R.id.set_like).getVisibility());
        assertEquals(4, ((TabLayout) device.current.findViewById(R.id.userpage_tabs)).getTabCount());
        assertEquals("не в команде", text(R.id.userpage_team));
        tab(1);
        // Opening the achievements tab shows a tip naming the tab.
        assertEquals("полученные достижения", tip());
        tab(2);
        device.waitFor(() -> grid(R.id.userpage_targetlist).contains("Трофей"));
        // A fresh player's three achievements, in the server's order, all at zero progress.
        assertEquals("  Первый улов\n  Поймать рыбу\n  прогресс: 0/1\n  Рыболов\n  Поймать 10 рыб\n  прогресс: 0/10\n"
                + "  Трофей\n  Поймать рыбу от 2 кг\n  прогресс: 0/1\n", grid(R.id.userpage_targetlist));
        tab(3);
        assertTrue(Device.describe(device.current).contains("нет подарков"));
    }

    @Test
    public void aRefusedProgressClosesTheWaitDialogAndTheNextVisitAsksAgain() {
        page("Рыбак");
        // With the server silent, the progress request goes unanswered, so the Загрузка... dialog
        // can be seen. The pushed refusal must close it, and after leaving and re-entering the tab
        // the app asks again and gets the real list.
        device.server.silent = true;
        tab(2);
        device.waitFor(() -> Device.dialog().contains("Загрузка..."));
        device.server.push("Рыбак", "getachinfo/not possible");
        device.waitFor(() -> !Device.dialog().contains("Загрузка..."));
        device.server.silent = false;
        tab(1);
        tab(2);
        device.waitFor(() -> grid(R.id.userpage_targetlist).contains("Трофей"));
    }

    @Test
    public void otherPlayersPageShowsPremiumTitlesAchievementsAndTakesTheLastLike() throws Exception {
        // Модератор gets 100 of real money for the buyrealitem purchase and lands one fish, which
        // the premium mark, the title row and the Первый улов achievement below depend on.
        device.server.setReal("Модератор", 100);
        RawPlayer moderator = new RawPlayer(device, "Модератор", "admin");
        moderator.send("buyrealitem/5/r");
        moderator.expect("buyrealitem/Вы приобрели");
        moderator.catchFish();
        page("Модератор");
        assertEquals("Модератор", text(R.id.userpage_name));
        assertEquals(View.VISIBLE, device.current.findViewById(R.id.userpage_premium).getVisibility());
        assertEquals("  Модератор\n", grid(R.id.userpage_rank));
        assertEquals(3, ((TabLayout) device.current.findViewById(R.id.userpage_tabs)).getTabCount());
        tab(1);
        android.widget.GridView achievements = device.current.findViewById(R.id.userpage_achivementlist);
        // Clicking the first achievement shows its tip with the date in dd.mm.yyyy form.
        achievements.performItemClick(achievements.getChildAt(0), 0, 0);
        assertTrue(tip().matches("достижение Первый улов получено \\d\\d\\.\\d\\d\\.\\d{4}"));
        // The first like raises the count to 1 and leaves none available. The second is refused,
        // and the count stays at 1.
        device.tap("Зачёт");
        device.waitFor(() -> text(R.id.userpage_likes).equals("1"));
        assertEquals("Вы поставили \"ЗАЧЕТ\". Доступно зачетов:0", tip());
        device.tap("Зачёт");
        device.waitFor(() -> tip().contains("Вы не можете поставить"));
        assertEquals("1", text(R.id.userpage_likes));
    }

    @Test
    public void giftShopSendsAGiftOrSaysTheMoneyIsShort() throws Exception {
        page("Модератор");
        tab(2);
        device.tap("Подарить");
        device.waitFor(() -> Device.dialog().contains("Стоимость подарка: 50руб."));
        // The gift dialog shows the 50 руб. price and both categories.
        assertTrue(Device.dialog(), Device.dialog().contains("Цветы\n  Награды"));
        device.tap("Цветы");
        device.tap("Тюльпан");
        assertTrue(Device.dialog(), Device.dialog().contains("Покупка\n  Вы действительно хотите сделать подарок для игрока Модератор?"));
        device.tap("Да");
        device.waitFor(() -> Device.toast().equals("Подарок отправлен") && grid(R.id.userpage_giftlist).contains("от: Рыбак"));
        assertTrue(grid(R.id.userpage_giftlist), grid(R.id.userpage_giftlist).contains("Тюльпан"));
        // A second login as Рыбак spends 950. Starting from 1000, the 50 for the tulip plus these
        // 950 leave 0, so the cup below cannot be paid for.
        RawPlayer wallet = new RawPlayer(device, "Рыбак", "1234");
        wallet.send("decmoney/950");
        wallet.expect("decmoney/ok");
        device.tap("Подарить");
        device.waitFor(() -> Device.dialog().contains("Награды"));
        device.tap("Награды");
        device.tap("Кубок");
        device.tap("Да");
        device.waitFor(() -> Device.toast().equals("Подарок не отправлен. Недостаточно средств."));
    }

    @Test
    public void aGiftArrivingOnTheOpenPageShowsAndCanBeRemoved() throws Exception {
        page("Рыбак");
        tab(3);
        // Модератор sends gift 1 while the gifts tab is open, and the grid must update without the
        // page being reopened.
        new RawPlayer(device, "Модератор", "admin").send("buyGift/1/Рыбак");
        device.waitFor(() -> grid(R.id.userpage_giftlist).contains("от: Модератор"));
        assertTrue(grid(R.id.userpage_giftlist), grid(R.id.userpage_giftlist).endsWith("Роза\n"));
        device.tap("Роза");
        // Removing one gift removes all gifts of that kind from the same sender, so the grid ends
        // empty and shows the no-gifts text.
        assertTrue(Device.dialog(), Device.dialog().contains("Удаление подарка\n  Будут удалены все подобные подарки от игрока: Модератор"));
        device.tap("Да");
        device.waitFor(() -> grid(R.id.userpage_giftlist).isEmpty());
        assertTrue(Device.describe(device.current).contains("нет подарков"));
    }
}
