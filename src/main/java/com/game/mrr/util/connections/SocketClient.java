/*
 * Runs a TCP connection to the game server inside an Android service and relays messages between
 * the server and the rest of the app through broadcasts. connect reads the server address from
 * preferences and hands it to openSocket, which opens the socket, builds a send queue and a
 * receive queue, and starts a reader thread. Outgoing text arrives through the session broadcast,
 * passes through sendMessage and the send queue, and is XOR-encoded and written as a
 * length-prefixed frame. The reader loop decodes incoming frames, queues them and rebroadcasts
 * them. disconnect tears this down and always broadcasts a close.
 */
package com.game.mrr.util.connections;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.game.mrr.callbacks.IoTask;
import com.game.mrr.callbacks.ThrowingConsumer;
import com.game.mrr.util.AppLog;
import com.game.mrr.util.BackgroundExecutor;
import com.game.mrr.util.BroadcastSender;
import com.game.mrr.util.ByteConverter;
import com.game.mrr.util.ByteUtil;
import com.game.mrr.util.SerialWorker;
import com.game.mrr.util.XorCipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Bound clients reach the service as a Connection through LocalBinder; the closed and online flags
 * gate every send, read and teardown step.
 */
public class SocketClient extends Service implements Connection {
    /**
     * Static, so isOnline reports the last connection's state without a reference to the service;
     * it is cleared when openSocket starts and on disconnect, and set only at the end of a
     * successful openSocket.
     */
    private static boolean online;
    /**
     * These defaults are used only to build the fallback "host:port" value when the "server"
     * preference is unset.
     */
    private static String host = "server.example";
    private static int port = 3000;
    private Context context;
    /**
     * XOR key for both directions; it stays 0 until decode sees a handshake reply, and a later
     * handshake replaces it.
     */
    private int key = 0;
    /**
     * True before the first openSocket and after disconnect. isConnected is its negation, so sends
     * are dropped and the reader loop exits while it is set.
     */
    private boolean closed = true;
    private Socket socket;
    private BufferedInputStream input;
    private BufferedOutputStream output;
    private SerialWorker<String> sendQueue;
    private SerialWorker<String> receiveQueue;
    private Runnable readLoop;
    /**
     * Time of the last received message or of the last open; sendMessage compares it against the
     * heartbeat timeout.
     */
    private long lastActivity = System.currentTimeMillis();

    // A short "00000111O...O<key>" handshake reply sets the cipher key.
    private String decode(String data){
        // Frames longer than 50 characters skip the handshake check and pass through unchanged.
        if (data.length() > 50)
            return data;
        // For "00000111OabcO42" the split gives three fragments, so the key becomes 42 and the
        // result is "Connection ok" encoded with that key; the read loop then encodes it again
        // with the same key before queuing. A non-numeric third fragment makes parseInt throw, and
        // the read loop then disconnects.
        String[] fragments = data.split("O");
        if (fragments.length == 3 && fragments[0].equals("00000111")) {
            key = Integer.parseInt(fragments[2]);
            return XorCipher.xorEncode("Connection ok", key);
        } else {
            return data;
        }
    }

    public static boolean isOnline() {
        return online;
    }

    /**
     * Carries text from elsewhere in the app to the server: any broadcast with a non-null session
     * extra goes to sendMessage once a socket exists.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean ok = bundle != null;
            ok = ok && bundle.getString(BroadcastSender.sessionKey) != null;
            ok &= socket != null;
            if (ok) {
                sendMessage(bundle.getString(BroadcastSender.sessionKey));
            }
        }
    };

    public class LocalBinder extends Binder {
        public Connection getService() {
            return SocketClient.this;
        }
    }

    /**
     * Any broadcast on the disconnect action closes the connection. It uses the extra as the close
     * message, or an empty string when the extra is missing.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString(BroadcastSender.disconnectKey) != null) {
                AppLog.logInfo("CLOSE RECEIVER", bundle.getString(BroadcastSender.disconnectKey));
                disconnect(bundle.getString(BroadcastSender.disconnectKey));
            } else {
                disconnect("");
            }
        }
    };

    private void broadcastClose(final String message) {
        BroadcastSender.sendClosedBroadcast(context, message);
    }

    private void broadcastMessage(final String message) {
        // The time is recorded before broadcasting, so each received message resets the heartbeat
        // timeout checked in sendMessage.
        lastActivity = System.currentTimeMillis();
        BroadcastSender.sendMessageBroadcast(context, message);
    }

    @Override
    public boolean connect() {
        // The "server" setting (host:port) points the client at another server.
        String[] server = getSharedPreferences("AndroidMRR", MODE_PRIVATE)
                .getString("server", host + ":" + port).split(":");
        // The value is split on ':'. A value without a colon, or with a non-numeric port, throws
        // here instead of returning false, because only openSocket catches exceptions.
        return openSocket(server[0], Integer.parseInt(server[1]));
    }

    @Override
    public void disconnect(String message) {
        // The unlocked check avoids taking the lock when already closed. The second check inside
        // the lock stops two callers, such as the reader thread and a broadcast, from both running
        // the teardown.
        if (!closed) {
            synchronized (socket) {
                if (closed) {
                    return;
                }
                closed = true;
                online = false;
                try {
                    // Both directions are shut down before the socket and streams are closed,
                    // ending the streams used by the reader thread and the send queue.
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                    socket.close();
                    input.close();
                    output.close();
                    // The close is announced only after both queue waits return. An exception
                    // anywhere in this block skips the remaining steps, including the close
                    // broadcast.
                    receiveQueue.waitUntilIdle();
                    sendQueue.waitUntilIdle();
                    // The close broadcast runs on the background executor rather than on the
                    // caller's thread, which may be the reader thread.
                    BackgroundExecutor.execute(new IoTask() {
                        @Override
                        public void run() {
                            broadcastClose(message);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Even when already closed, the close is still broadcast, so every disconnect call
            // produces a close notification carrying its message.
            try {
                BackgroundExecutor.execute(new IoTask() {
                    @Override
                    public void run() {
                        broadcastClose(message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean openSocket(String host, int port) {
        // Cleared first so isOnline stays false while connecting and whenever this method fails.
        online = false;
        try {
            // Connecting blocks until the connection succeeds or fails; Android rejects network
            // calls like this on the main thread.
            socket = new Socket(host, port);
            socket.setKeepAlive(true);
            socket.setReceiveBufferSize(4098);
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
            lastActivity = System.currentTimeMillis();

            // Writes are serialized: each message is encoded with the current key, written as a
            // 4-byte length followed by the bytes, and flushed. Messages reaching the worker after
            // close are dropped by the isConnected check, and write errors are only printed.
            sendQueue = new SerialWorker<String>(
                    new ThrowingConsumer<String>() {
                        @Override
                        public void accept(String message) throws IOException {
                            if (!isConnected()) return;
                            AppLog.logInfo("SEND", message);
                            message = XorCipher.xorEncode(message, key);
                            byte[] data = message.getBytes("UTF-8");
                            // The prefix is the UTF-8 byte length of the encoded string, which
                            // exceeds its character count whenever the string holds non-ASCII
                            // characters.
                            output.write(ByteConverter.intToBytes(data.length));
                            output.write(data);
                            output.flush();
                        }
                    },
                    new ThrowingConsumer<Exception>() {
                        @Override
                        public void accept(Exception e) {
                            e.printStackTrace();
                        }
                    },
                    false
            );

            // Each received message goes to broadcastMessage, which also refreshes lastActivity;
            // errors are only printed.
            receiveQueue = new SerialWorker<String>(
                    new ThrowingConsumer<String>() {
                        @Override
                        public void accept(String message) {
                            broadcastMessage(message);
                        }
                    },
                    new ThrowingConsumer<Exception>() {
                        @Override
                        public void accept(Exception e) {
                            e.printStackTrace();
                        }
                    },
                    false
            );

            // Must be cleared before the reader starts, or the reader's isConnected loop condition
            // would fail at once and the thread would end.
            closed = false;
            // Reads length-prefixed frames until the connection is closed.
            readLoop = new Runnable() {
                @Override
                public void run() {
                    while (isConnected()) {
                        String message;
                        try {
                            byte[] lengthInfo = new byte[4];
                            readFully(lengthInfo);
                            int length = ByteUtil.bytesToInt(lengthInfo);
                            // The limit is 4096 * 3.75 = 15360 bytes. A negative or larger length
                            // disconnects instead of allocating the buffer.
                            if (length < 0 || length > 4096 * 3.75) {
                                disconnect("Неверная длинна сообщения");
                                return;
                            }
                            byte[] data = new byte[length];
                            readFully(data);
                            message = new String(data, "UTF-8");
                            // decode may set the key from a handshake before the XOR step below
                            // uses it.
                            message = decode(message);
                            message = XorCipher.xorEncode(message, key);
                            receiveQueue.enqueue(message);
                            AppLog.logInfo("ONRECEIVE", message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            disconnect(e.getMessage());
                            continue;
                        }
                        try {
                            // Pauses 10 ms between frames.
                            Thread.sleep(10);
                        } catch (Exception never) {
                        }
                    }
                }
            };
            // The thread ends with the read loop when the connection closes.
            new Thread(readLoop).start();
            // The queues are told to process only after the reader thread starts, and online is
            // set last, so it becomes true only when every step above succeeded.
            receiveQueue.processPending();
            sendQueue.processPending();
            online = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // The length and the data may each come in more than one read.
    private void readFully(byte[] buffer) throws Exception {
        int readCount, readTotal = 0;
        while (readTotal < buffer.length) {
            readCount = input.read(buffer, readTotal, buffer.length - readTotal);
            // A return of -1 means the peer closed the stream; the message thrown here becomes the
            // close message through the read loop's catch.
            if (readCount == -1) {
                throw new Exception("Закрытие соединения удаленным хостом");
            }
            readTotal += readCount;
        }
    }

    public boolean isConnected() {
        return !closed;
    }

    public void sendMessage(String message) {
        // Messages are dropped silently when not connected.
        if (!isConnected()) return;
        // A single "l" acts as the heartbeat: if nothing has been received for more than 20000 ms,
        // the connection is closed instead of sending. Example: last message at 1000 ms and "l" at
        // 22000 ms gives 21000 > 20000, so it disconnects.
        if (message.length() == 1 && message.equals("l") && System.currentTimeMillis() - lastActivity > 20000) {
            disconnect("Сервер не отвечает");
            return;
        }
        sendQueue.enqueue(message);
    }

    /**
     * Created in onCreate; its getService hands bound clients this service as a Connection.
     */
    private Binder binder;
    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfo(getClass().getSimpleName(), "SERVIS BIND");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.logInfo(getClass().getSimpleName(), "SERVIS UNBIND");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        IntentFilter filter = new IntentFilter(BroadcastSender.disconnectKey);
        // Both receivers stay registered for the service's lifetime; onDestroy unregisters them.
        registerReceiver(closeReceiver, filter);
        IntentFilter filter2 = new IntentFilter(BroadcastSender.sessionKey);
        registerReceiver(messageReceiver, filter2);
        binder = new LocalBinder();
        // On Android 8 and later the service moves to the foreground with notification id 1, on
        // its own channel created with IMPORTANCE_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "MRR_SERVICE";
            String CHANNEL_NAME = "MRR_SERVICE";

            NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(2);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_NONE);

            Notification.Builder notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle("Мобильная Русская Рыбалка")
                    .setContentText("Соединение с сервером установлено")
                    .setAutoCancel(true);

            manager.createNotificationChannel(channel);
            notification.setChannelId(CHANNEL_ID);
            Notification notif = notification.build();

            startForeground(1, notif);

            AppLog.logInfo(getClass().getSimpleName(), "SET FOREGROUD");
        }
        AppLog.logInfo(getClass().getSimpleName(), "SERVIS CREATE");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // The "STOP_FOREGROUND" action removes the notification and stops the service; any other
        // start only logs.
        if (action != null && action.equals("STOP_FOREGROUND")) {
            stopForeground(true);
            stopSelf();
        }
        AppLog.logInfo(getClass().getSimpleName(), "SERVIS START");
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.logInfo(getClass().getSimpleName(), "SERVIS DESTROY");
        unregisterReceiver(closeReceiver);
        unregisterReceiver(messageReceiver);
        // A connection is disconnected here only if it finished opening; otherwise no close
        // broadcast is sent on destroy.
        if (online) {
            disconnect("");
        }
        super.onDestroy();
    }
}
