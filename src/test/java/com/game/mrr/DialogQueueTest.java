/*
 * Drives a DialogQueue on a bare Robolectric activity through its two phases of questions. Items
 * enqueued with the last flag false show one at a time, each opening only after the one before it
 * is answered. An item enqueued with that flag true is held back: the fourth second-phase callback
 * fires instead, and the dialog opens only on showNextSecond. Every listener appends to answers,
 * so the last assertion checks both the order and which listener each button reaches.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {
    @Test
    public void firstPhaseShowsAtOnceAndSecondWaitsUntilAsked() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> answers = new ArrayList<>();
        // pending[0] counts calls of the callback run when a second-phase item is held, pending[1]
        // counts calls of the one run after it is answered; an array lets the lambdas change them.
        int[] pending = {0, 0};
        DialogQueue queue = new DialogQueue(activity);
        queue.setFirstListeners(k -> answers.add("pa/" + k + "/1"), k -> answers.add("pa/" + k + "/0"),
                k -> answers.add("pa/" + k + "/ok"));
        queue.setSecondListeners(k -> answers.add("dpa/" + k + "/1"), k -> answers.add("dpa/" + k + "/0"),
                k -> answers.add("dpa/" + k + "/ok"), () -> pending[0]++, () -> pending[1]++);

        queue.enqueue("q1", "Вопрос", "Да?", true, false);
        queue.enqueue("n1", "Новость", "Текст", false, false);
        // The latest dialog is still q1, so enqueueing n1 opened nothing while q1 was showing.
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Вопрос", ((TextView) first.findViewById(R.id.question_headertext)).getText().toString());
        // button_1 reaches the "1" listener ("pa/q1/1"), and closing q1 lets the queued notice
        // open.
        first.findViewById(R.id.question_button_1).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("Текст", ((TextView) notice.findViewById(R.id.question_text_text2)).getText().toString());
        // A notice, fourth argument false, is answered through button_12 and the "ok" listener.
        notice.findViewById(R.id.question_button_12).performClick();

        // No new dialog shows, so the latest one is still the closed notice.
        queue.enqueue("d1", "Позже", "Нет?", true, true);
        assertEquals(1, pending[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        queue.showNextSecond();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // button_2 reaches the second-phase "0" listener and then bumps pending[1].
        second.findViewById(R.id.question_button_2).performClick();
        assertEquals(1, pending[1]);
        assertEquals(List.of("pa/q1/1", "pa/n1/ok", "dpa/d1/0"), answers);
    }
}
