/*
 * Holds the player's state in static fields shared by the whole process: name, money, experience,
 * the echoLot flag, ten slots for each tackle kind, the mounted Gear, fifty pSadok slots and two
 * ten-slot string lists. parseState overwrites these from server text, splitting records on '/',
 * fields on '|' and item attributes on '#'. The getters hand out the live arrays, not copies, so
 * callers see later parses and can change the state through them. reset swaps in fresh objects, so
 * arrays fetched before it keep their old contents.
 */
package com.game.mrr;

import com.game.mrr.fishing.RigKind;
import com.game.mrr.items.Hook;
import com.game.mrr.items.Line;
import com.game.mrr.items.Gear;
import com.game.mrr.items.Bait;
import com.game.mrr.items.Rod;
import com.game.mrr.items.Reel;

public class PlayerState {

    private static String
            playerName = "";
    private static int
            money = 0;
    private static boolean
            echoLot = false;
    private static int
            experience = 0;
    /**
     * Each slot array has exactly ten entries, and parseState fills them by index 0..9, with null
     * for an empty slot.
     */
    private static Rod[]
            udockiSlots = new Rod[10];
    private static Reel[]
            katushkiSlots = new Reel[10];
    private static Line[]
            leskiSlots = new Line[10];
    private static Hook[]
            kruchkiSlots = new Hook[10];
    private static Bait[]
            nagivkiSlots = new Bait[10];
    private static Gear
            collectSpin = new Gear();
    /**
     * Fifty entries, matching the fifty fields a pSadok record must carry. The tests read each
     * non-null entry as a species and a gram weight separated by a dot.
     */
    private static String[]
            savedItems = new String[50];
    private static String[]
            putItems = new String[10];
    private static String[]
            sumkaItems = new String[10];

    /**
     * Counts the filled slots. For example, fifty pSadok slots holding three fish and 47 nulls
     * give 3. The array itself must not be null.
     */
    public synchronized static int countNonNull(String[] array) {
        int count = 0;
        for (String item : array) {
            if (item == null)
                continue;
            ++count;
        }
        return count;
    }

    public synchronized static boolean isEchoLot() {
        return echoLot;
    }

    public synchronized static Reel[] getKatushkiSlots() {
        return katushkiSlots;
    }

    public synchronized static Hook[] getKruchkiSlots() {
        return kruchkiSlots;
    }

    public synchronized static Line[] getLeskiSlots() {
        return leskiSlots;
    }

    public synchronized static Bait[] getNagivkiSlots() {
        return nagivkiSlots;
    }

    public synchronized static Gear getCollectSpin() {
        return collectSpin;
    }

    public synchronized static int getExperience() {
        return experience;
    }

    public synchronized static String[] getSavedItems() {
        return savedItems;
    }

    /**
     * An incomplete rig gives NOTHING. Otherwise a hook named exactly Fider, Fider 2 or Fider 3
     * gives DONKA, and every other hook gives POPL. The non-short-circuit | evaluates all three
     * equals calls; the readiness check above ensures that hook.name is non-null here.
     */
    public synchronized static RigKind getRigKind() {
        if (!isCollectSpinReady()) return RigKind.NOTHING;
        return getCollectSpin().hook.name.equals("Fider") |
                getCollectSpin().hook.name.equals("Fider 2") |
                getCollectSpin().hook.name.equals("Fider 3") ?
                RigKind.DONKA : RigKind.POPL;
    }

    public synchronized static String[] getSumkaItems() {
        return sumkaItems;
    }

    public synchronized static Rod[] getUdockiSlots() {
        return udockiSlots;
    }

    public synchronized static int getMoney() {
        return money;
    }

    public synchronized static String getPlayerName() {
        return playerName;
    }

    /**
     * Gives each array and the Gear a new instance instead of clearing the old ones. A caller that
     * still holds an earlier array keeps its old entries, so it must call the getters again after
     * a reset.
     */
    public static void reset() {
        playerName = "";
        money = 0;
        echoLot = false;
        experience = 0;
        udockiSlots = new Rod[10];
        katushkiSlots = new Reel[10];
        leskiSlots = new Line[10];
        kruchkiSlots = new Hook[10];
        nagivkiSlots = new Bait[10];
        collectSpin = new Gear();
        savedItems = new String[50];
        putItems = new String[10];
        sumkaItems = new String[10];
    }

    /**
     * Each part is checked before its name, so no name is read from a null part. The rig is ready
     * only when all five parts and all five names are present.
     */
    public synchronized static boolean isCollectSpinReady() {
        if (collectSpin.rod == null) {
            return false;
        } else if (collectSpin.reel == null) {
            return false;
        } else if (collectSpin.line == null) {
            return false;
        } else if (collectSpin.hook == null) {
            return false;
        } else if (collectSpin.bait == null) {
            return false;
        } else if (collectSpin.rod.name == null) {
            return false;
        } else if (collectSpin.reel.name == null) {
            return false;
        } else if (collectSpin.line.name == null) {
            return false;
        } else if (collectSpin.hook.name == null) {
            return false;
        } else return collectSpin.bait.name != null;
    }

    public synchronized static void setMoney(int m) {
        money = m;
    }

    /**
     * Records are handled independently and in order, so a key that appears twice ends up with its
     * last value, and unknown keys are ignored. Array records overwrite the existing arrays in
     * place. A malformed number throws NumberFormatException out of the method, which leaves the
     * earlier records applied and the rest unread.
     */
    public synchronized static void parseState(String text) {
        String[] lines = text.split("\\/");

        for (int x = 0; x < lines.length; ++x) {
            String[] parts = lines[x].split("\\|");
            // A record without '|', such as a bare word, splits into a single part and carries no
            // value.
            if (parts.length <= 1) {
                continue;
            }
            if (parts[0].equals("plname")) {
                playerName = parts[1];
            }
            if (parts[0].equals("pin")) {
                String pin = parts[1];
            }
            if (parts[0].equals("money")) {
                money = Integer.parseInt(parts[1]);
            }
            if (parts[0].equals("location")) {
                String location = parts[1];
            }
            if (parts[0].equals("echolot")) {
                // Any value other than exactly "true" clears the flag.
                echoLot = parts[1].equals("true");
            }
            // The key is matched with this spelling.
            if (parts[0].equals("experiance")) {
                experience = Integer.parseInt(parts[1]);
            }
            if (parts[0].equals("pStatus")) {
                boolean button0 = parts[1].equals("true");
            }
            // Needs ten fields after the key, one per slot; fewer throws
            // ArrayIndexOutOfBoundsException. The literal "null" empties a slot. Any other field
            // is name#a#b#c#info, and Rod receives it as name, b, c, a, info.
            if (parts[0].equals("pUdocki")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        String[] subparts = parts[i + 1].split("\\#");
                        udockiSlots[i] = new Rod(subparts[0],
                                Integer.parseInt(subparts[2]),
                                Integer.parseInt(subparts[3]),
                                Integer.parseInt(subparts[1]), subparts[4]);
                        continue;
                    }
                    udockiSlots[i] = null;
                }
            }
            // Same layout as pUdocki. For Reel, b becomes the power and a the condition, which
            // Reel shows divided by ten.
            if (parts[0].equals("pKatushki")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        String[] subparts = parts[i + 1].split("\\#");
                        katushkiSlots[i] = new Reel(subparts[0],
                                Integer.parseInt(subparts[2]),
                                Integer.parseInt(subparts[3]),
                                Integer.parseInt(subparts[1]), subparts[4]);
                        continue;
                    }
                    katushkiSlots[i] = null;
                }
            }
            // Same layout again, which makes b the Line weight and a its length. For example,
            // "L#150#3#40#i" gives weight 3, price argument 40 and length 150.
            if (parts[0].equals("pLeski")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        String[] subparts = parts[i + 1].split("\\#");
                        leskiSlots[i] = new Line(subparts[0],
                                Integer.parseInt(subparts[2]),
                                Integer.parseInt(subparts[3]),
                                Integer.parseInt(subparts[1]), subparts[4]);
                        continue;
                    }
                    leskiSlots[i] = null;
                }
            }
            // Same five-field layout as pUdocki, passed to Hook in the same order.
            if (parts[0].equals("pKruchki")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        String[] subparts = parts[i + 1].split("\\#");
                        kruchkiSlots[i] = new Hook(subparts[0],
                                Integer.parseInt(subparts[2]),
                                Integer.parseInt(subparts[3]),
                                Integer.parseInt(subparts[1]), subparts[4]);
                        continue;
                    }
                    kruchkiSlots[i] = null;
                }
            }
            // Bait fields are shorter, name#a#b#info, and are passed as name, b, a, info.
            if (parts[0].equals("pNagivki")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        String[] subparts = parts[i + 1].split("\\#");
                        nagivkiSlots[i] = new Bait(subparts[0],
                                Integer.parseInt(subparts[2]),
                                Integer.parseInt(subparts[1]),
                                subparts[3]);
                        continue;
                    }
                    nagivkiSlots[i] = null;
                }
            }
            // Needs five fields after the key, in the fixed order rod, reel, line, hook, bait,
            // each encoded like its slot record. It sets the parts of the existing Gear rather
            // than replacing it. A "null" field unmounts that part, which makes isCollectSpinReady
            // false.
            if (parts[0].equals("CollectSpin")) {
                if (!parts[1].equals("null")) {
                    String[] subparts = parts[1].split("\\#");
                    collectSpin.rod = new Rod(subparts[0],
                            Integer.parseInt(subparts[2]),
                            Integer.parseInt(subparts[3]),
                            Integer.parseInt(subparts[1]), subparts[4]);
                } else {
                    collectSpin.rod = null;
                }
                if (!parts[2].equals("null")) {
                    String[] subparts = parts[2].split("\\#");
                    collectSpin.reel = new Reel(subparts[0],
                            Integer.parseInt(subparts[2]),
                            Integer.parseInt(subparts[3]),
                            Integer.parseInt(subparts[1]), subparts[4]);
                } else {
                    collectSpin.reel = null;
                }
                if (!parts[3].equals("null")) {
                    String[] subparts = parts[3].split("\\#");
                    collectSpin.line = new Line(subparts[0],
                            Integer.parseInt(subparts[2]),
                            Integer.parseInt(subparts[3]),
                            Integer.parseInt(subparts[1]), subparts[4]);
                } else {
                    collectSpin.line = null;
                }
                if (!parts[4].equals("null")) {
                    String[] subparts = parts[4].split("\\#");
                    collectSpin.hook = new Hook(subparts[0],
                            Integer.parseInt(subparts[2]),
                            Integer.parseInt(subparts[3]),
                            Integer.parseInt(subparts[1]), subparts[4]);
                } else {
                    collectSpin.hook = null;
                }
                if (!parts[5].equals("null")) {
                    String[] subparts = parts[5].split("\\#");
                    collectSpin.bait = new Bait(subparts[0],
                            Integer.parseInt(subparts[2]),
                            Integer.parseInt(subparts[1]),
                            subparts[3]);
                } else {
                    collectSpin.bait = null;
                }
            }
            // Requires all fifty fields, and the entries are kept as raw strings.
            if (parts[0].equals("pSadok")) {
                for (int i = 0; i < 50; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        savedItems[i] = parts[i + 1];
                        continue;
                    }
                    savedItems[i] = null;
                }
            }
            // Unlike the other lists, a short Put record is caught. Slots before the missing field
            // take the new values, and the later slots keep their old ones.
            if (parts[0].equals("Put")) {
                try {
                    for (int i = 0; i < 10; ++i) {
                        if (!parts[i + 1].equals("null")) {
                            putItems[i] = parts[i + 1];
                            continue;
                        }
                        putItems[i] = null;
                    }
                } catch (Exception e) {
                }
            }
            // Requires ten fields, with no catch as there is for Put.
            if (parts[0].equals("pSumka")) {
                for (int i = 0; i < 10; ++i) {
                    if (!parts[i + 1].equals("null")) {
                        sumkaItems[i] = parts[i + 1];
                        continue;
                    }
                    sumkaItems[i] = null;
                }
            }
        }
    }
}
