/*
 * Stand-in for the Tencent IM SDK (stubs/sdk, not the real SDK, which no registry serves): only the
 * members the app calls. Messages go through a loopback relay whose address is the system property
 * zhdd.im.relay ("host:port"), one JSON object a line:
 *   out: {"op":"login","id":..,"sig":..,"instance":..}  {"op":"send","to":..,"text":..}
 *   in:  {"op":"login","code":0|n,"desc":..}  {"op":"msg","from":..,"text":..}  {"op":"offline"}
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    /** Error code for a relay that can't be reached or a connection that is lost. */
    public static final int ERR_NETWORK = 6012;

    /** This SDK instance, told apart from another phone's that logs in under the same id. */
    private final String instanceId = java.util.UUID.randomUUID().toString();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private TIMConnListener connListener;
    private Socket socket;
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * The body is empty here, unlike the Tencent SDK, which sets itself up with the context.
     */
    public void init(Context context) {
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    /** The identifier logged in, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /**
     * sdkAppId is ignored in this stub; unlike the SDK, login connects to the relay in
     * zhdd.im.relay.
     */
    public void login(int sdkAppId, final TIMUser user, final String userSig, final TIMCallBack callback) {
        new Thread(() -> {
            try {
                // Without the property the port is 0, the connection fails, and the callback gets
                // ERR_NETWORK.
                String[] relay = System.getProperty("zhdd.im.relay", "127.0.0.1:0").split(":");
                Socket s = new Socket(relay[0], Integer.parseInt(relay[1]));
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                write(s, new JSONObject().put("op", "login").put("id", user.getIdentifier()).put("sig", userSig)
                        .put("instance", instanceId));
                JSONObject reply = new JSONObject(in.readLine());
                if (reply.optInt("code", -1) != 0) {
                    s.close();
                    main.post(() -> callback.onError(reply.optInt("code", -1), reply.optString("desc")));
                    return;
                }
                synchronized (this) {
                    // A second login closes the earlier socket. Its read loop then ends, but since
                    // socket no longer equals that socket, it reports no disconnect.
                    closeSocket();
                    socket = s;
                    loginUser = user.getIdentifier();
                }
                main.post(() -> {
                    if (connListener != null) {
                        connListener.onConnected();
                    }
                    callback.onSuccess();
                });
                read(s, in);
            } catch (Exception e) {
                main.post(() -> callback.onError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        }, "TIMManager-login").start();
    }

    public void logout(TIMCallBack callback) {
        synchronized (this) {
            closeSocket();
            loginUser = null;
        }
        callback.onSuccess();
    }

    void send(final String peer, final String text, final TIMCallBack callback) {
        final Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            callback.onError(ERR_NETWORK, "not logged in");
            return;
        }
        writer.execute(() -> {
            try {
                write(s, new JSONObject().put("op", "send").put("to", peer).put("text", text));
                main.post(callback::onSuccess);
            } catch (Exception e) {
                main.post(() -> callback.onError(ERR_NETWORK, String.valueOf(e.getMessage())));
            }
        });
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject frame = new JSONObject(line);
                if ("msg".equals(frame.optString("op"))) {
                    final TIMMessage msg = new TIMMessage();
                    msg.sender = frame.optString("from");
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText(frame.optString("text"));
                    msg.addElement(elem);
                    main.post(() -> deliver(msg));
                } else if ("offline".equals(frame.optString("op"))) {
                    synchronized (this) {
                        // Only the current connection is cleared, so an offline frame read from a
                        // socket that has since been replaced leaves the newer login in place.
                        if (socket == s) {
                            socket = null;
                            loginUser = null;
                        }
                    }
                    main.post(() -> {
                        if (userStatusListener != null) {
                            userStatusListener.onForceOffline();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // the connection ended
        }
        boolean lost;
        synchronized (this) {
            lost = socket == s;
            if (lost) {
                socket = null;
                loginUser = null;
            }
        }
        if (lost) {
            main.post(() -> {
                if (connListener != null) {
                    connListener.onDisconnected(ERR_NETWORK, "connection lost");
                }
            });
        }
    }

    private void deliver(TIMMessage msg) {
        List<TIMMessageListener> listeners;
        synchronized (this) {
            // The listeners are copied under the lock, so a listener added during delivery does
            // not disturb the loop.
            listeners = new ArrayList<>(messageListeners);
        }
        for (TIMMessageListener listener : listeners) {
            listener.onNewMessages(Collections.singletonList(msg));
        }
    }

    private static void write(Socket s, JSONObject frame) throws IOException {
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }
}
