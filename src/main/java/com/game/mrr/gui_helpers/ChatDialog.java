/*
 * Full-screen chat dialog that lists chat messages, lets the user pick a recipient, sends public
 * or private lines, and offers per-player actions through popups. The chosen recipient lives in
 * selectedTarget. The spinner listener writes it, and the send paths, the target popup and the
 * moderator panel read it. The value "всем" stands for no chosen player. Sends and requests leave
 * as slash-separated strings through BroadcastSender.sendSessionBroadcast. onShow calls
 * SpinBadge.reset, and onCancel calls SpinBadge.enable and closes every popup and the moderator
 * panel this dialog opened.
 */
package com.game.mrr.gui_helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.game.mrr.BaseGameActivity;
import com.game.mrr.GamePrefs;
import com.game.mrr.R;
import com.game.mrr.fishing.SpinBadge;
import com.game.mrr.gui_helpers.popup.ActionItem;
import com.game.mrr.gui_helpers.popup.ActionPopup;
import com.game.mrr.gui_helpers.popup.TooltipPopup;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.ChatMessageAdapter;
import com.game.mrr.util.ChatMessage;
import com.game.mrr.util.NotificationCenter;

import java.util.List;

public class ChatDialog extends Dialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnShowListener {
    /**
     * Current recipient name. It starts as "всем", is replaced by spinner picks, and falls back to
     * "всем" in updateRecipients when the name is not in the active list.
     */
    private String selectedTarget;
    /**
     * Tooltip popup created with the dialog; in this class it is only dismissed, in onCancel.
     */
    private TooltipPopup listHelper;


    /**
     * Popup opened when a named recipient is picked in the spinner; its action item is that
     * recipient's name as a String.
     */
    private ActionPopup targetList;
    /**
     * Popup opened when a chat row is tapped; its action item is the tapped ChatMessage.
     */
    private ActionPopup playerList;

    private Context context;
    private ChatMessageAdapter chatAdapter;
    private XSpiner recipientSpinner;
    private ListView chatListView;
    private TextView inputText;

    /**
     * Moderator panel now open, if any. The panel's kick, warning and silence buttons and onCancel
     * dismiss it.
     */
    private Dialog popupDialog;

    /**
     * Builds the layout and popups, then wires the spinner, send button, Enter key, player-list
     * button and message list; messages is handed to the adapter that fills the list.
     */
    public ChatDialog(final Context ctx, List<ChatMessage> messages) {
        super(ctx, R.style.FullHeightDialog);


        setContentView(R.layout.chat);
        // Match-parent size plus the fullscreen flag make the dialog cover the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = ctx;
        listHelper = new TooltipPopup(ctx);
        playerList = new ActionPopup(context);
        playerList.addAction(new
                ActionItem(10001, "Станица игрока", ResourcesCompat.getDrawable(context.getResources(), R.drawable.userinfo, null)));

        playerList.setListener(new ActionPopup.OnActionListener() {
            @Override
            public void onActionSelected(ActionPopup popup, int position, int actionId, Object item) {
                // item is whatever was passed to showAnchored. The chat list click passes a
                // ChatMessage, which may be null.
                ChatMessage sender = (ChatMessage) item;

                // Actions 10001 and 10002 both go on to the user-info request once a sender
                // exists; any other id only closes the popup.
                switch (actionId) {
                    case 10001:
                        if (sender == null) {
                            GameNotifier.showToast(context, "Не выбран игрок", 1500);
                            return;
                        }
                        break;
                    case 10002:
                        if (sender == null) {
                            return;
                        }
                        break;
                    default:
                        playerList.dismiss();
                        return;
                }
                // Asks the session for the sender's profile, e.g. "getuserinfo/player42" for a
                // message from player42.
                BroadcastSender.sendSessionBroadcast(context, "getuserinfo/" + sender.sender);
            }
        });

        targetList = new ActionPopup(ctx, LinearLayout.VERTICAL);
        targetList.addAction(new ActionItem(10001, "Страница игрока",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.userinfo, null)));

        targetList.setListener(new ActionPopup.OnActionListener() {
            @Override
            public void onActionSelected(ActionPopup popup, int position, int actionId, Object item) {
                String target = (String) item;

                // Only the profile action is handled here; any other id does nothing.
                if (actionId != 10001) {
                    return;
                }

                // An empty name or the "всем" entry is not a player, so a toast is shown instead
                // of a request.
                if (target.isEmpty() || target.equals("всем")) {
                    GameNotifier.showToast(context, "Не выбран игрок", 1500);
                    return;
                }

                BroadcastSender.sendSessionBroadcast(context, "getuserinfo/" + target);
            }
        });

        chatAdapter = new ChatMessageAdapter(context, messages);
        // "всем" is the default recipient, matching the single entry the spinner starts with.
        selectedTarget = "всем";

        chatListView = findViewById(R.id.chat_listview);
        chatListView.setAdapter(chatAdapter);

        recipientSpinner = findViewById(R.id.chat_combobox);
        // The spinner first holds only "всем"; updateRecipients later swaps in a full adapter.
        final ArrayAdapter<String> recipientAdapter = new ArrayAdapter<>(context, R.layout.users);
        recipientAdapter.add("всем");
        recipientSpinner.setAdapter(recipientAdapter);
        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedTarget is reassigned only when the picked entry differs from the current
                // one.
                if (!selectedTarget.equals(parent.getItemAtPosition(position).toString())) {
                    selectedTarget = parent.getItemAtPosition(position).toString();
                }

                // Picking any named player, the current one included, opens the target popup
                // anchored at the picked row, with the name as its item.
                if (!selectedTarget.equals("всем")) {
                    targetList.showAnchored(view, selectedTarget);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ((Button) findViewById(R.id.chat_sendbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = findViewById(R.id.chat_textview);
                // Nothing is sent while the field is empty.
                if (tv.getText().length() == 0) return;

                // Backslash, line breaks, '#' and '/' become spaces and the ends are trimmed. '/'
                // separates fields in the sent command, so "hi/there" goes out as "hi there" and
                // cannot add a field.
                String message = tv.getText().toString();
                message = message.replace('\\', ' ');
                message = message.replace('\n', ' ');
                message = message.replace('\r', ' ');
                message = message.replace('#', ' ');
                message = message.replace('/', ' ');
                message = message.trim();

                if (selectedTarget == "всем")
                    BroadcastSender.sendSessionBroadcast(context, "sayloc/" + message);
                else {
                    // A private line goes out as "sayto/<name>/<text>", e.g. "sayto/player42/hi".
                    // It is also stored through NotificationCenter.addPrivateFrom with an empty
                    // first argument, and refreshChat then redraws the list.
                    BroadcastSender.sendSessionBroadcast(context, "sayto/" + selectedTarget + "/" + message);
                    NotificationCenter.getInstance().addPrivateFrom("", selectedTarget, message);
                    refreshChat();
                }

                // The field is cleared only after the message has been sent.
                tv.setText("");
            }
        });


        ((ImageButton) findViewById(R.id.chat_userbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseGameActivity) context).showWaitDialog("Получение списка игроков");
                // Shows a wait dialog and requests nearby players with "near". context must be a
                // BaseGameActivity, or the cast throws.
                BroadcastSender.sendSessionBroadcast(context, "near");
            }
        });

        inputText = findViewById(R.id.chat_textview);
        inputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the Enter key's release is handled, and only while GamePrefs.chatEnterSends
                // is set. Every other key event returns false, so the field processes it normally.
                if (!GamePrefs.chatEnterSends || keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP)
                    return false;
                if (inputText.getText().length() == 0) return false;

                // Same cleanup and routing as the send button.
                String message = inputText.getText().toString();
                message = message.replace('\\', ' ');
                message = message.replace('\n', ' ');
                message = message.replace('\r', ' ');
                message = message.replace('#', ' ');
                message = message.replace('/', ' ');
                message = message.trim();

                if (selectedTarget == "всем")
                    BroadcastSender.sendSessionBroadcast(context, "sayloc/" + message);
                else {
                    BroadcastSender.sendSessionBroadcast(context, "sayto/" + selectedTarget + "/" + message);
                    NotificationCenter.getInstance().addPrivateFrom("", selectedTarget, message);
                    refreshChat();
                }

                inputText.setText("");
                // Returning true consumes the Enter release so the field does not also act on it.
                return true;
            }
        });

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked ChatMessage becomes the action item that playerList's listener
                // receives.
                ChatMessage notification = (ChatMessage) chatListView.getItemAtPosition(position);

                playerList.showAnchored(view, notification);
            }
        });

        // The dialog is its own show and cancel listener, which pairs SpinBadge.reset with
        // SpinBadge.enable.
        setOnShowListener(this);
        setOnCancelListener(this);
        addPoliceButton();
    }

    private void addPoliceButton() {
        // The panel button exists only while GamePrefs.isModerator is set.
        if (!GamePrefs.isModerator) return;

        ImageButton policeButton = new ImageButton(context);
        policeButton.setImageResource(R.drawable.police);
        policeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new panel from R.layout.apanel. After show it is stored in
                // popupDialog, so the action buttons and onCancel can close it.
                final Dialog policeDialog = new Dialog(context, R.style.FullHeightDialog);

                policeDialog.setContentView(R.layout.apanel);

                ToggleButton stealthButton = policeDialog.findViewById(R.id.apanel_stelsbutton);
                // The toggle starts from GamePrefs.stealthOn.
                stealthButton.setChecked(GamePrefs.stealthOn);
                stealthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The toggle is set to the opposite of the stored preference, and the
                        // request is chosen from the stored value. For example, with stealthOn
                        // false it shows on and sends "stelthon". GamePrefs.stealthOn itself is
                        // not changed here.
                        buttonView.setChecked(!GamePrefs.stealthOn);
                        BroadcastSender.sendSessionBroadcast(context,
                                GamePrefs.stealthOn ? "stelthoff" : "stelthon");
                    }
                });

                policeDialog.findViewById(R.id.apanel_kik).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // Kick, warning and silence all need a chosen player; with "всем" they
                        // show a toast and leave the panel open.
                        if (selectedTarget.equals("всем")) {
                            GameNotifier.showToast(context, "Не выбран игрок", 1500);
                            return;
                        }

                        // Sends "kick/<name>" and then closes the panel; the catch absorbs the
                        // exception thrown when popupDialog is already null.
                        BroadcastSender.sendSessionBroadcast(context, "kick/" + selectedTarget);

                        try {
                            popupDialog.dismiss();
                            popupDialog = null;
                        } catch (Exception e) {

                        }
                    }
                });

                policeDialog.findViewById(R.id.apanel_warning).setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick (View v){
                        if (selectedTarget.equals("всем")) {
                            GameNotifier.showToast(context, "Не выбран игрок", 1500);
                            return;
                        }

                        // Sends "alert/<name>" and closes the panel the same way.
                        BroadcastSender.sendSessionBroadcast(context, "alert/" + selectedTarget);

                        try {
                            popupDialog.dismiss();
                            popupDialog = null;
                        } catch (Exception e) {

                        }
                    }
                });

                policeDialog.findViewById(R.id.apanel_klyapbutton).setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick (View v){
                        if (selectedTarget.equals("всем")) {
                            GameNotifier.showToast(context, "Не выбран игрок", 1500);
                            return;
                        }

                        // The time field is looked up under the button's grandparent, so
                        // apanel_timeklyap must sit inside that layout. The request is
                        // "silence/<name>/<time text>", e.g. "silence/player42/10".
                        LinearLayout layout = (LinearLayout) v.getParent().getParent();
                        BroadcastSender.sendSessionBroadcast(context, "silence/" + selectedTarget + "/" +
                                ((TextView) layout.findViewById(R.id.apanel_timeklyap)).getText().toString());


                        try {
                            popupDialog.dismiss();
                            popupDialog = null;
                        } catch (Exception e) {

                        }
                    }
                });

                // The label is fixed when the panel opens. A later spinner pick changes the target
                // the buttons use, but not this text.
                String name = selectedTarget.equals("всем") ?
                        "Объект не выбран!" : String.format("Объект: %s", selectedTarget);

                ((TextView) policeDialog.findViewById(R.id.object_name)).setText(name);

                policeDialog.show();

                popupDialog = policeDialog;
            }
        });

        ((LinearLayout) findViewById(R.id.chatpanel_3)).addView(policeButton);
    }

    /**
     * Rebuilds the spinner from activeUsers with "всем" added after them. The current target is
     * kept when activeUsers contains it and otherwise falls back to "всем", and that entry is then
     * selected.
     */
    public void updateRecipients(List<String> activeUsers) {
        ArrayAdapter<String> recipientAdapter = new ArrayAdapter<>(context, R.layout.users, activeUsers);
        recipientAdapter.add("всем");

        if (!activeUsers.contains(selectedTarget)) {
            selectedTarget = "всем";
        }

        recipientSpinner.setAdapter(recipientAdapter);
        recipientSpinner.setSelection(recipientAdapter.getPosition(selectedTarget));
    }

    /**
     * Only tells the adapter its data changed, so changes to the message list show up after this
     * call.
     */
    public void refreshChat() {
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listHelper.dismiss();
        playerList.dismiss();
        targetList.dismiss();
        SpinBadge.enable();

        if (popupDialog != null) popupDialog.dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Paired with SpinBadge.enable() in onCancel. A plain dismiss() does not call onCancel, so
        // it skips that call.
        SpinBadge.reset();
    }
}
