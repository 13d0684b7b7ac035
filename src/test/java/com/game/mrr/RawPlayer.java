/*
 * Test client that logs a second player into the server Device runs, over a plain socket. Every
 * frame is a four-byte length header followed by UTF-8 text. The first frame received carries a
 * key in its third O-separated field, and every later frame, in either direction, is XORed with
 * that key. A daemon reader thread fills a queue that expect() drains. The constructor waits until
 * the key is set before it sends the aauth login, and send() depends on that key.
 */
package com.game.mrr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second player on a raw socket to the stand-in. */
public class RawPlayer {
    private final Socket socket;
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Stays -1 until the first frame arrives. The reader thread sets it while the constructor
     * polls it, hence volatile.
     */
    private volatile int key = -1;

    public RawPlayer(Device device, String name, String password) throws Exception {
        socket = new Socket("127.0.0.1", device.server.getPort());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] len = new byte[4];
                    in.readFully(len);
                    // The length comes from the two low header bytes, low byte first: bytes 0x2C
                    // and 0x01 give 300. The upper two bytes are ignored.
                    byte[] data = new byte[(len[0] & 255) | (len[1] & 255) << 8];
                    in.readFully(data);
                    String text = new String(data, StandardCharsets.UTF_8);
                    if (key < 0) key = Integer.parseInt(text.split("O")[2]);
                    else received.add(xor(text));
                }
            } catch (IOException e) {
                // A closed or failed socket ends the thread and queues "closed". expect() drops it
                // like any other frame that does not match, then times out.
                received.add("closed");
            }
        });
        reader.setDaemon(true);
        reader.start();
        // The password is sent as an uppercase 32-digit hex MD5. %032X restores the leading zeros
        // that BigInteger drops.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(password.getBytes(StandardCharsets.UTF_8))));
        while (key < 0) Thread.sleep(10);
        send("aauth/" + name + "/" + md5 + "/1.0.2.5/1");
        expect("aauth");
    }

    public void send(String op) throws IOException {
        byte[] d = xor(op).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // The length is written low byte first in two bytes, followed by two zero bytes, which
        // matches what the reader expects.
        out.write(new byte[]{(byte) d.length, (byte) (d.length >> 8), 0, 0});
        out.write(d);
    }

    /** The next frame starting with the prefix (earlier ones are dropped). */
    public String expect(String prefix) throws InterruptedException {
        String m;
        // Waits up to 10 s for each frame. Frames without the prefix are taken off the queue and
        // lost.
        do m = received.poll(10, TimeUnit.SECONDS);
        while (m != null && !m.startsWith(prefix));
        if (m == null) throw new AssertionError("no " + prefix);
        return m;
    }

    /** Casts at the lake until a bite, lands the fish: the savefish reply. */
    public String catchFish() throws Exception {
        send("go/1/Озеро Тихое");
        expect("go/ok");
        String bite;
        // Keeps casting until the genfish reply no longer ends in nofish.
        do {
            send("genfish/300/5/5");
            bite = expect("genfish");
        } while (bite.endsWith("nofish"));
        send("savefish");
        return expect("savefish");
    }

    private String xor(String s) {
        char[] c = s.toCharArray();
        // XOR with the int key keeps only its low 16 bits on a char. Applying it twice restores
        // the text, so the same method encodes outgoing text and decodes incoming text.
        for (int i = 0; i < c.length; i++) c[i] ^= key;
        return new String(c);
    }
}
