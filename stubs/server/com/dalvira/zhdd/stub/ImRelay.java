/*
 * Stand-in for the IM service's side (stubs/server, not part of the app): a loopback relay that
 * the IM SDK stand-in (stubs/sdk/com/tencent/TIMManager) reaches at the address of the system
 * property zhdd.im.relay. One JSON object a line: a login with a user sig that the API server
 * issued, then text messages routed to the peer logged in under the "to" id. A login under the same
 * id from another instance of the SDK (another phone) sends the first one {"op":"offline"}.
 */
package com.dalvira.zhdd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class ImRelay {
    private final Map<String, String> sigs;
    private final Map<String, Socket> online = new ConcurrentHashMap<>();
    /** The SDK instance that each connection logged in from. */
    private final Map<Socket, String> instances = new ConcurrentHashMap<>();
    private final Map<String, BiConsumer<String, String>> attached = new ConcurrentHashMap<>();
    private final ServerSocket server;

    /** sigs: the valid user sig of each id, as /api/2.0/tls/login issued it. */
    public ImRelay(Map<String, String> sigs) throws IOException {
        this.sigs = sigs;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "ImRelay-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ImRelay");
        accept.setDaemon(true);
        accept.start();
    }

    /** "host:port", the value of the zhdd.im.relay setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Whether a client is logged in under the id. */
    public boolean isOnline(String id) {
        return online.containsKey(id);
    }

    /** An in-process client under the id (the device stand-in): it takes (from, text). */
    public void attach(String id, BiConsumer<String, String> client) {
        attached.put(id, client);
    }

    /** A text from an in-process client to the client logged in under "to", if there is one. */
    public void deliver(String from, String to, String text) {
        Socket peer = online.get(to);
        if (peer != null) {
            JSONObject msg = new JSONObject();
            msg.put("op", "msg");
            msg.put("from", from);
            msg.put("text", text);
            try {
                write(peer, msg.toJSONString());
            } catch (IOException e) {
                online.remove(to, peer);
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : online.values()) {
            s.close();
        }
    }

    private void serve(Socket s) {
        String id = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            JSONObject login = JSON.parseObject(in.readLine());
            id = login.getString("id");
            String sig = sigs.get(id);
            if (id == null || sig == null || !sig.equals(login.getString("sig"))) {
                write(s, "{\"op\":\"login\",\"code\":70001,\"desc\":\"usersig invalid\"}");
                s.close();
                return;
            }
            instances.put(s, String.valueOf(login.getString("instance")));
            Socket old = online.put(id, s);
            if (old != null && !instances.get(s).equals(instances.get(old))) {
                write(old, "{\"op\":\"offline\"}");
                old.close();
            }
            write(s, "{\"op\":\"login\",\"code\":0}");
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject frame = JSON.parseObject(line);
                if ("send".equals(frame.getString("op"))) {
                    BiConsumer<String, String> client = attached.get(frame.getString("to"));
                    if (client != null) {
                        client.accept(id, frame.getString("text"));
                    } else {
                        deliver(id, frame.getString("to"), frame.getString("text"));
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (id != null) {
                online.remove(id, s);
            }
            instances.remove(s);
        }
    }

    private static void write(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
