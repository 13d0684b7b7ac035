/*
 * Checks login and connection handling through Device. A successful login reaches the base with
 * the server's player state, and bad input is refused either locally or by the server. Account
 * creation runs against an AccountServer whose address is put in the preferences. Other tests
 * cover message framing over a raw socket, a lost connection, a reply timeout, and server events
 * shown as toasts and popups on the active screen. Each test instance has its own Device, closed
 * after the test.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.connections.SocketClient;

import mrr.standin.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Device device = new Device();

    @After
    public void close() {
        device.close();
    }

    private Activity loggedIn() {
        return device.atBase("Рыбак", "1234");
    }

    @Test
    public void logInOpensTheBaseWithThePlayersState() {
        Activity base = loggedIn();
        assertEquals("Привет, Рыбак! Хорошего улова!", Device.toast());
        // The login gives the player 1000 money.
        assertEquals(1000, PlayerState.getMoney());
        // The base shows the clock as two digits, a colon and two digits.
        assertTrue(((TextView) base.findViewById(R.id.Timefield)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnTheLoginForm() {
        // The server's refusal appears as a toast, and the login form stays open.
        device.logIn("Рыбак", "4321");
        device.waitFor(() -> Device.toast().contains("пароль"));
        assertTrue(device.current instanceof Auth);
    }

    @Test
    public void shortNameAndEmptyPasswordAreRefusedBeforeConnecting() {
        device.logIn("Р", "1234");
        // The one-letter name is refused at once, before any connection.
        assertEquals("Введите имя (не меньше 2 символов)", Device.toast());
        ((TextView) device.current.findViewById(R.id.playerName)).setText("Рыбак");
        ((TextView) device.current.findViewById(R.id.playerPasswords)).setText("");
        ((Auth) device.current).Auth(null);
        device.waitFor(() -> Device.toast().equals("Введите пароль"));
        // The empty password was also refused before connecting: no connection is open.
        assertFalse(SocketClient.isOnline());
    }

    @Test
    public void createAccountAsksTheAccountServiceAndClosesOnSuccess() throws Exception {
        AccountServer accounts = new AccountServer();
        accounts.start();
        // The address goes under "accountserver" in the AndroidMRR preferences before the splash
        // screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidMRR", 0).edit()
                .putString("accountserver", accounts.getAddress()).commit();
        device.launch().findViewById(R.id.titleimage).performClick();
        device.settle().findViewById(R.id.auth_reg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.accountcreate).performClick();
        // With empty fields, the create button refuses straight away.
        assertEquals("Заполните все поля.", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.accountlogin)).setText("Новичок");
        ((TextView) dialog.findViewById(R.id.accountemail)).setText("new@example.org");
        dialog.findViewById(R.id.accountcreate).performClick();
        assertTrue(dialog.isShowing()); // the click returns at once: the request runs off the main thread
        device.waitFor(() -> "Аккаунт Новичок создан, пароль отправлен на new@example.org".equals(ShadowToast.getTextOfLatestToast()));
        // On success the dialog closes and the toast names the account and the address.
        assertFalse(dialog.isShowing());
        accounts.stop();
    }

    @Test
    public void aLengthThatArrivesInTwoReadsStillFramesTheMessage() throws Exception {
        device.launch();
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // openSocket connects the app's SocketClient to a local listener on a port the system
            // picks.
            assertTrue(((SocketClient) device.services.get(SocketClient.class)).openSocket("127.0.0.1", peer.getLocalPort()));
            try (Socket server = peer.accept()) {
                byte[] hello = "00000111OmrrO7".getBytes("UTF-8");
                // The length prefix is four little-endian bytes, here 14, 0, 0, 0. It is split
                // into two writes 200 ms apart, so the client must keep reading until all four
                // bytes have arrived.
                server.getOutputStream().write(new byte[]{(byte) hello.length, 0});
                server.getOutputStream().flush();
                Thread.sleep(200);
                server.getOutputStream().write(new byte[]{0, 0});
                server.getOutputStream().write(hello);
                server.getOutputStream().flush();
                // The "Connection ok" broadcast shows the 14-byte message was framed correctly.
                device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .anyMatch(i -> "Connection ok".equals(i.getStringExtra(BroadcastSender.messageKey))));
            }
        }
    }

    @Test
    public void lostConnectionShowsTheReasonAndReturnsToTheLoginForm() {
        loggedIn();
        // When the server stops, the app returns to the login form and shows the reason.
        device.server.stop();
        device.waitFor(() -> device.current instanceof Auth
                && Device.toast().equals("Закрытие соединения удаленным хостом"));
    }

    @Test
    public void noReplyWithinTenSecondsDropsTheConnection() {
        // The server receives the login but never answers it.
        device.server.silent = true;
        device.logIn("Рыбак", "1234");
        device.waitFor(() -> Device.sent().stream().anyMatch(m -> m.startsWith("aauth/")) && SocketClient.isOnline()); // connected, the login asked
        // Advancing the main looper by ten seconds makes the reply timeout fire.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        device.waitFor(() -> Device.toast().contains("превышен таймаут"));
        assertFalse(SocketClient.isOnline());
    }

    @Test
    public void serverEventsShowOnTheActiveScreen() {
        loggedIn();
        device.server.push("Рыбак", "achPRGS/2/Рыболов/3/10");
        // An achPRGS progress update shows as a toast with its "3/10" count.
        device.waitFor(() -> Device.toast().contains("3/10"));
        device.server.push("Рыбак", "achCMPLT/1/Первый улов");
        // achCMPLT and newGift open popups.
        device.waitFor(() -> Device.popup() != null && popupText().contains("Первый улов"));
        Device.popup().dismiss();
        device.server.push("Рыбак", "newGift");
        device.waitFor(() -> Device.popup() != null && Device.popup().isShowing() && popupText().contains("подарок"));
        // Tapping the popup's content closes it.
        Device.popup().getContentView().performClick();
        device.waitFor(() -> Device.popup() == null || !Device.popup().isShowing());
        device.server.push("Рыбак", "achCMPLT/1/Первый улов");
        device.server.push("Рыбак", "achCMPLT/3/Трофей"); // waits while the first shows
        device.waitFor(() -> Device.popup().isShowing() && popupText().contains("Первый улов"));
        Device.popup().getContentView().performClick();
        // Closing the first popup brings up the queued second one.
        device.waitFor(() -> Device.popup().isShowing() && popupText().contains("Трофей"));
        device.settle();
        // The second popup stays until it is tapped.
        assertTrue(Device.popup().isShowing());
    }

    /**
     * Text of everything in the current popup's content view.
     */
    private static String popupText() {
        return Device.describe(Device.popup().getContentView());
    }
}
