/*
 * Static notification hub that shows one popup window at a time, one toast at a time, and a keyed
 * set of repeating windows cycled on a two-minute timer. All state is static and shared by every
 * caller: windows wait in windowQueue, toasts in toastQueue, and repeating windows in
 * repeatedWindows in insertion order. One handler drives progress through three messages: 101 when
 * the popup slot frees, 102 when the toast slot frees, and 103 to show the next repeating window.
 * resetForContext must run before showQuestion, because it sets the context that dialog uses; it
 * also moves every queued item onto the new context.
 */
package com.game.mrr.gui_helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.game.mrr.R;
import com.game.mrr.callbacks.IoTask;
import com.game.mrr.gui_helpers.toast.TextToast;
import com.game.mrr.gui_helpers.toast.GameToast;
import com.game.mrr.util.AppLog;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Queue;

public class GameNotifier {
    /**
     * Windows waiting while a popup is shown; unbounded and first in, first out.
     */
    private static Queue<GameToast> windowQueue = new ArrayDeque<>();
    /**
     * Repeating windows by key, in insertion order. Each 103 shows the first one and moves it to
     * the end.
     */
    private static LinkedHashMap<String, GameToast> repeatedWindows = new LinkedHashMap<>();
    /**
     * Toasts waiting while a toast is shown; enqueueToast keeps at most four.
     */
    private static Queue<GameToast> toastQueue = new ArrayDeque<>();

    /**
     * The popup now on screen, or null when the slot is free. showWindow and addRepeatedWindow
     * check it to decide between queueing and showing.
     */
    private static PopupWindow popupWindow;
    /**
     * The toast now shown; while it is non-null, new toasts are queued.
     */
    private static Toast toast;


    /**
     * Context set by resetForContext and used only to build question dialogs.
     */
    private static Context appContext;
    /**
     * The last question dialog built; dismissAll and resetForContext close it.
     */
    private static Dialog questionDialog;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that first loads this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = "";

            switch (msg.what) {
                // 101: the popup slot is free. Re-arm the repeat timer, then show the next queued
                // window. A popup closed here sends no further 101, which would close the next one.
                case 101:
                    if (popupWindow != null) {
                        popupWindow.setOnDismissListener(null);
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                    text = "CLOSE WINDOW";
                    AppLog.logInfo("GAMENOTIFICATION", text);

                    // Any pending repeat is cancelled and, when repeating windows exist,
                    // rescheduled for 120000 ms (two minutes) later, so the wait restarts from
                    // each closed popup.
                    if (handler.hasMessages(103)) {
                        handler.removeMessages(103);
                    }

                    if (!repeatedWindows.isEmpty()) {
                        handler.sendEmptyMessageDelayed(103, 120000);
                        AppLog.logInfo("GAMENOTIFICATION", "SCHEDULED PERIODIC DIALOG. COUNT:" + String.valueOf(repeatedWindows.size()));
                    }

                    // The next queued window is shown right away.
                    if (!windowQueue.isEmpty()) {
                        showPopup(windowQueue.poll());
                        text = "POLL FROM WINDOW QUEUE. COUNT:" + String.valueOf(windowQueue.size());
                        AppLog.logInfo("GAMENOTIFICATION", text);
                    }
                    break;
                case 102:

                    // The toast is cancelled and the slot freed. The oldest queued toast then goes
                    // to enqueueToast, which shows it because toast is now null.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }

                    text = "CLOSE TOAST";
                    AppLog.logInfo("GAMENOTIFICATION", text);

                    if (!toastQueue.isEmpty()) {
                        enqueueToast(toastQueue.poll());
                        text = "POLL FROM TOAST QUEUE. COUNT:" + String.valueOf(toastQueue.size());
                        AppLog.logInfo("GAMENOTIFICATION", text);
                    }
                    break;
                case 103:
                    // The current popup, whichever it is, closes without sending a 101 before the
                    // repeating window replaces it.
                    if (popupWindow != null) {
                        popupWindow.setOnDismissListener(null);
                        popupWindow.dismiss();
                        popupWindow = null;
                    }


                    if (!repeatedWindows.isEmpty()) {
                        // Re-adding moves the window to the end, so the next 103 shows another one.
                        String key = repeatedWindows.keySet().iterator().next();
                        // With keys A then B, the first 103 shows A and leaves the order B, A; the
                        // next 103 shows B.
                        GameToast gameToast = repeatedWindows.remove(key);

                        repeatedWindows.put(key, gameToast);
                        showPopup(gameToast);

                        text = "SHOW REPEATED WINDOW FROM QUEUE. KEY:" + key + " COUNT:" + String.valueOf(repeatedWindows.size());
                        AppLog.logInfo("GAMENOTIFICATION", text);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes the window so later 103 messages skip it; a 103 that is already scheduled stays in
     * place.
     */
    public static synchronized void removeRepeatedWindow(String key) {
        if (repeatedWindows.containsKey(key)) {
            repeatedWindows.remove(key);
            AppLog.logInfo("GAMENOTIFICATION", "DISABLE REPEATED WINDOWS FROM QUEUE. COUNT:" + String.valueOf(repeatedWindows.size()));
        }
    }

    /**
     * Clears all three queues and cancels the repeat timer. The popup is dismissed with its
     * listener still set, so its 101 finds nothing to show and schedules nothing. A toast already
     * on screen is left as is.
     */
    public static synchronized void dismissAll() {
        windowQueue.clear();
        toastQueue.clear();
        repeatedWindows.clear();

        if (handler.hasMessages(103)) {
            handler.removeMessages(103);
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (questionDialog != null) {
            questionDialog.dismiss();
            questionDialog = null;
        }

        AppLog.logInfo("GAMENOTIFICATION", "DISMISSALL");
    }

    /**
     * The popup's dismiss listener posts a 101 that runs after this method returns, so the next
     * queued window appears with the context rebindContext has just set.
     */
    public static synchronized void resetForContext(Context context) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (questionDialog != null) {
            questionDialog.dismiss();
            questionDialog = null;
        }

        appContext = context;
        rebindContext(context);
    }

    /**
     * Re-adding an existing key drops the old window and puts the new one at the end of the order.
     */
    public static synchronized void addRepeatedWindow(String key, GameToast window) {
        if (repeatedWindows.containsKey(key)) {
            repeatedWindows.remove(key);
            AppLog.logInfo("GAMENOTIFICATION", "REMOVE OLD REPEATED WINDOWS FROM QUEUE. COUNT:" + String.valueOf(repeatedWindows.size()));
        }

        repeatedWindows.put(key, window);

        AppLog.logInfo("GAMENOTIFICATION", "ADD NEW REPEATED WINDOWS TO QUEUE. COUNT:" + String.valueOf(repeatedWindows.size()));

        // When the window's context is gone, a 101 moves the window queue on, and the window stays
        // in repeatedWindows.
        if (ContextChecker.isContextGone(window.getContext())) {
            String text = "CONTEXT FINISHING. WINDOW TEXT: " + window.toString();

            AppLog.logInfo("GAMENOTIFICATION", text);

            handler.sendEmptyMessage(101);
            return;
        }

        // With the slot free, the window appears at once through 103; otherwise it waits for the
        // 103 scheduled when the current popup closes.
        if (popupWindow == null) {
            handler.sendEmptyMessage(103);
        }
    }

    /**
     * Not synchronized, and depends on appContext from resetForContext. Either button runs its
     * task if one was given, logs any exception from it, and then closes questionDialog.
     */
    public static void showQuestion(final String title, final String description,
                                    final IoTask onPositiveClick,
                                    final IoTask onNegativeClick) {
        questionDialog = new Dialog(appContext, R.style.FullHeightDialog);
        questionDialog.setContentView(R.layout.question);

        Button positiveButton = questionDialog.findViewById(R.id.question_button_1);
        Button negativeButton = questionDialog.findViewById(R.id.question_button_2);

        TextView headerText = questionDialog.findViewById(R.id.question_headertext);
        TextView descriptionText = questionDialog.findViewById(R.id.question_text_text);

        headerText.setText(title);
        descriptionText.setText(description);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPositiveClick != null) {
                    try {
                        onPositiveClick.run();
                    } catch (Exception e) {
                        AppLog.logError("GAMENOTIFICATION", "QUESTIONPOSITIVECLICK", e);
                    }
                }

                questionDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNegativeClick != null)
                    try {
                        onNegativeClick.run();
                    } catch (Exception e) {
                        AppLog.logError("GAMENOTIFICATION", "QUESTIONNEGATIVECLICK", e);
                    }

                questionDialog.dismiss();
            }
        });

        questionDialog.show();
    }

    /**
     * Wraps the text in a TextToast and queues it like any other toast.
     */
    public static synchronized void showToast(Context context, String text, int duration) {
        enqueueToast(new TextToast(context, text));
    }

    /**
     * While a toast is showing, the new one is queued. When more than three wait, the oldest is
     * dropped first: with four waiting, one is removed and the new one makes four again.
     */
    public static synchronized void enqueueToast(GameToast gameToast) {
        try {
            if (toast != null) {
                if (toastQueue.size() > 3) {
                    toastQueue.remove();
                }
                toastQueue.offer(gameToast);

                AppLog.logInfo("GAMENOTIFICATION", "ADD TO TOAST QUEUE. COUNT:" + String.valueOf(toastQueue.size()));

                return;
            }

            // When the toast's context is gone, the toast is skipped and a 102 is sent so the next
            // one is tried.
            if (ContextChecker.isContextGone(gameToast.getContext())) {
                String text = "CONTEXT FINISHING. TOAST TEXT: " + gameToast.toString();
                AppLog.logInfo("GAMENOTIFICATION", text);

                handler.sendEmptyMessage(102);
                return;
            }

            AppLog.logInfo("GAMENOTIFICATION", gameToast.toString());

            // The toast is built with LENGTH_LONG, but the 102 posted after
            // gameToast.getDuration() milliseconds cancels it and frees the slot.
            toast = Toast.makeText(gameToast.getContext(), null, Toast.LENGTH_LONG);
            toast.setView(gameToast.getView());
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 4);

            handler.sendEmptyMessageDelayed(102, gameToast.getDuration());
            toast.show();
        } catch (Exception e) {
            // Any failure still sends 102, so the toast queue does not stall.
            e.printStackTrace();
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Null is ignored. With a popup showing, the window is queued; with a gone context, a 101
     * moves the queue on; otherwise it is shown at once. A failure also sends 101.
     */
    public static synchronized void showWindow(GameToast toast) {
        if (toast == null) return;

        try {
            if (popupWindow != null) {
                windowQueue.add(toast);
                AppLog.logInfo("GAMENOTIFICATION", "ADD TO WINDOWS QUEUE. COUNT:" + String.valueOf(windowQueue.size()));
                return;
            }

            if (ContextChecker.isContextGone(toast.getContext())) {
                String text = "CONTEXT FINISHING. WINDOW TEXT: " + toast.toString();
                AppLog.logInfo("GAMENOTIFICATION", text);

                handler.sendEmptyMessage(101);
                return;
            }

            showPopup(toast);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(101);
        }
    }


    /**
     * Moves every queued toast, window and repeating window onto the new context.
     */
    private static void rebindContext(Context context) {
        for (GameToast toast : toastQueue) {
            toast.setContext(context);
        }

        for (GameToast toast : windowQueue) {
            toast.setContext(context);
        }

        for (GameToast toast : repeatedWindows.values()) {
            toast.setContext(context);
        }
    }

    /**
     * A click on the content runs the listener and sends 101. A dismiss from outside the handler
     * also sends 101.
     */
    private static void showPopup(final GameToast toast) {
        toast.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast.listener != null) {
                    try {
                        toast.listener.run();
                    } catch (Exception ex) {
                        AppLog.logError("GAMENOTIFICATION", "ONCLICK", ex);
                    }
                }

                handler.sendEmptyMessage(101);
            }
        });

        popupWindow = new PopupWindow(toast.getContext());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A touch outside dismisses the popup, which fires the dismiss listener and its 101.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(toast.getView());
        popupWindow.setAnimationStyle(R.style.VerticalSlideFadeAnimation);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener( ) {
            @Override
            public void onDismiss() {
                handler.sendEmptyMessage(101);
            }
        });

        // The popup appears horizontally centred at the top, positioned through the toast's own
        // view.
        popupWindow.showAtLocation(toast.getView(), Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);

        AppLog.logInfo("GAMENOTIFICATION", "SHOW WINDOW");
    }
}
