// Stand-in for the game's server, which cannot be had here: it speaks the client's protocol and keeps each player's state in memory.
package mrr.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class GameServer {
    static final String SHOP = "Удочка Лёгкая,1,100,1000,\\image\\tackle\\rod1.png|Удочка Карповая,2,300,1000,\\image\\tackle\\rod2.png"
            + "@Катушка Простая,40,80,1000,\\image\\tackle\\reel1.png|Катушка Мощная,80,250,1000,\\image\\tackle\\reel2.png"
            + "@Леска 0.2,3,30,100,\\image\\tackle\\line1.png|Леска 0.3,6,60,100,\\image\\tackle\\line2.png|Леска 0.1,1,15,100,\\image\\tackle\\line3.png"
            + "@Bait Holder,0,20,10,\\image\\tackle\\hook1.png|Wide Gap,0,30,10,\\image\\tackle\\hook2.png|Fider,0,40,10,\\image\\tackle\\hook3.png"
            + "@Червь,0,10,20,\\image\\tackle\\bait1.png|Опарыш,0,15,20,\\image\\tackle\\bait2.png|Кукуруза,0,12,20,\\image\\tackle\\bait3.png"
            + "@Эхолот,0,500,0,\\image\\tackle\\echo.png";
    static final String[][][] CAT = new String[6][][];
    static {
        String[] blocks = SHOP.split("@");
        for (int c = 0; c < 6; c++) {
            String[] items = blocks[c].split("\\|");
            CAT[c] = new String[items.length][];
            for (int i = 0; i < items.length; i++) CAT[c][i] = items[i].split(",");
        }
    }
    static final String[] FN = {"плотва", "окунь", "карась", "лещ", "щука", "карп"};
    // credit g, rub per 100 g, g per point, min g, max g, min depth cm
    static final int[][] FD = {{150, 2, 50, 50, 400, 0}, {200, 3, 50, 50, 800, 0}, {300, 3, 60, 100, 1200, 0},
            {800, 4, 80, 300, 3000, 100}, {1500, 5, 100, 500, 6000, 50}, {2000, 6, 120, 800, 8000, 120}};
    static final String[] LOCS = {"Озеро Тихое", "Река Быстрая"};
    static final int[][] LF = {{0, 1, 2, 5}, {0, 1, 3, 4}};
    static final String[] SET = {"setspin", "setkat", "setles", "setkru", "setbait"};
    static final String[] WIND = {"штиль", "слабый", "умеренный", "сильный"};
    static final int GIFT_PRICE = 50;
    static final String[] GIFTS = {"", "Роза", "Тюльпан", "Кубок"};
    static final String GIFT_LIST = "Цветы|1#Роза|2#Тюльпан@Награды|3#Кубок";
    // shop row, then kind digit + slot string ("" = premium)
    static final String[][] REAL = {
            {"1.Удочка Золотая.50.2000.удочка.2#1000", "0Удочка Золотая#1000#2#0#\\image\\tackle\\rod2.png"},
            {"2.Катушка Сильная.40.1500.катушка.100#1000", "1Катушка Сильная#1000#100#0#\\image\\tackle\\reel2.png"},
            {"3.Леска Плетёная.20.800.леска.8#150", "2Леска Плетёная#150#8#0#\\image\\tackle\\line2.png"},
            {"4.Мотыль.5.100.наживка.30 штук", "4Мотыль#30#0#\\image\\tackle\\bait1.png"},
            {"5.Премиум.100.0.другое", ""}};
    // id, title, text, goal
    static final String[][] ACH = {{"1", "Первый улов", "Поймать рыбу", "1"}, {"2", "Рыболов", "Поймать 10 рыб", "10"},
            {"3", "Трофей", "Поймать рыбу от 2 кг", "1"}};
    static final String[][] TOURS = {{"1", "Кубок Тихого озера", "Модератор", "Общий вес за 2 часа на Озере Тихое"},
            {"2", "Щучий день", "Модератор", "Самая крупная щука на Реке Быстрая"}};

    static class Player {
        String name, md5;
        boolean mod, echo, premium, newGift, stealth;
        int money = 1000, real, points, likes, likesLeft = 1, catches, trophies;
        long silencedUntil;
        String[][] bag = new String[5][10];
        String[] spin = new String[5];
        String[] sumka = new String[10];
        List<String> sadok = new ArrayList<>();
        Set<String> liked = new HashSet<>();
        List<String> gifts = new ArrayList<>();
        Map<Integer, String> ach = new TreeMap<>();

        Player(String name, String password, boolean mod) {
            this.name = name;
            this.md5 = md5(password);
            this.mod = mod;
            for (int k = 0; k < 5; k++) spin[k] = item(k, 0);
            sumka[0] = "Прикормка";
            sumka[1] = "Подсачек";
        }
    }

    class Session implements Runnable {
        Socket socket;
        OutputStream out;
        int key = 1 + rnd.nextInt(255);
        Player player;
        String loc = "";
        int fish = -1, grams, polls;
        boolean boost;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                write("00000111OmrrO" + key);
                byte[] len = new byte[4];
                while (true) {
                    in.readFully(len);
                    int n = (len[0] & 255) | (len[1] & 255) << 8 | (len[2] & 255) << 16 | (len[3] & 255) << 24;
                    if (n < 0 || n > 1 << 20) break;
                    byte[] data = new byte[n];
                    in.readFully(data);
                    String reply;
                    synchronized (GameServer.this) {
                        reply = handle(this, xor(new String(data, StandardCharsets.UTF_8), key));
                    }
                    if (reply != null && !silent) send(reply);
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                synchronized (GameServer.this) {
                    sessions.remove(this);
                }
                close();
            }
        }

        void send(String message) {
            write(xor(message, key));
        }

        void write(String text) {
            byte[] d = text.getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.write(new byte[]{(byte) d.length, (byte) (d.length >> 8), (byte) (d.length >> 16), (byte) (d.length >> 24)});
                    out.write(d);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    final int port;
    final Random rnd = new Random();
    final Map<String, Player> players = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final String[] records = new String[FN.length];
    final Map<String, List<String>> tourPlayers = new HashMap<>();
    ServerSocket server;
    /** A stalled server: it keeps reading and answers nothing. */
    public volatile boolean silent;

    public GameServer(int port) {
        this.port = port;
        addPlayer(new Player("Рыбак", "1234", false));
        addPlayer(new Player("Модератор", "admin", true));
        for (String[] t : TOURS) tourPlayers.put(t[0], new ArrayList<>());
    }

    void addPlayer(Player p) {
        players.put(p.name, p);
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    synchronized (this) {
                        sessions.add(s);
                    }
                    Thread t = new Thread(s);
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Session s : new ArrayList<>(sessions)) s.close();
    }

    /** Sets a player's real-money balance; only a test's own call gives real rubles. */
    public synchronized void setReal(String playerName, int rubles) {
        players.get(playerName).real = rubles;
    }

    /** Sends a server event (pw, dpw, achPRGS, achCMPLT, newGift, sm, ...) to every connection of the player. */
    public synchronized void push(String playerName, String message) {
        for (Session s : sessions)
            if (s.player != null && s.player.name.equals(playerName)) s.send(message);
    }

    public static void main(String[] args) throws IOException {
        GameServer g = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        g.start();
        System.out.println("GameServer on 127.0.0.1:" + g.getPort());
    }

    static String xor(String s, int key) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] ^= key;
        return new String(c);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Slot string of catalogue item i of kind c (rod, reel, line, hook, bait), as jupdate carries it.
    static String item(int c, int i) {
        String[] f = CAT[c][i];
        if (c == 4) return f[0] + "#" + f[3] + "#0#" + f[4];
        if (c == 3) return f[0] + "#" + f[3] + "#0#0#" + f[4];
        return f[0] + "#" + f[3] + "#" + f[1] + "#" + (c == 2 ? f[2] : "0") + "#" + f[4];
    }

    // Lowers field 1 (condition, length or count) by d; null when used up.
    static String wear(String item, int d) {
        if (item == null) return null;
        String[] f = item.split("#");
        int v = Integer.parseInt(f[1]) - d;
        if (v <= 0) return null;
        f[1] = String.valueOf(v);
        return String.join("#", f);
    }

    static int slot(String[] a, int row) {
        for (int i = 0; i < a.length; i++) if (a[i] != null && row-- == 0) return i;
        return -1;
    }

    static int free(String[] a) {
        for (int i = 0; i < a.length; i++) if (a[i] == null) return i;
        return -1;
    }

    static String today() {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    static String tourDate(int id, String time) {
        return LocalDate.now().plusDays(id).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " " + time;
    }

    static void list(StringBuilder b, String key, String[] a, int n) {
        b.append('/').append(key);
        for (int i = 0; i < n; i++) b.append('|').append(i < a.length ? a[i] : null);
    }

    String state(Player u) {
        StringBuilder b = new StringBuilder("plname|" + u.name + "/money|" + u.money + "/echolot|" + u.echo
                + "/experiance|" + u.points / 100);
        list(b, "CollectSpin", u.spin, 5);
        String[] keys = {"pUdocki", "pKatushki", "pLeski", "pKruchki", "pNagivki"};
        for (int k = 0; k < 5; k++) list(b, keys[k], u.bag[k], 10);
        list(b, "pSadok", u.sadok.toArray(new String[0]), 50);
        list(b, "Put", new String[0], 10);
        list(b, "pSumka", u.sumka, 10);
        return b.toString();
    }

    String userInfo(Player t) {
        StringJoiner ach = new StringJoiner("#");
        for (Map.Entry<Integer, String> e : t.ach.entrySet())
            ach.add(e.getKey() + "@" + ACH[e.getKey() - 1][1] + "@" + e.getValue());
        return t.name + "|" + t.premium + "|" + t.points / 100 + "|" + (t.mod ? "Модератор" : "") + "|0|0|" + ach + "|"
                + t.likes + "|_|" + (t.gifts.isEmpty() ? "_" : String.join("#", t.gifts));
    }

    void checkAchievements(Session s, Player u) {
        int[] cur = {u.catches, u.catches, u.trophies};
        for (int i = 0; i < ACH.length; i++) {
            if (!u.ach.containsKey(i + 1) && cur[i] >= Integer.parseInt(ACH[i][3])) {
                u.ach.put(i + 1, today());
                s.send("achCMPLT/" + ACH[i][0] + "/" + ACH[i][1]);
            }
        }
    }

    String handle(Session s, String m) {
        String[] p = m.split("/", -1);
        String op = p[0];
        if (op.equals("l")) return "l";
        if (op.startsWith("FSMToken")) return null;
        if (op.equals("aauth")) {
            Player u = p.length > 2 ? players.get(p[1]) : null;
            if (u == null || !u.md5.equals(p[2])) return "aauth/1/Неверное имя или пароль";
            s.player = u;
            return u.mod ? "aauth/-1" : "aauth/0";
        }
        Player u = s.player;
        if (u == null) return op + "/not possible";
        try {
            return command(s, u, op, p, m);
        } catch (RuntimeException e) {
            return op + "/not possible";
        }
    }

    String command(Session s, Player u, String op, String[] p, String m) {
        String no = op + "/not possible";
        int k = Arrays.asList(SET).indexOf(op);
        if (k >= 0) {
            int row = Integer.parseInt(p[1]);
            if (row == 255) {
                int f = free(u.bag[k]);
                if (u.spin[k] == null || f < 0) return no;
                u.bag[k][f] = u.spin[k];
                u.spin[k] = null;
                return op + "/ok";
            }
            int i = slot(u.bag[k], row);
            if (i < 0 || k == 4 && u.spin[3] == null) return no;
            String old = u.spin[k];
            u.spin[k] = u.bag[k][i];
            u.bag[k][i] = old;
            return op + "/ok";
        }
        switch (op) {
            case "gettime": {
                LocalDateTime t = LocalDateTime.now();
                return "gettime/" + t.getHour() + "/" + t.getMinute() + "/" + t.getDayOfWeek().getValue();
            }
            case "checkNewGift":
                return "checkNewGift/" + (u.newGift ? "True" : "False");
            case "resetNewGift":
                u.newGift = false;
                return null;
            case "jupdate":
                return "jupdate/" + state(u);
            case "checkpremium":
                return "checkpremium/" + (u.premium ? "ok" : "no");
            case "decmoney": {
                int price = Integer.parseInt(p[1]);
                if (price <= 0 || price > u.money) return no;
                u.money -= price;
                return "decmoney/ok";
            }
            case "newgame":
                u.money = 1000;
                return "newgame/ok";
            case "getuserinfo": {
                Player t = players.get(p[1]);
                return t == null ? no : "getuserinfo/" + userInfo(t);
            }
            case "go":
                if (!Arrays.asList(LOCS).contains(p[2])) return "go/Туда дороги нет";
                s.loc = p[2];
                s.fish = -1;
                s.boost = false;
                return "go/ok";
            case "return":
                s.loc = "";
                s.fish = -1;
                s.boost = false;
                return "return/ok";
            case "genfish": {
                int li = Arrays.asList(LOCS).indexOf(s.loc);
                if (li < 0 || Arrays.asList(u.spin).contains(null)) return no;
                int depth = Integer.parseInt(p[1]), x = Integer.parseInt(p[2]), y = Integer.parseInt(p[3]);
                // the second poll bites (the first with groundbait); the place picks the species
                if (++s.polls < (s.boost ? 1 : 2)) return "genfish/nofish";
                s.polls = 0;
                List<Integer> fits = new ArrayList<>();
                for (int f : LF[li]) if (FD[f][5] <= depth) fits.add(f);
                int f = fits.get((x + y) % fits.size());
                double r = rnd.nextDouble();
                s.fish = f;
                s.grams = FD[f][3] + (int) ((FD[f][4] - FD[f][3]) * r * r);
                // strength 2, plus 10 per line rating of weight (3 kg on a 3 kg line: 12); held too long, any fish breaks the rod
                return "genfish/" + String.format(Locale.US, "%.2f", 2 + s.grams / (100f * Integer.parseInt(u.spin[2].split("#")[2])));
            }
            case "savefish": {
                if (s.fish < 0) return "savefish/nofish";
                int f = s.fish, g = s.grams;
                s.fish = -1;
                if (u.sadok.size() >= 50) return no;
                String fish = FN[f] + "." + g;
                u.sadok.add(fish);
                int points = g / FD[f][2];
                u.points += points;
                String bait = u.spin[4] == null ? "-" : u.spin[4].split("#")[0];
                u.spin[4] = wear(u.spin[4], 1);
                if (records[f] == null || g > Integer.parseInt(records[f].split("#")[1]))
                    records[f] = FN[f] + "#" + g + "#" + bait + "#" + u.name + "#" + s.loc;
                u.catches++;
                if (g >= 2000) u.trophies++;
                s.send("savefish/" + fish + "/" + points + "/" + (g >= FD[f][0] ? 1 : 0));
                checkAchievements(s, u);
                return null;
            }
            case "dropfish":
                s.fish = -1;
                if (p[1].equals("4")) {
                    u.spin[0] = wear(u.spin[0], 250);
                } else {
                    u.spin[2] = wear(u.spin[2], 10);
                    u.spin[3] = wear(u.spin[3], 1);
                    u.spin[4] = wear(u.spin[4], 1);
                }
                return "dropfish/ok";
            case "fishfree":
                return u.sadok.remove(m.substring(9)) ? "fishfree/ok" : no;
            case "dropitem": {
                int i = slot(u.bag[Integer.parseInt(p[1])], Integer.parseInt(p[2]));
                if (i < 0) return no;
                u.bag[Integer.parseInt(p[1])][i] = null;
                return "dropitem/ok";
            }
            case "pa":
            case "dpa":
                return null;
            case "w":
                return "w/" + (745 + rnd.nextInt(20)) + "|" + (12 + rnd.nextInt(14)) + "|" + WIND[rnd.nextInt(WIND.length)];
            case "near": {
                StringBuilder b = new StringBuilder("near");
                for (Session o : sessions)
                    if (o.player != null && o.player != u && !o.player.stealth && o.loc.equals(s.loc))
                        b.append('/').append(o.player.name);
                return b.toString();
            }
            case "sayloc":
                if (u.silencedUntil > System.currentTimeMillis()) return "sm/text/Вам запрещено писать в чат";
                for (Session o : sessions)
                    if (o.player != null && o.loc.equals(s.loc)) o.send("sm/mail/" + u.name + "/" + m.substring(7));
                return null;
            case "sayto":
                if (u.silencedUntil > System.currentTimeMillis()) return "sm/text/Вам запрещено писать в чат";
                push(p[1], "sm/privatemail/" + u.name + "/" + m.substring(7 + p[1].length()));
                return null;
            case "stelthon":
            case "stelthoff":
                if (!u.mod) return no;
                u.stealth = op.equals("stelthon");
                return op + "/ok";
            case "kick":
            case "alert":
            case "silence": {
                Player t = players.get(p[1]);
                if (!u.mod || t == null) return no;
                if (op.equals("kick")) {
                    for (Session o : sessions) if (o.player == t) o.close();
                } else if (op.equals("alert")) {
                    push(t.name, "sm/text/Модератор предупреждает вас о нарушении правил");
                } else {
                    int min = Integer.parseInt(p[2].trim());
                    t.silencedUntil = System.currentTimeMillis() + min * 60000L;
                    push(t.name, "sm/text/Вам запрещено писать в чат " + min + " мин.");
                }
                return op + "/ok";
            }
            case "use":
            case "removeitem": {
                int i = Arrays.asList(u.sumka).indexOf(m.substring(op.length() + 1));
                if (i < 0 || op.equals("use") && !u.sumka[i].equals("Прикормка")) return no;
                if (op.equals("use")) s.boost = true;
                u.sumka[i] = null;
                return op + "/ok";
            }
            case "buyitem": {
                int c = Integer.parseInt(p[1]), i = Integer.parseInt(p[2]);
                if (c < 0 || c > 4 || i < 0 || i >= CAT[c].length) return no;
                int price = Integer.parseInt(CAT[c][i][2]), f = free(u.bag[c]);
                if (price > u.money || f < 0) return no;
                u.money -= price;
                u.bag[c][f] = item(c, i);
                return "buyitem/ok";
            }
            case "getecho": {
                int price = Integer.parseInt(CAT[5][0][2]);
                if (u.echo || price > u.money) return no;
                u.money -= price;
                u.echo = true;
                return "getecho/ok";
            }
            case "sellfish": {
                if (u.sadok.isEmpty()) return no;
                StringBuilder b = new StringBuilder("sellfish/" + u.sadok.size());
                int total = 0, grams = 0, bonus = 0;
                for (String e : u.sadok) {
                    String[] f = e.split("\\.");
                    int sp = Arrays.asList(FN).indexOf(f[0]), g = Integer.parseInt(f[1]), pay = g * FD[sp][1] / 100;
                    total += pay;
                    grams += g;
                    if (g >= FD[sp][0]) {
                        b.append('/').append(e).append('=').append(pay);
                        bonus += pay;
                    }
                }
                u.money += total + bonus;
                u.sadok.clear();
                return b.append('/').append(grams).append('=').append(total).toString();
            }
            case "getrealshop": {
                StringBuilder b = new StringBuilder("getrealshop");
                for (String[] r : REAL) b.append('/').append(r[0]);
                return b.toString();
            }
            case "getrealmoney":
                return "getrealmoney/" + u.real;
            case "getgamemoney":
                return "getgamemoney/" + u.money;
            case "buyrealitem": {
                int id = Integer.parseInt(p[1]);
                if (id < 1 || id > REAL.length) return no;
                String[] f = REAL[id - 1][0].split("\\.");
                String it = REAL[id - 1][1];
                boolean real = p[2].equals("r");
                int price = Integer.parseInt(f[real ? 2 : 3]);
                if (price == 0 || price > (real ? u.real : u.money)) return no;
                if (it.isEmpty()) {
                    if (u.premium) return no;
                    u.premium = true;
                } else {
                    int kind = it.charAt(0) - '0', fr = free(u.bag[kind]);
                    if (fr < 0) return no;
                    u.bag[kind][fr] = it.substring(1);
                }
                if (real) u.real -= price;
                else u.money -= price;
                return "buyrealitem/Вы приобрели - " + f[1];
            }
            case "getprice": {
                StringJoiner j = new StringJoiner("#");
                for (int i = 0; i < FN.length; i++) j.add(FN[i] + "/" + FD[i][0] + "/100/" + FD[i][1] + "/" + FD[i][2]);
                return "getprice/" + j;
            }
            case "gettourheaders": {
                StringBuilder b = new StringBuilder("gettourheaders");
                for (String[] t : TOURS)
                    b.append('/').append(t[0]).append('#').append(t[1]).append('#')
                            .append(tourPlayers.get(t[0]).size()).append('#').append(tourDate(Integer.parseInt(t[0]), "10:00"));
                return b.toString();
            }
            case "gettourinfo":
                for (String[] t : TOURS)
                    if (t[0].equals(p[1]))
                        return "gettourinfo/" + t[2] + "#" + tourDate(Integer.parseInt(t[0]), "10:00") + "#"
                                + tourDate(Integer.parseInt(t[0]), "12:00") + "#" + t[3];
                return "gettourinfo/noinfo";
            case "tourplayers": {
                List<String> names = tourPlayers.get(p[1]);
                if (names == null) return no;
                StringBuilder b = new StringBuilder("tourplayers/ok");
                for (String n : names) b.append('/').append(n);
                return b.toString();
            }
            case "register": {
                List<String> names = tourPlayers.get(p[1]);
                if (names == null || names.contains(u.name)) return no;
                names.add(u.name);
                return "register/ok";
            }
            case "getrec": {
                StringJoiner j = new StringJoiner("/");
                for (String r : records) if (r != null) j.add(r);
                return "getrec/" + (j.length() == 0 ? "none" : j.toString());
            }
            case "getnextlevel":
                return "getnextlevel/" + (100 - u.points % 100);
            case "like": {
                Player t = players.get(p[1]);
                if (t == null || t == u || u.likesLeft <= 0 || u.liked.contains(t.name)) return no;
                t.likes++;
                u.likesLeft--;
                u.liked.add(t.name);
                return "like/ok/" + t.likes + "/" + u.likesLeft;
            }
            case "getGiftIDS":
                return "getGiftIDS/" + GIFT_PRICE + "/" + GIFT_LIST;
            case "buyGift": {
                int id = Integer.parseInt(p[1]);
                Player t = players.get(p[2]);
                if (id < 1 || id >= GIFTS.length || t == null || u.money < GIFT_PRICE) return "buyGift/False";
                u.money -= GIFT_PRICE;
                t.gifts.add(id + "@" + u.name + "@" + GIFTS[id] + "@" + today());
                t.newGift = true;
                push(t.name, "newGift");
                return "buyGift/True";
            }
            case "removeGift": {
                String id = p[1].equals("-1") ? "0" : p[1];
                return u.gifts.removeIf(g -> g.startsWith(id + "@" + p[2] + "@")) ? "removeGift/ok" : no;
            }
            case "getachinfo": {
                int[] cur = {u.catches, u.catches, u.trophies};
                StringJoiner j = new StringJoiner("|");
                for (int i = 0; i < ACH.length; i++)
                    j.add(ACH[i][0] + "#" + ACH[i][1] + "#" + ACH[i][2] + "#"
                            + Math.min(cur[i], Integer.parseInt(ACH[i][3])) + "#" + ACH[i][3]);
                return "getachinfo/" + j;
            }
            default:
                return no;
        }
    }
}
