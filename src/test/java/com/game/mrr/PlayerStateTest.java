/*
 * Plain JUnit test of PlayerState.parseState. It builds one state string of slash-separated
 * fields, each a key followed by bar-separated values, and checks the static getters afterwards.
 */
package com.game.mrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerStateTest {
    /**
     * Pads to count slots with the literal text null. For example, slots(3, "x") gives
     * "|x|null|null". Each slot starts with a bar, so the result can follow a field name directly.
     */
    static String slots(int count, String... filled) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) s.append('|').append(i < filled.length ? filled[i] : "null");
        return s.toString();
    }

    @Test
    public void jupdateBodySetsTheWholePlayerState() {
        // PlayerState is static, so it is reset first to keep other tests' values out.
        PlayerState.reset();
        // Items are #-separated. The checks below read the rod's 900 as condition and 1 as weight,
        // the line's 3 as weight, and the bait's 20 as count.
        String rod = "Удочка#900#1#0#\\image\\tackle\\rod1.png", reel = "Катушка#1000#40#0#\\r.png",
                line = "Леска#100#3#30#\\l.png", hook = "Fider#10#0#0#\\h.png", bait = "Червь#20#0#\\b.png";
        PlayerState.parseState("plname|Рыбак/money|750/echolot|true/experiance|12/pin|1/location|lake"
                + "/pUdocki" + slots(10, rod) + "/pKatushki" + slots(10, reel) + "/pLeski" + slots(10, line)
                + "/pKruchki" + slots(10, hook) + "/pNagivki" + slots(10, bait)
                + "/CollectSpin|" + rod + "|" + reel + "|" + line + "|" + hook + "|" + bait
                + "/pSadok" + slots(50, "окунь.350") + "/Put|a/pSumka" + slots(10, "Фонарь"));
        assertEquals("Рыбак", PlayerState.getPlayerName());
        assertEquals(750, PlayerState.getMoney());
        assertTrue(PlayerState.isEchoLot());
        assertEquals(12, PlayerState.getExperience());
        assertEquals(900, PlayerState.getUdockiSlots()[0].condition);
        assertEquals(1, PlayerState.getUdockiSlots()[0].weight);
        // A slot holding the text null must parse to a null entry.
        assertNull(PlayerState.getUdockiSlots()[1]);
        assertEquals(20, PlayerState.getNagivkiSlots()[0].count);
        assertEquals(3, PlayerState.getCollectSpin().line.weight);
        assertTrue(PlayerState.isCollectSpinReady());
        assertEquals(com.game.mrr.fishing.RigKind.DONKA, PlayerState.getRigKind());
        assertEquals("окунь.350", PlayerState.getSavedItems()[0]);
        // Only one of the 50 cage slots is filled, so countNonNull gives 1.
        assertEquals(1, PlayerState.countNonNull(PlayerState.getSavedItems()));
        assertEquals("Фонарь", PlayerState.getSumkaItems()[0]);
    }
}
