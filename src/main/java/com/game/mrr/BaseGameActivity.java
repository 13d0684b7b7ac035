/*
 * Serves as the shared base for game screens: it listens for two broadcasts, one carrying a server
 * message and one reporting a closed connection, and turns them into calls on the activity. Each
 * server message is split on "/" and passed first to dispatchEvent, which shows achievement and
 * gift notices while the screen is active, then to the subclass's onServerCommand. A wait dialog
 * is guarded by a delayed message 101 that reports a timeout if the dialog stays open for ten
 * seconds. Lifecycle callbacks keep the destroyed and active flags, register and unregister the
 * receivers, and send the user back to Auth when the socket is offline.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.gui_helpers.ProgressDialog;
import com.game.mrr.gui_helpers.popup.TooltipPopup;
import com.game.mrr.gui_helpers.toast.AchievementCompleteToast;
import com.game.mrr.gui_helpers.toast.AchievementToast;
import com.game.mrr.gui_helpers.toast.NewGiftToast;
import com.game.mrr.sound.SoundManager;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.connections.SocketClient;
import com.game.mrr.callbacks.IoTask;

import java.util.Timer;

public abstract class BaseGameActivity extends AppCompatActivity {
    /**
     * Bound to the looper of the thread that first loads this class and shared by every instance;
     * handleServerMessage and the timeout post through it so that their work runs in order on that
     * thread.
     */
    static Handler
            mainHandler = new Handler();
    /**
     * Set to this activity in onCreate and again in onResume; dialogs, toasts and broadcasts use
     * it.
     */
    protected Context appContext;
    protected SoundManager
            soundManager;
    private DialogFragment dialogFragment;
    private TooltipPopup tooltip;
    private ProgressDialog waitDialog;
    /**
     * Registered in onCreate for the message action; an intent with no extras, or no string under
     * messageKey, is ignored, and otherwise the string goes to handleServerMessage.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getString(BroadcastSender.messageKey) != null) {
                handleServerMessage(bundle.getString(BroadcastSender.messageKey));
            }
        }
    };
    // Message 101 fires when the wait dialog has not been closed in time
    Handler timeoutHandler = new Handler() {
        // hideWaitDialog and showWaitDialog remove message 101 before it fires. If it does fire,
        // onTimeout is queued on mainHandler, while the disconnect broadcast and the dialog
        // dismissal happen at once.
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                mainHandler.post(() -> runTimeout());
                BroadcastSender.sendDisconnectBroadcast(BaseGameActivity.this.appContext,
                        "Соединение потеряно, превышен таймаут");
                hideWaitDialog();
            }
        }

        // Wraps onTimeout so that an exception from a subclass is printed and does not escape the
        // handler.
        private void runTimeout() {
            try {
                onTimeout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts true, so nothing is shown before onCreate; onCreate clears it and onDestroy sets it
     * again. handleServerMessage and both wait dialog methods do nothing while it is set.
     */
    boolean destroyed = true;
    /**
     * True from onStart or onResume until onStop; dispatchEvent shows notices only while it holds.
     */
    protected boolean active = false;
    /**
     * Daemon timer, so it does not keep the process alive; hideWaitDialog cancels it.
     */
    private Timer timer = new Timer(true);
    /**
     * On a closed-connection broadcast, all GameNotifier windows are dismissed and a toast shows
     * the reason unless it is empty. The subclass then gets onConnectionClosed with the same
     * string, even when it is empty.
     */
    BroadcastReceiver closedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getString(BroadcastSender.closedKey) != null) {
                String message = bundle.getString(BroadcastSender.closedKey);
                GameNotifier.dismissAll();
                if (!message.isEmpty()) {
                    GameNotifier.showToast(getApplicationContext(), bundle.getString(BroadcastSender.closedKey),
                            1500);
                }
                onConnectionClosed(bundle.getString(BroadcastSender.closedKey));
            }
        }
    };

    /**
     * Expects op/id/text, so achCMPLT/7/Fisher gives id 7 and text Fisher. Fewer than three parts
     * are ignored, and a non-numeric id is caught and logged.
     */
    private void showAchievement(String[] cmds) {
        try {
            if (cmds.length < 3) {
                return;
            }
            AchievementCompleteToast toast = new AchievementCompleteToast(appContext,
                    Integer.parseInt(cmds[1]), cmds[2]);
            GameNotifier.showWindow(toast);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(getClass().getSimpleName(), "ACH_COMPLITE", e);
        }
    }

    /**
     * Needs five parts, op/id/text/a/b, so achPRGS/3/Catch/4/10 passes 3, Catch, 4 and 10. The
     * toast is queued rather than shown at once, unlike showAchievement.
     */
    private void showAchievementProgress(String[] cmds) {
        try {
            if (cmds.length < 5) {
                return;
            }
            AchievementToast toast = new AchievementToast(appContext, Integer.parseInt(cmds[1]),
                    "прогресс в достижении:", cmds[2], Integer.parseInt(cmds[3]),
                    Integer.parseInt(cmds[4]));
            GameNotifier.enqueueToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(getClass().getSimpleName(), "ACH_PROGRESS", e);
        }
    }

    /**
     * A second part equal to False shows nothing. With no second part, or any other value, a
     * repeated window is added under KEY_NEWGIFT, and its listener removes that window and sends
     * resetNewGift as a session broadcast.
     */
    private void showNewGiftDialog(String[] cmds) {
        try {
            if (cmds.length > 1) {
                if (cmds[1].equals("False")) {
                    return;
                }
            }
            NewGiftToast toast = new NewGiftToast(this);
            toast.listener = new IoTask() {
                @Override
                public void run() {
                    GameNotifier.removeRepeatedWindow("KEY_NEWGIFT");
                    BroadcastSender.sendSessionBroadcast(BaseGameActivity.this.appContext,
                            "resetNewGift");
                }
            };
            GameNotifier.addRepeatedWindow("KEY_NEWGIFT", toast);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(getClass().getSimpleName(), "NEW_GIFT", e);
        }
    }

    /**
     * Dismisses only the dialog recorded by showFragment; it is called on stop and before each new
     * fragment, so at most one dialog is tracked.
     */
    protected void closeFragment() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
            AppLog.logInfo(getClass().getSimpleName(), "CLOSEFRAGMENT");
        }
    }

    /**
     * Removes the pending message 101 and cancels the timer before dismissing, so a closed dialog
     * cannot later report a timeout; it also works when no dialog is open.
     */
    public void hideWaitDialog() {
        timeoutHandler.removeMessages(101);
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        waitDialog = null;
    }

    public void dismissTooltip() {
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Receives the reason string from the closed broadcast, possibly empty, after all notifier
     * windows have been dismissed.
     */
    protected abstract void onConnectionClosed(String message);

    /**
     * Empty hook, run on mainHandler when the wait dialog times out; runTimeout catches its
     * exceptions.
     */
    public void onTimeout() {
    }

    /**
     * Skipped once the activity is destroyed. dispatchEvent always runs before onServerCommand, so
     * subclasses see each command after the shared notices.
     */
    public void handleServerMessage(final String message) {
        if (isActivityDestroyed()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] parts = message.split("/");
                dispatchEvent(parts[0], parts, message);
                onServerCommand(parts[0], parts, message);
            }
        });
    }

    protected abstract void onServerCommand(String op, String[] cmds, String message);

    /**
     * Called from onCreate and paired with unregisterReceivers in onDestroy.
     */
    protected void registerReceivers() {
        IntentFilter filter = new IntentFilter(BroadcastSender.messageKey);
        registerReceiver(messageReceiver, filter);
        IntentFilter filter2 = new IntentFilter(BroadcastSender.closedKey);
        registerReceiver(closedReceiver, filter2);
    }

    /**
     * Closes any tracked dialog, removes a fragment already tagged gamefragment and adds the
     * transaction to the back stack, so only one fragment holds that tag.
     */
    protected void showFragment(DialogFragment dialog) {
        closeFragment();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (dialog == null && ft == null) {
            return;
        }
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("gamefragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "gamefragment");
        dialog.setStyle(0, R.style.FullDialog);
        dialogFragment = dialog;
        AppLog.logInfo(getClass().getSimpleName(), "SHOWFRAGMENT");
    }

    /**
     * Replaces any open wait dialog and starts a fresh 10000 ms timeout that ends in message 101
     * unless hideWaitDialog runs first.
     */
    public void showWaitDialog(String message) {
        if (waitDialog != null) {
            timeoutHandler.removeMessages(101);
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (isActivityDestroyed()) {
            return;
        }
        waitDialog = ProgressDialog.show(appContext, "Ждите", message);
        timeoutHandler.sendEmptyMessageDelayed(101, 10000);
    }

    /**
     * Works like showWaitDialog but queues no timeout, so the dialog stays open until
     * hideWaitDialog or another show call. It uses this activity, not appContext, as the dialog
     * context.
     */
    public void showWaitDialogNow(String message) {
        if (waitDialog != null) {
            timeoutHandler.removeMessages(101);
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (isActivityDestroyed()) {
            return;
        }
        waitDialog = ProgressDialog.show(this, "Ждите", message);
    }

    /**
     * Relies on the tooltip that onStart creates.
     */
    public void showTooltip(View view, String message) {
        tooltip.setText(message);
        tooltip.showTimed(view);
    }

    /**
     * Each receiver is unregistered in its own try, so a failure on the first still lets the
     * second be removed.
     */
    protected void unregisterReceivers() {
        try {
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(closedReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the shared commands only while active. FSMToken is answered with FSMToken|token as a
     * session broadcast, and any other op is left to onServerCommand.
     */
    protected void dispatchEvent(String op, String[] cmds, String message) {
        if (!active) {
            return;
        }
        if (op.equals("achPRGS")) {
            showAchievementProgress(cmds);
        } else if (op.equals("achCMPLT")) {
            showAchievement(cmds);
        } else if (op.equals("FSMToken")) {
            BroadcastSender.sendSessionBroadcast(this, "FSMToken|" + FireBase.token);
        } else if (op.equals("newGift") || op.equals("checkNewGift")) {
            showNewGiftDialog(cmds);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        AppLog.logInfo(getClass().getSimpleName(), "FINALIZE");
        super.finalize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Follows the backlight setting as it stands in GamePrefs when the activity is created.
        if (GamePrefs.backlightEnabled) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        destroyed = false;
        // Requested before subclasses set their content, since window features must be requested
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        appContext = this;
        // The sound manager is shared through the application object.
        soundManager = ((GameApplication) getApplication()).getSoundManager();
        registerReceivers();
        AppLog.logInfo(getClass().getSimpleName(), "ONCREATE");
    }

    @Override
    protected void onDestroy() {
        // destroyed is set first, so messages that arrive during teardown are dropped.
        destroyed = true;
        active = false;
        unregisterReceivers();
        dismissTooltip();
        hideWaitDialog();
        AppLog.logInfo(getClass().getSimpleName(), "ONDESTROY");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.logInfo(getClass().getSimpleName(), "ONRESTART");
    }

    @Override
    protected void onResume() {
        AppLog.logInfo(getClass().getSimpleName(), "ONRESUME");
        active = true;
        appContext = this;
        super.onResume();
    }

    @Override
    public void onStart() {
        // A new tooltip is made on every start, before the online check.
        tooltip = new TooltipPopup(appContext);
        active = true;
        super.onStart();
        // When the socket is offline, any screen other than Auth clears notices and the wait
        // dialog, opens Auth with CLEAR_TOP and finishes, skipping resetForContext.
        if (!SocketClient.isOnline() && !getClass().getName().equals(Auth.class.getName())) {
            GameNotifier.dismissAll();
            hideWaitDialog();
            Intent intent = new Intent(this, Auth.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        GameNotifier.resetForContext(this);
        AppLog.logInfo(getClass().getSimpleName(), "ONSTART");
    }

    @Override
    public void onStop() {
        // Clearing active first stops dispatchEvent from showing notices; the open fragment is
        // then closed as the screen leaves view.
        active = false;
        closeFragment();
        super.onStop();
        AppLog.logInfo(getClass().getSimpleName(), "ONSTOP");
    }
}
