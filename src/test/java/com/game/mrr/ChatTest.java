/*
 * Exercises the chat dialog against the local GameServer. Server pushes must show as rows with the
 * right icon, balloon and texts, and lines typed by one player must reach another connected as a
 * RawPlayer. The moderator panel's commands must reach that player as well. lines() turns the
 * dialog's list into text, so whole rows can be compared at once.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Device device = new Device();
    private Dialog chat;

    @After
    public void close() {
        device.close();
    }

    /**
     * Logs in, waits for the base screen and opens the chat from its menu; the dialog is kept in
     * chat for the helpers below.
     */
    private void chatAtTheBase(String name, String password) {
        device.atBase(name, password);
        device.tap("Меню");
        device.tap("ЧАТ");
        chat = ShadowDialog.getLatestDialog();
    }

    /** Each line: icon, balloon, then its texts. */
    private String lines() {
        ListView list = chat.findViewById(R.id.chat_listview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Builds each row as icon entry name, balloon entry name, then the texts. For example,
            // describe gives "  Модератор\n  Всем привет\n", and trim with the replace turns that
            // into "Модератор / Всем привет".
            out.append(name(shadowOf(((ImageView) row.findViewById(R.id.chat_image)).getDrawable()).getCreatedFromResId()))
                    .append(' ').append(name(shadowOf(row.getBackground()).getCreatedFromResId()))
                    .append(' ').append(Device.describe(row).trim().replace("\n  ", " / ")).append('\n');
        }
        return out.toString();
    }

    /**
     * Resource entry names such as chat_icon_green keep the expected rows readable, instead of
     * numeric ids.
     */
    private String name(int res) {
        return chat.getContext().getResources().getResourceEntryName(res);
    }

    private void send(String text) {
        ((TextView) chat.findViewById(R.id.chat_textview)).setText(text);
        chat.findViewById(R.id.chat_sendbutton).performClick();
        // Settling runs what the click queued on the main thread before any check is made.
        device.settle();
    }

    /** Players button, then the first player picked (the shadow's setSelection(int) reports no row view). */
    private void pickNearbyPlayer() {
        chat.findViewById(R.id.chat_userbutton).performClick();
        Spinner spinner = chat.findViewById(R.id.chat_combobox);
        // Two entries are expected once the player list arrives; picking entry 0 must open the
        // popup that the following taps use.
        device.waitFor(() -> spinner.getCount() == 2);
        spinner.setSelection(0, false);
        device.waitFor(() -> Device.popup() != null && Device.popup().isShowing());
    }

    @Test
    public void eachKindOfLineShowsInItsStyleAndClearsAsTold() {
        chatAtTheBase("Рыбак", "1234");
        // A plain player's panel is expected to hold two buttons.
        assertEquals(2, ((ViewGroup) chat.findViewById(R.id.chatpanel_3)).getChildCount());
        for (String m : new String[]{"mail/Модератор/Всем привет", "locmessage/Клёв на озере",
                "privatemail/Модератор/Лично тебе", "text/Не ругайтесь"})
            device.server.push("Рыбак", "sm/" + m);
        device.waitFor(() -> lines().endsWith("Не ругайтесь\n"));
        // The four kinds map to styles. A mail line is green and carries the sender's name;
        // locmessage is yellow and text is red, both signed as the server; privatemail is blue, on
        // the private balloon, with a prefix.
        assertTrue(lines(), lines().endsWith("chat_icon_green chat_ballon_left Модератор / Всем привет\n"
                + "chat_icon_yelow chat_ballon_left Сервер МРР / Клёв на озере\n"
                + "chat_icon_blue chat_ballon_private_left Приватное сообщение от: Модератор / Лично тебе\n"
                + "chat_icon_red chat_ballon_left Сервер МРР / Не ругайтесь\n"));
        // clearfor removes only that sender's public lines; the private line from the same sender
        // stays.
        device.server.push("Рыбак", "sm/clearfor/Модератор");
        device.waitFor(() -> !lines().contains("Всем привет"));
        assertTrue(lines().contains("Лично тебе"));
        device.server.push("Рыбак", "sm/clearall");
        device.waitFor(() -> lines().isEmpty());
    }

    @Test
    public void atTheLakeLinesReachThePlayersThereAndOpenTheirPages() throws Exception {
        // The moderator connects as a raw client and moves to the lake first, so the logged-in
        // player finds someone there.
        RawPlayer moderator = new RawPlayer(device, "Модератор", "admin");
        moderator.send("go/1/Озеро Тихое");
        moderator.expect("go/ok");
        device.atBase("Рыбак", "1234");
        device.tap("Меню");
        device.tap("КАРТА");
        // Map here is the game's map screen in this package; java.util.Map is not imported.
        device.waitFor(() -> device.current instanceof Map && ((ViewGroup) device.current.findViewById(R.id.maprelative)).getChildCount() > 0);
        View lake = ((ViewGroup) device.current.findViewById(R.id.maprelative)).getChildAt(0);
        // The lake on the map is touched twice, and only then is the Location screen expected.
        device.touch(lake, 1, 1);
        device.touch(lake, 1, 1);
        device.waitFor(() -> device.current instanceof Location);
        View canvas = device.current.findViewById(R.id.locationcanvas_);
        device.touch(canvas, canvas.getWidth() - 12, 12);
        device.tap("ЧАТ");
        chat = ShadowDialog.getLatestDialog();
        send("Клюёт?");
        // A line said at the lake must reach the other player as a mail line signed by the sender.
        assertEquals("sm/mail/Рыбак/Клюёт?", moderator.expect("sm/mail"));
        device.waitFor(() -> lines().endsWith("chat_icon_green chat_ballon_left Рыбак / Клюёт?\n"));
        pickNearbyPlayer();
        // The private line is sent with a slash and a hash: "Как/улов#" must arrive as "Как улов",
        // with the slash turned into a space and the hash gone.
        send("Как/улов#");
        assertEquals("sm/privatemail/Рыбак/Как улов", moderator.expect("sm/privatemail"));
        assertTrue(lines(), lines().endsWith("chat_icon_blue chat_ballon_private_left Приватное сообщение для: Модератор / Как улов\n"));
        // The popup opened by pickNearbyPlayer offers the player page, which must show the picked
        // player's name first.
        device.tap("Страница игрока");
        device.waitFor(() -> device.current instanceof UserPage);
        assertTrue(Device.describe(device.current).startsWith("[UserPage]\n  Модератор\n"));
    }

    @Test
    public void moderatorPanelHidesWarnsSilencesAndKicks() throws Exception {
        RawPlayer fisher = new RawPlayer(device, "Рыбак", "1234");
        chatAtTheBase("Модератор", "admin");
        ViewGroup panel = chat.findViewById(R.id.chatpanel_3);
        // For the moderator, the last child of the panel is the police button that opens the
        // moderator dialog.
        View police = panel.getChildAt(panel.getChildCount() - 1);
        pickNearbyPlayer();
        police.performClick();
        assertTrue(Device.dialog(), Device.dialog().startsWith("  Объект: Рыбак\n  Невидимка: выкл"));
        device.tap("Невидимка: выкл");
        // With stealth on, a near query from the other player must list nobody; with stealth off,
        // the moderator must be listed.
        device.waitFor(() -> GamePrefs.stealthOn);
        fisher.send("near");
        assertEquals("near", fisher.expect("near"));
        device.tap("Невидимка: вкл");
        device.waitFor(() -> !GamePrefs.stealthOn);
        fisher.send("near");
        assertEquals("near/Модератор", fisher.expect("near"));
        device.tap("Предупредить");
        assertEquals("sm/text/Модератор предупреждает вас о нарушении правил", fisher.expect("sm/text"));
        police.performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.apanel_timeklyap)).setText("5");
        device.tap("Кляп");
        assertEquals("sm/text/Вам запрещено писать в чат 5 мин.", fisher.expect("sm/text"));
        fisher.send("sayloc/Привет");
        assertEquals("sm/text/Вам запрещено писать в чат", fisher.expect("sm/"));
        police.performClick();
        // Kick must close the other player's connection.
        device.tap("Выгнать");
        assertEquals("closed", fisher.expect("closed"));
    }
}
