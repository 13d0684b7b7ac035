/*
 * Shows the fish saved in PlayerState and sells them all with one server request. onSell
 * broadcasts "sellfish"; the reply reaches onSaleConfirmed, which replaces the fish list with a
 * report from showSaleReport and then requests "jupdate". A time receiver registered in onCreate
 * and unregistered in onDestroy keeps the clock and day fields current while the activity exists.
 */
package com.game.mrr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.mrr.gui_helpers.GameNotifier;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.GameTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FishSale extends BaseGameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishsale);
        registerReceiver(timeReceiver, new IntentFilter(BroadcastSender.timeKey));
        loadSalesList();
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    /**
     * Builds rows the same way as the fish bag screen, with fixed texts: each "name.weight" entry
     * gives an upper-cased name and a weight from formatMass, and an empty list gives one
     * placeholder row.
     */
    private List<Map<String, ?>> buildFishRows() {
        List<Map<String, ?>> fish = new ArrayList<Map<String, ?>>();

        if (PlayerState.countNonNull(PlayerState.getSavedItems()) > 0) {
            String[] tank = PlayerState.getSavedItems();

            for (String one : tank) {
                if (one != null) {
                    Map<String, String> item = new HashMap<String, String>();
                    String[] mas = one.split("\\.");

                    item.put("name", mas[0].toUpperCase());
                    item.put("mass", formatMass(Integer.parseInt(mas[1])));
                    fish.add(item);
                }
            }
        } else {
            Map<String, String> item = new HashMap<String, String>();

            item.put("name", "Садок пуст");
            item.put("mass", "пора на рыбалку");
            fish.add(item);
        }

        return fish;
    }

    /**
     * Wraps each report line in a map under "mass" for the one-field row layout. If PlayerState
     * holds no saved items, the result is empty regardless of the lines. showSaleReport calls this
     * before onSaleConfirmed sends "jupdate", so the check sees the items from the last parsed
     * update.
     */
    private List<Map<String, ?>> toRowMaps(List<String> textLines) {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();

        if (PlayerState.countNonNull(PlayerState.getSavedItems()) > 0) {
            for (String oneLine : textLines) {
                Map<String, String> item = new HashMap<String, String>();

                item.put("mass", oneLine);
                rows.add(item);
            }
        }
        return rows;
    }

    /**
     * This update does not rebuild the list, so a sale report stays on screen after the refresh;
     * an empty player name still sends a disconnect broadcast.
     */
    private void applyProfileUpdate(String message) {
        hideWaitDialog();
        PlayerState.parseState(message.substring(8));

        if (PlayerState.getPlayerName().length() <= 0) {
            BroadcastSender.sendDisconnectBroadcast(appContext, "Ошибка обновления");
        }
    }

    /**
     * 999 gives "999 гр.", 1000 stays in grams, and 2500 gives "2.5 кг.".
     */
    private String formatMass(int weight) {
        String result = String.valueOf(weight) + " гр.";

        if (weight > 1000) {
            result = String.valueOf(weight / 1000.0f) + " кг.";
        }
        return result;
    }

    /**
     * Any result except "not possible" counts as a sale: kassaSound plays, the report replaces the
     * list, and a refresh is requested. On "not possible" only the wait dialog is closed.
     */
    private void onSaleConfirmed(String[] parts) {
        hideWaitDialog();

        if (!parts[1].equals("not possible")) {
            if (GamePrefs.effectsEnabled) {
                soundManager.kassaSound.play(GamePrefs.effectsVolume);
            }
            showSaleReport(parts);
            showWaitDialog("Обновление");
            BroadcastSender.sendSessionBroadcast(appContext, "jupdate");
            ((TextView) findViewById(R.id.fishsaleoperation)).setText("Продано");
        }
    }

    private void loadSalesList() {
        ((ListView) findViewById(R.id.fishsalelist)).setAdapter(
			new SimpleAdapter(
				this,
				buildFishRows(),
				R.layout.shop2row,
				new String[] { "name", "mass" },
				new int[] { R.id.shop2row_bigtext, R.id.shop2row_smolltext }
			)
		);
    }

    BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both fields are looked up on every broadcast and checked for null, so a layout
            // without them causes no error. Index 1 of the display array goes to the time field,
            // index 0 to the day.
            final TextView timeField = ((TextView) findViewById(R.id.Timefield));
            final TextView dayField = ((TextView) findViewById(R.id.dayname));

            if (timeField != null) {
                timeField.setText(GameTime.getDisplay()[1]);
            }
            if (dayField != null) {
                dayField.setText(GameTime.getDisplay()[0]);
            }
        }
    };

    /**
     * With more than three parts, parts[1] is the fish count, parts[2] through the second-to-last
     * are "name.weight=price" entries (empty ones skipped), and the last is "something=price" for
     * the total weight. For example, "pike.1250=40" adds the lines "pike" and "1.25кг.-40" and
     * adds 40 to the total. A last part "x=100" then adds 100, giving 140. With three or fewer
     * parts, parts[2] alone holds the "=price" sum.
     */
    private void showSaleReport(String[] parts) {
        ListView fishsalelist = (ListView) findViewById(R.id.fishsalelist);
        List<String> saleOutput = new ArrayList<String>();
        int paymentTotal = 0;

        if (parts.length > 3) {
            saleOutput.add("Всего продано рыб - ".concat(parts[1]));
            saleOutput.add("Из них зачетных:");
            saleOutput.add("----------------");

            for (int i = 2; i <= parts.length - 2; i++) {
                if (!parts[i].equals("")) {
                    float weight = Integer.parseInt(parts[i].split("\\.")[1].split("\\=")[0]);
                    String unit = "гр.";
                    String value = String.valueOf((int) weight);

                    if (weight > 1000) {
                        value = String.valueOf(weight / 1000.0f);
                        unit = "кг.";
                    }
                    saleOutput.add(parts[i].split("\\.")[0]);
                    saleOutput.add(value + unit + "-" + parts[i].split("\\=")[1]);
                    saleOutput.add(" ");
                    paymentTotal = paymentTotal + Integer.parseInt(parts[i].split("\\=")[1]);
                }
            }

            saleOutput.add("----------------");
            saleOutput.add("Сумма за общий вес - " + parts[parts.length - 1].split("\\=")[1]);
            paymentTotal = paymentTotal + Integer.parseInt(parts[parts.length - 1].split("\\=")[1]);
        } else {
            saleOutput.add("Всего продано - " + parts[1]);
            saleOutput.add("_______________________");
            saleOutput.add("Сумма за общий вес - " + parts[2].split("\\=")[1]);
            paymentTotal = paymentTotal + Integer.parseInt(parts[2].split("\\=")[1]);
        }

        saleOutput.add("Общая сумма - " + String.valueOf(paymentTotal));
        fishsalelist.setAdapter(
			new SimpleAdapter(
				this, 
				toRowMaps(saleOutput), 
				R.layout.onefieldrow,
				new String[] { "mass" }, 
				new int[] { R.id.fishmas }
			)
		);
    }

    /**
     * The request is sent only when saved fish exist; otherwise a toast reports the empty list and
     * nothing is broadcast.
     */
    public void onSell(View v) {
        if (GamePrefs.effectsEnabled) {
            soundManager.clickSound.play(GamePrefs.effectsVolume);
        }

        if (PlayerState.countNonNull(PlayerState.getSavedItems()) > 0) {
			showWaitDialog("Продажа");
			BroadcastSender.sendSessionBroadcast(appContext, "sellfish");
		} else GameNotifier.showToast(this, "Садок пуст", 1500);
    }

    @Override
    protected void onServerCommand(String cmd, String[] args, String message) {
        if (cmd.equals("jupdate")) { // главное - обновить информацию
            applyProfileUpdate(message);
        }

        if (cmd.equals("sellfish")) {
            onSaleConfirmed(args);
        }
    }

    @Override
    protected void onConnectionClosed(String message) {
        hideWaitDialog();
        Intent startMain = new Intent(this, Auth.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
    }
}
