/*
 * Keeps two FIFO queues of dialog requests, each shown one at a time. First-phase requests are
 * shown as soon as nothing else of that phase is on screen, and answering or cancelling one shows
 * the next. Second-phase requests are only stored: the enqueued listener is told, and each is
 * shown only when showNextSecond is called. Answering a second-phase dialog dismisses it without
 * advancing, and runs the empty listener if nothing is left. A cancelable request becomes a
 * two-button question; any other request becomes a one-button notice. Answers go to the consumers
 * set through setFirstListeners and setSecondListeners as the request's key.
 */
package com.game.mrr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.mrr.callbacks.ObjectConsumer;
import com.game.mrr.callbacks.Task;

import java.util.ArrayList;
import java.util.List;

public class DialogQueue {
    /**
     * Hands the key to its consumer, then dismisses the dialog. It does not show the next request;
     * the owner must call showNextSecond again.
     */
    private class SecondAnswerListener implements View.OnClickListener {
        ObjectConsumer handler;
        String key;

        public SecondAnswerListener(ObjectConsumer handler, String key) {
            this.handler = handler;
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            handler.accept(key);
            // The answered request was already removed from the queue in showNextSecond, so an
            // empty queue here means it was the last one.
            if (secondQueue.isEmpty() && secondEmptyListener != null)
                secondEmptyListener.run();
            if (secondDialog != null) {
                secondDialog.dismiss();
                secondDialog = null;
            }
        }
    }

    /**
     * Unlike the second-phase listener, this chains straight on: showNextFirst dismisses the
     * current dialog and opens the next queued one.
     */
    private class FirstAnswerListener implements View.OnClickListener {
        ObjectConsumer handler;
        String key;

        public FirstAnswerListener(ObjectConsumer handler, String key) {
            this.handler = handler;
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            handler.accept(key);
            showNextFirst();
        }
    }

    private class DialogRequest {
        public String key;
        public String title;
        public String message;
        public boolean cancelable;

        public DialogRequest(String key, String title, String message, boolean cancelable) {
            this.key = key;
            this.title = title;
            this.message = message;
            this.cancelable = cancelable;
        }
    }

    private Context context;
    /**
     * Each consumer receives the request key. Positive and negative serve question dialogs, and
     * inform serves one-button dialogs. The matching one must be set before a dialog of that kind
     * is answered, or the call throws NullPointerException.
     */
    private ObjectConsumer firstPositive;
    private ObjectConsumer firstNegative;

    private ObjectConsumer secondPositive;
    private ObjectConsumer secondNegative;

    private ObjectConsumer secondInform;
    private ObjectConsumer firstInform;
    private Task secondEnqueuedListener;
    private Task secondEmptyListener;

    /**
     * A non-null firstDialog means a first-phase dialog is on screen. enqueue relies on this to
     * decide whether to start showing.
     */
    private Dialog firstDialog;
    private Dialog secondDialog;

    private List<DialogRequest> firstQueue;
    private List<DialogRequest> secondQueue;

    public DialogQueue(Context context) {
        this.context = context;
        firstQueue = new ArrayList<DialogRequest>();
        secondQueue = new ArrayList<DialogRequest>();
    }

    /**
     * When the queue is empty, firstDialog is left null, so the next first-phase enqueue starts
     * the display again.
     */
    private synchronized void showNextFirst() {
        if (firstDialog != null) {
            firstDialog.dismiss();
            firstDialog = null;
        }
        if (firstQueue.size() == 0)
            return;
        DialogRequest request = firstQueue.remove(0);
        firstDialog = new Dialog(context, R.style.FullHeightDialog);
        // cancelable picks the layout: true gives the question layout with two buttons, false
        // gives the inform layout with a single button.
        if (request.cancelable) {
            firstDialog.setContentView(R.layout.question);
            TextView questionText = (TextView) firstDialog.findViewById(R.id.question_headertext);
            TextView messageText = (TextView) firstDialog.findViewById(R.id.question_text_text);
            Button b1 = (Button) firstDialog.findViewById(R.id.question_button_1);
            Button b2 = (Button) firstDialog.findViewById(R.id.question_button_2);
            questionText.setText(request.title);
            messageText.setText(request.message);
            b1.setOnClickListener(new FirstAnswerListener(firstPositive, request.key));
            b2.setOnClickListener(new FirstAnswerListener(firstNegative, request.key));

        } else {
            firstDialog.setContentView(R.layout.inform);
            TextView questionText = (TextView) firstDialog.findViewById(R.id.question_headertext2);
            TextView messageText = (TextView) firstDialog.findViewById(R.id.question_text_text2);
            Button b1 = (Button) firstDialog.findViewById(R.id.question_button_12);

            questionText.setText(request.title);
            messageText.setText(request.message);
            b1.setOnClickListener(new FirstAnswerListener(firstInform, request.key));
        }
        firstDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel, such as the back key, counts as a negative answer for questions and as
                // the acknowledgement for notices. The queue then advances just as it does after a
                // button press.
                if (!request.cancelable)
                    firstInform.accept(request.key);
                else
                    firstNegative.accept(request.key);
                showNextFirst();
            }
        });
        firstDialog.show();
    }

    /**
     * Example: enqueue A then B in the first phase. A is shown at once and B waits; answering or
     * cancelling A then shows B.
     */
    public synchronized void enqueue(String key, String title, String message, boolean cancelable, boolean secondPhase) {
        if (!secondPhase) {
            firstQueue.add(new DialogRequest(key, title, message, cancelable));
            if (firstDialog == null) {
                showNextFirst();
            }
        } else {
            // deferred requests wait for showNextSecond(); the listener is told one is pending
            secondQueue.add(new DialogRequest(key, title, message, cancelable));
            if (secondEnqueuedListener != null) {
                secondEnqueuedListener.run();
            }
        }
    }

    public synchronized void showNextSecond() {
        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
        }
        // An empty queue runs the empty listener instead of showing anything, so a caller can use
        // showNextSecond to learn that all second-phase requests are done.
        if (secondQueue.size() == 0) {
            if (secondEmptyListener != null) {
                secondEmptyListener.run();
            }
            return;
        }
        DialogRequest request = secondQueue.remove(0);
        secondDialog = new Dialog(context, R.style.FullHeightDialog);
        if (request.cancelable) {
            secondDialog.setContentView(R.layout.question);
            TextView questionText = (TextView) secondDialog.findViewById(R.id.question_headertext);
            TextView messageText = (TextView) secondDialog.findViewById(R.id.question_text_text);
            Button b1 = (Button) secondDialog.findViewById(R.id.question_button_1);
            Button b2 = (Button) secondDialog.findViewById(R.id.question_button_2);
            questionText.setText(request.title);
            messageText.setText(request.message);
            b1.setOnClickListener(new SecondAnswerListener(secondPositive, request.key));
            b2.setOnClickListener(new SecondAnswerListener(secondNegative, request.key));
        } else {
            secondDialog.setContentView(R.layout.inform);
            TextView questionText = (TextView) secondDialog.findViewById(R.id.question_headertext2);
            TextView messageText = (TextView) secondDialog.findViewById(R.id.question_text_text2);
            Button b1 = (Button) secondDialog.findViewById(R.id.question_button_12);
            questionText.setText(request.title);
            messageText.setText(request.message);
            b1.setOnClickListener(new SecondAnswerListener(secondInform, request.key));
        }
        secondDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Mirrors SecondAnswerListener: the cancel is reported, the empty listener runs if
                // this was the last request, and no next dialog is opened.
                if (!request.cancelable)
                    secondInform.accept(request.key);
                else
                    secondNegative.accept(request.key);
                if (secondQueue.isEmpty() && secondEmptyListener != null)
                    secondEmptyListener.run();
                if (secondDialog != null) {
                    secondDialog.dismiss();
                    secondDialog = null;
                }
            }
        });
        secondDialog.show();
    }

    /**
     * Pending requests are dropped without calling any consumer, and all listeners become null.
     * The two setters must be called again before new dialogs are answered.
     */
    public synchronized void clearAll() {
        firstQueue.clear();
        secondQueue.clear();
        if (firstDialog != null) {
            firstDialog.dismiss();
            firstDialog = null;
        }
        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
        }
        firstPositive = null;
        firstNegative = null;
        firstInform = null;
        secondPositive = null;
        secondNegative = null;
        secondInform = null;
        secondEnqueuedListener = null;
        secondEmptyListener = null;
    }

    /**
     * Unlike the queue methods, the setters are not synchronized.
     */
    public void setSecondListeners(ObjectConsumer positive, ObjectConsumer negative, ObjectConsumer inform, Task enqueued, Task empty) {
        secondPositive = positive;
        secondNegative = negative;
        secondInform = inform;
        secondEnqueuedListener = enqueued;
        secondEmptyListener = empty;
    }

    public void setFirstListeners(ObjectConsumer positive, ObjectConsumer negative, ObjectConsumer inform) {
        firstPositive = positive;
        firstNegative = negative;
        firstInform = inform;
    }
}
