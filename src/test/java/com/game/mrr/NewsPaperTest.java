/*
 * Robolectric tests of the newspaper screens. Each test logs in as Рыбак, opens a section through
 * the Газета button, waits for the server's reply to fill the screen, then checks its rendered
 * text. screen() and list() flatten the current activity, or one list view, into indented text
 * lines through Device.describe and Device.rows, so every asserted string follows that layout.
 * Pushes through device.server make refusals and other messages arrive while a screen is open.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.game.mrr.util.FishDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsPaperTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Device,
     * and close() releases it afterwards.
     */
    private final Device device = new Device();

    @After
    public void close() {
        device.close();
    }

    private void open(String section) {
        device.atBase("Рыбак", "1234");
        device.tap("Газета");
        device.tap(section);
    }

    private String screen() {
        return Device.describe(device.current);
    }

    private String list(int id) {
        return Device.rows(device.current.findViewById(id));
    }

    @Test
    public void priceListShowsEachFishAndSurvivesARefusal() {
        open("Цены на рыбу");
        // The list fills in asynchronously. Waiting for карп, the last fish in the expected order
        // (see the endsWith check), makes sure the whole list is in before it is copied.
        device.waitFor(() -> list(R.id.news_prace_list).contains("карп"));
        String prices = list(R.id.news_prace_list);
        assertTrue(prices, prices.startsWith("  плотва\n  зачетный вес: 150 гр.\n  цена: 2руб. за 100гр.\n  грамм за очко опыта: 50"));
        assertTrue(prices, prices.endsWith("  карп\n  зачетный вес: 2.0 кг.\n  цена: 6руб. за 100гр.\n  грамм за очко опыта: 120\n"));
        // A getprice refusal is pushed, then an achievement message. Once the toast shows 3/10,
        // both pushes have been handled, so the unchanged list shows that the refusal left the
        // prices alone.
        device.server.push("Рыбак", "getprice/not possible");
        device.server.push("Рыбак", "achPRGS/2/Рыболов/3/10");
        device.waitFor(() -> Device.toast().contains("3/10"));
        assertEquals(prices, list(R.id.news_prace_list));
    }

    @Test
    public void aRefusedPriceListClosesTheWaitDialog() {
        device.atBase("Рыбак", "1234");
        device.tap("Газета");
        // silent is set before the tap, so the only answer to the price request is the push below,
        // and the Обновление dialog stays up long enough to be seen.
        device.server.silent = true;
        device.tap("Цены на рыбу");
        device.waitFor(() -> Device.dialog().contains("Обновление"));
        device.server.push("Рыбак", "getprice/not possible");
        device.waitFor(() -> !Device.dialog().contains("Обновление"));
    }

    @Test
    public void tournamentDetailsParticipantsAndRegisteringOnce() {
        open("Турниры");
        device.waitFor(() -> screen().contains("Щучий день"));
        // Nobody has joined this tournament yet. The start time after "начало - " is not pinned.
        assertTrue(screen(), screen().contains("Кубок Тихого озера\n  записалось - 0\n  начало - "));
        device.tap("Кубок Тихого озера");
        device.waitFor(() -> Device.dialog().contains("Арбитр:Модератор"));
        Dialog tour = ShadowDialog.getLatestDialog();
        assertTrue(Device.dialog(), Device.dialog().startsWith("  Кубок Тихого озера\n  Арбитр:Модератор\n  Начало: ")
                && Device.dialog().contains("Общий вес за 2 часа на Озере Тихое"));
        // All steps use the same tournament dialog: list the participants (none yet), register
        // once and get the success toast, register again and get the refusal, then list again and
        // find Рыбак.
        tour.findViewById(R.id.tour_register_view).performClick();
        device.waitFor(() -> Device.dialog().contains("Записавшихся нет"));
        tour.findViewById(R.id.tour_registrer_reg).performClick();
        device.waitFor(() -> Device.toast().equals("Поздравляем. Вы записались на турнир Кубок Тихого озера"));
        tour.findViewById(R.id.tour_registrer_reg).performClick();
        device.waitFor(() -> Device.toast().startsWith("Запись не возможна. Видимо, турнир начался"));
        tour.findViewById(R.id.tour_register_view).performClick();
        device.waitFor(() -> Device.dialog().contains("  Рыбак"));
    }

    @Test
    public void allRecordsShowTheFishOtherPlayersCaught() throws Exception {
        // Another player lands a fish first. The fish name is the savefish reply's second slash
        // field up to its first dot, so a field such as окунь.350 gives окунь.
        String fish = new RawPlayer(device, "Модератор", "admin").catchFish().split("/")[1].split("\\.")[0];
        open("Рекорды");
        device.waitFor(() -> list(R.id.news_all_recordslist).contains("рыбак: Модератор"));
        String records = list(R.id.news_all_recordslist);
        assertTrue(records, records.startsWith("  " + fish + "\n  вес: ") && records.contains("наживка: червь\r\nлокация: Озеро Тихое"));
    }

    @Test
    public void myRecordsComeFromTheDatabaseAndCanBeCleared() {
        device.atBase("Рыбак", "1234");
        FishDatabase db = new FishDatabase(device.current);
        // Two catches of the same fish: the record keeps the heavier 2500 g (shown as 2.5 кг.),
        // and the count becomes 2.
        db.updateFishRecord("карп", "Червь", "Озеро Тихое", 2500);
        db.updateFishRecord("карп", "Червь", "Озеро Тихое", 900);
        device.tap("Газета");
        device.tap("Мои рекорды");
        assertTrue(screen(), screen().contains("карп\n  вес: 2.5 кг.\n  наживка: червь\r\nлокация: Озеро Тихое\n  поймано: 2шт.\n  всего поймано: 2шт."));
        // After ДА confirms, clearing must both zero the total on screen and empty the database.
        device.tap("Очистить");
        device.tap("ДА");
        assertEquals("всего поймано: 0шт.", ((TextView) device.current.findViewById(R.id.newspaper_myrecords_allfishcount)).getText());
        assertTrue(db.getAllFishRecords().isEmpty());
    }

    @Test
    public void playerInfoShowsTheStateAndTheServersFigures() {
        open("Об игроке");
        // The server's figures arrive after the screen opens, so the test waits for the next-rank
        // line before it checks the name and money lines.
        device.waitFor(() -> screen().contains("до следующего разряда - 100 оч."));
        assertTrue(screen(), screen().contains("Имя - Рыбак\n  игровой счет - 1000 руб.\n  разряд - 0\n  реальный счет - 0 руб."));
    }
}
