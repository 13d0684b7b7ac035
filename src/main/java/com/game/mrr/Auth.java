/*
 * Login screen that starts and binds the socket and time services, validates the typed
 * credentials, opens a server connection in the background and then drives a short command
 * exchange with the server. When the bound service reports "Connection ok", onServerCommand sends
 * an "aauth" request with the player name, uppercased MD5 password hash and app version. The
 * "aauth" reply goes to handleAuthReply, which sets the login flags in GamePrefs and opens the
 * base screen. The requestInProgress flag keeps repeated taps from starting overlapping logins,
 * and connection stays null until onServiceConnected runs.
 */
package com.game.mrr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.game.mrr.account.CreateAccountDialog;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.FishDatabase;
import com.game.mrr.common.Md5;
import com.game.mrr.util.GameTime;
import com.game.mrr.util.SystemUtil;
import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.connections.Connection;
import com.game.mrr.util.connections.SocketClient;

import java.util.Calendar;

public class Auth extends BaseGameActivity implements ServiceConnection {
    /**
     * Static, so one running connect task is shared by every instance of this activity.
     */
    static AsyncTask connectTask;
    /**
     * Set when a login attempt starts; cleared on each failure path and in onConnectionClosed,
     * onTimeout, onResume, onStop and onDestroy.
     */
    private boolean requestInProgress;
    /**
     * The bound SocketClient service, assigned in onServiceConnected.
     */
    private Connection connection;


    /**
     * Handles the server's "aauth" reply: args[1] holds the result and, on rejection, args[2]
     * holds the message to show.
     */
    private void handleAuthReply(String[] args) {
        // "not possible" marks a failed request rather than a numeric result, so it is handled
        // before parseInt; the connection is dropped and both login flags are cleared.
        if (args[1].equals("not possible")) {
            hideWaitDialog();
            requestInProgress = false;
            if (connection != null) {
                connection.disconnect("");
            }
            GamePrefs.isModerator = false;
            GamePrefs.loggedIn = false;
            GameNotifier.showToast(appContext, getString(R.string.auth_connection_error_1), 1500);
            return;
        }
        int authResult = Integer.parseInt(args[1]);
        // -1 and 0 both log in and differ only in the moderator flag; for example, args[1] of "0"
        // gives loggedIn true and isModerator false. Any other number is a rejection whose text is
        // args[2].
        switch (authResult) {
            case -1:
                GameNotifier.showToast(appContext, getString(R.string.auth_hello) + GamePrefs.playerName + getString(R.string.auth_nicecatch), 1500);
                showWaitDialog("Переход на базу");
                GamePrefs.isModerator = true;
                GamePrefs.loggedIn = true;
                // The account is saved and the session is asked for the time and for new gifts
                // before the base screen opens.
                GamePrefs.saveAccount(this);
                BroadcastSender.sendSessionBroadcast(this, "gettime");
                BroadcastSender.sendSessionBroadcast(this, "checkNewGift");
                startActivity(new Intent(this, baza.class));
                hideWaitDialog();
                requestInProgress = false;
                break;
            case 0:
                GameNotifier.showToast(appContext, getString(R.string.auth_hello) + GamePrefs.playerName + getString(R.string.auth_nicecatch), 1500);
                showWaitDialog("Переход на базу");
                GamePrefs.isModerator = false;
                GamePrefs.loggedIn = true;
                GamePrefs.saveAccount(this);
                BroadcastSender.sendSessionBroadcast(this, "gettime");
                BroadcastSender.sendSessionBroadcast(this, "checkNewGift");
                startActivity(new Intent(this, baza.class));
                hideWaitDialog();
                requestInProgress = false;
                break;
            default:
                hideWaitDialog();
                GamePrefs.isModerator = false;
                GamePrefs.loggedIn = false;
                requestInProgress = false;
                GameNotifier.showToast(appContext, args[2], 1500);
                break;
        }
    }

    /**
     * On Android O and later the services are started with startForegroundService; earlier
     * versions use startService. Binding afterwards delivers the connection through
     * onServiceConnected.
     */
    private void startSocketServices() {
        // Start the socket and time services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(Auth.this, SocketClient.class));
            startForegroundService(new Intent(Auth.this, TimeService.class));
        } else {
            startService(new Intent(Auth.this, SocketClient.class));
            startService(new Intent(Auth.this, TimeService.class));
        }
        boolean bindServiceRes = bindService(new Intent(appContext, SocketClient.class), this, Context.BIND_IMPORTANT);
        // If binding fails, connection stays null and Auth later shows the service-unavailable
        // toast.
        if (!bindServiceRes) {
            GameNotifier.showToast(Auth.this, "Ошибка покключения к socket сервису", 1000);
        }
    }

    /**
     * Applies a "gettime" reply: args[1], args[2] and args[3] are hour, minute and weekday, so at
     * least four elements are needed.
     */
    private void applyTimeReply(String[] args) {
        if (args[1].equals("not possible")) {
            return;
        }
        if (args.length < 4) {
            return;
        }
        GameTime.setHour(Integer.parseInt(args[1]));
        GameTime.setMinute(Integer.parseInt(args[2]));
        GameTime.setWeekday(Integer.parseInt(args[3]));
    }

    /**
     * Runs on a view click; together with requestInProgress, a second tap during an attempt
     * returns at once.
     */
    public synchronized void Auth(final View view) {
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        EditText playerName = (EditText) findViewById(R.id.playerName);
        EditText passwords = (EditText) findViewById(R.id.playerPasswords);
        // The name needs at least 2 characters and the password at least 1; every early return
        // clears requestInProgress so the button works again.
        if (playerName.getText().length() < 2) {
            GameNotifier.showToast(Auth.this, getString(R.string.auth_needname), 1000);
            requestInProgress = false;
            return;
        }
        if (passwords.getText().length() < 1) {
            GameNotifier.showToast(Auth.this, getString(R.string.auth_needpass), 1500);
            requestInProgress = false;
            return;
        }
        // Проверяем возможность подключения к сети
        if (!SystemUtil.isNetworkAvailable(this)) {
            GameNotifier.showToast(Auth.this, getString(R.string.auth_nointernet), 1500);
            requestInProgress = false;
            return;
        }
        // Only the uppercased MD5 result is sent to the server later; the name, hash and typed
        // password are all put into GamePrefs fields.
        Md5 md5 = new Md5();
        md5.update(passwords.getText().toString());
        GamePrefs.playerName = playerName.getText().toString();
        GamePrefs.passwordHash = md5.getResult().toUpperCase();
        GamePrefs.playerPassword = passwords.getText().toString();
        // connection is set only once the service is bound, so a tap before binding completes is
        // refused here.
        if (connection == null) {
            requestInProgress = false;
            GameNotifier.showToast(Auth.this, "Сервис недоступен", 1000);
            return;
        }
        showWaitDialog(getString(R.string.auth_connecting));
        // While an earlier connect task is still running, no second one starts; the wait dialog
        // stays up and requestInProgress stays set.
        if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        connectTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Runs off the main thread; its Boolean result is read in onPostExecute.
                return connection.connect();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // false means the connect failed. On success nothing more happens here, because
                // the next step arrives as the "Connection ok" server command.
                if (!(Boolean) o) {
                    requestInProgress = false;
                    hideWaitDialog();
                    GameNotifier.showToast(appContext, "Сервер недоступен", 1000);
                    return;
                }

                AppLog.logInfo(getClass().getSimpleName(), "CONNECTION IS ESTABLISHED");
            }
        };
        connectTask.execute();
    }

    /**
     * A closed connection ends the attempt so the user can retry.
     */
    @Override
    protected void onConnectionClosed(String msg) {
        hideWaitDialog();
        requestInProgress = false;
    }

    @Override
    public void onTimeout() {
        // The flag is always cleared; the toast appears only when SocketClient no longer reports
        // being online.
        this.requestInProgress = false;
        if (SocketClient.isOnline()) {
            return;
        }
        GameNotifier.showToast(appContext, "Соединение потеряно, превышен таймаут", 1500);
    }

    @Override
    protected void onServerCommand(String cmd, String[] args, String message) {
        // While the activity is not active, commands are ignored and requestInProgress is set,
        // blocking new attempts until onResume clears it.
        if (!isActive()) {
            requestInProgress = true;
            return;
        }
        hideWaitDialog();
        if (cmd.equals("Connection ok")) {
            showWaitDialog(getString(R.string.auth_auth));
            // Determine version
            PackageInfo pInfo;
            String version;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                connection.disconnect("Невозможно получить версию преложения");
                AppLog.logError(this.getClass().getSimpleName(), "", e);
                hideWaitDialog();
                return;
            }
            String[] ver = version.split("-");
            BroadcastSender.sendSessionBroadcast(appContext, "aauth/" + GamePrefs.playerName + "/" + GamePrefs.passwordHash + "/" + "1.0.2.5" + "/" + ver[0]);
        }
        // These are separate if checks, so each command is matched on its own, apart from the
        // "Connection ok" branch.
        if (cmd.equals("aauth")) {
            handleAuthReply(args);
        }
        if (cmd.equals("gettime")) {
            applyTimeReply(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        AppLog.disable();
        setContentView(R.layout.authform);
        EditText playerName = (EditText) findViewById(R.id.playerName);
        EditText passwords = (EditText) findViewById(R.id.playerPasswords);
        // The database file is copied from assets before the saved account, settings, eat list and
        // hunger data are loaded.
        FishDatabase db = new FishDatabase(this);
        db.copyDatabaseFromAssets();
        GamePrefs.loadAccount(this);
        GamePrefs.loadSettings(this);
        GamePrefs.loadEatList(this);
        GamePrefs.loadHunger(this);
        // The fields are filled from the saved account, so a returning player can log in with one
        // tap.
        playerName.setText(GamePrefs.playerName);
        passwords.setText(GamePrefs.playerPassword);
        PlayerState.reset();
        findViewById(R.id.auth_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountDialog dialog = new CreateAccountDialog(appContext);
                dialog.show();
            }
        });
        // Services start only after the layout and preferences are ready; the flag is then cleared
        // for the first attempt.
        startSocketServices();
        this.requestInProgress = false;
    }

    @Override
    protected void onDestroy() {
        // Each stop and the unbind sit in their own try, so a failure in one still lets the others
        // run before super.onDestroy().
        try {
            Intent timeService = new Intent(this, TimeService.class);
            stopService(timeService);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent socketService = new Intent(this, SocketClient.class);
            stopService(socketService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.requestInProgress = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process: on O and later both services first get a "STOP_FOREGROUND"
        // action, then the exit is logged, AppLog.setup() runs and System.exit(0) terminates the
        // app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent socketService = new Intent(this, SocketClient.class);
                socketService.setAction("STOP_FOREGROUND");
                Intent timeService = new Intent(this, TimeService.class);
                timeService.setAction("STOP_FOREGROUND");

                startForegroundService(socketService);
                startForegroundService(timeService);
            }

            AppLog.logInfo("****************EXIT********************", Calendar.getInstance().getTime().toString());
            AppLog.setup();

            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts and binds the services again when the activity comes back after being stopped.
        startSocketServices();
    }

    @Override
    protected void onResume() {
        // Returning to this screen turns stealth off and clears any attempt flag left set.
        GamePrefs.stealthOn = false;
        this.requestInProgress = false;
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        AppLog.logInfo(getClass().getSimpleName(), "SERVICE BINDED");
        // The binder is cast to SocketClient.LocalBinder; getService() provides the Connection
        // that Auth and the connect task use.
        SocketClient.LocalBinder conn = (SocketClient.LocalBinder) binder;
        connection = conn.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onStop() {
        this.requestInProgress = false;
        super.onStop();
    }

}
