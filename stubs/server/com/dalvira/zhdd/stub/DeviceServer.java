/*
 * A plain stand-in for the child's learning device (stubs/server, not part of the app). Marker 2
 * devices are reached over TCP on a loopback port in the app's socket framing: "\0"-ended JSON,
 * requests with code 202, answers with code 100 (connect), 102 (pushed data) and 210 (heartbeat).
 * Marker 1 devices are logged into the IM relay under their MAC and take {"code":"app",...}
 * texts, answering with {"code":"device",...}. Each device keeps a little state in its machine
 * record of the API server (power, volume, storage, version) and here (the playing item and its
 * state, the breath light, the shutdown timer); /api/2.0/device/op hands its commands here too.
 */
package com.dalvira.zhdd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DeviceServer {

    /** One device: its record on the API server and what it is doing. */
    public static class Device {
        public final JSONObject machine;
        /** The item playing: type, VideoId, VideoName, parentid, orderid; PlayState playing, pause or stop. */
        public final JSONObject item = new JSONObject();
        /** The breath light: color, bright, type. */
        public final JSONObject light = new JSONObject();
        /**
         * The clips it was told to play, in order, and how long each one plays: as long as a short
         * real clip, which outlasts the app's starting its own player beside the device's.
         */
        public final List<String> clips = new CopyOnWriteArrayList<>();
        public long clipMillis = 2000;
        /** The texts it was told to speak. */
        public final List<String> spoken = new CopyOnWriteArrayList<>();
        /** The episodes it was told to download. */
        public final List<String> downloads = new CopyOnWriteArrayList<>();
        /** The habit playing (id, is_customized, PlayState, playstatus, playtime), or null. */
        public JSONObject habit;
        /** Minutes to the shutdown, 0 for none. */
        public int timerMinutes;
        public boolean poweredOff;
        /** The commands it took, in order, as "act:data". */
        public final List<String> log = new CopyOnWriteArrayList<>();
        /** Socket connections of the app to this device. */
        final List<Socket> sockets = new CopyOnWriteArrayList<>();
        /** The member ids that talk to it over IM. */
        final List<String> imPeers = new CopyOnWriteArrayList<>();

        Device(JSONObject machine) {
            this.machine = machine;
            reset();
            item.put("type", "cartoon");
            item.put("PlayState", "playing");
            item.put("parentid", 1);
            item.put("VideoId", 101);
            item.put("orderid", 1);
            item.put("VideoName", "第1集.mp4");
        }

        void reset() {
            light.put("color", 0);
            light.put("bright", 0);
            light.put("type", 0);
            timerMinutes = 0;
            item.put("PlayState", "stop");
        }

        public String id() {
            return machine.getString("id");
        }

        public boolean im() {
            return machine.getIntValue("marker") != 2;
        }
    }

    private final ApiServer api;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final ServerSocket server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public DeviceServer(ApiServer api) throws IOException {
        this.api = api;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "DeviceServer-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "DeviceServer");
        accept.setDaemon(true);
        accept.start();
    }

    /** "host:port", which the members' machine.ip names. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The device of this machine id, logged into the IM relay when it is on marker 1. */
    public synchronized Device device(String id) {
        Device device = devices.get(id);
        if (device == null) {
            JSONObject machine = api.machines.get(id);
            if (machine == null) {
                return null;
            }
            device = new Device(machine);
            devices.put(id, device);
            final Device d = device;
            api.relay.attach(id, (from, text) -> {
                if (!d.imPeers.contains(from)) {
                    d.imPeers.add(from);
                }
                handle(d, JSON.parseObject(text));
            });
        }
        return device;
    }

    public void stop() throws IOException {
        timer.shutdownNow();
        server.close();
        for (Device device : devices.values()) {
            for (Socket s : device.sockets) {
                s.close();
            }
        }
    }

    private void serve(Socket s) {
        Device device = null;
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    frame.write(b);
                    continue;
                }
                JSONObject request = JSON.parseObject(frame.toString("UTF-8"));
                frame.reset();
                if ("connect".equals(request.getString("act"))) {
                    JSONObject member = api.members.get(request.getString("tel"));
                    device = member == null || member.getJSONObject("machine") == null ? null
                            : device(member.getJSONObject("machine").getString("id"));
                    if (device == null || device.poweredOff) {
                        break;
                    }
                    if (!device.sockets.contains(s)) {
                        device.sockets.add(s);
                    }
                }
                if (device != null) {
                    handle(device, request);
                }
            }
        } catch (Exception e) {
            // the app went away
        } finally {
            if (device != null) {
                device.sockets.remove(s);
            }
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Takes one request of the app, on either channel, and answers it. */
    void handle(Device d, JSONObject request) {
        String act = request.getString("act");
        Object data = request.get("data");
        d.log.add(act + ":" + (data == null ? "" : data));
        if (act == null || d.poweredOff) {
            return;
        }
        switch (act) {
        case "connect":
            if (d.im()) {
                push(d, "heart", null);
            } else {
                send(d, "{\"code\":100,\"type\":\"connect\"}");
            }
            break;
        case "heartbeat":
            send(d, "{\"code\":210,\"act\":\"heartbeat\",\"data\":{\"type\":\"heartbeat\"}}");
            break;
        case "machineinfo":
            push(d, "machineinfo", machineInfo(d));
            break;
        case "videostatu":
            push(d, "videostatu", d.item);
            break;
        case "ctlvideo":
            if (d.habit != null) {
                habitState(d, "pause".equals(data) ? "pause" : "playing");
            } else {
                control(d, String.valueOf(data));
            }
            break;
        case "habit_pause":
        case "habit_start":
            if (d.habit != null) {
                habitState(d, "habit_pause".equals(act) ? "pause" : "playing");
            }
            break;
        case "bln":
            d.light.putAll(data instanceof JSONObject ? (JSONObject) data : JSON.parseObject(String.valueOf(data)));
            push(d, "blnstatus", d.light.toJSONString());
            break;
        case "getbln":
            push(d, "blnstatus", d.light.toJSONString());
            break;
        case "playsingle":
            JSONObject clip = request.containsKey("url") ? request : JSON.parseObject(String.valueOf(data));
            playClip(d, clip.getString("url"));
            break;
        default:
            break;
        }
    }

    /** The device starts a habit plan at its time, and reports it playing. */
    public void playHabit(Device d, int id, int isCustomized) {
        d.habit = new JSONObject();
        d.habit.put("id", id);
        d.habit.put("is_customized", isCustomized);
        habitState(d, "playing");
    }

    private void habitState(Device d, String state) {
        d.habit.put("PlayState", state);
        d.habit.put("playstatus", state);
        d.habit.put("playtime", "playing".equals(state) ? "播放中" : "已暂停");
        push(d, "habit", d.habit.clone());
    }

    /** Plays a clip: reports it playing, and stopped when it has played for clipMillis. */
    private void playClip(final Device d, final String url) {
        d.clips.add(url);
        final int number = d.clips.size();
        clipState(d, url, "playing");
        timer.schedule(() -> {
            if (d.clips.size() == number) {
                clipState(d, url, "stop");
            }
        }, d.clipMillis, TimeUnit.MILLISECONDS);
    }

    private void clipState(Device d, String url, String state) {
        JSONObject clip = new JSONObject();
        clip.put("type", "playsingle");
        clip.put("url", url);
        clip.put("PlayState", state);
        JSONObject message = new JSONObject();
        message.put("code", d.im() ? "device" : 102);
        message.put("act", "playsingle");
        message.put("PlayState", state);
        message.put("data", clip);
        send(d, message.toJSONString());
    }

    private void control(Device d, String command) {
        JSONObject item = d.item;
        switch (command) {
        case "pause":
            item.put("PlayState", "pause");
            break;
        case "resume":
            item.put("PlayState", "playing");
            break;
        case "previous":
        case "prev":
            if (item.getIntValue("orderid") <= 1) {
                push(d, "videostatu", JSON.parseObject("{\"type\":\"pre\"}"));
                return;
            }
            step(item, -1);
            break;
        case "next":
            step(item, 1);
            break;
        default:
            // rewind and speed move within the item; its state stays
            break;
        }
        push(d, "videostatu", item);
    }

    private static void step(JSONObject item, int by) {
        int order = item.getIntValue("orderid") + by;
        item.put("orderid", order);
        item.put("VideoId", item.getIntValue("parentid") * 100 + order);
        item.put("VideoName", "第" + order + "集.mp4");
        item.put("PlayState", "playing");
    }

    /** power, charge, storage (KB on the socket, MB over IM) and version. */
    private static JSONObject machineInfo(Device d) {
        JSONObject info = new JSONObject();
        long usesize = d.machine.getLongValue("usesize");
        long discsize = d.machine.getLongValue("discsize");
        int unit = d.im() ? 1 : 1024;
        info.put("type", "machineinfo");
        info.put("macid", d.id());
        info.put("power", d.machine.getIntValue("power"));
        info.put("charge", d.machine.getIntValue("charge"));
        info.put("usesize", usesize * unit);
        info.put("discsize", discsize * unit);
        info.put("version", d.machine.getString("version"));
        info.put("volume", d.machine.getIntValue("volume"));
        info.put("update", 0);
        return info;
    }

    /**
     * A command of /api/2.0/device/op for the member's device; answers the message the app shows,
     * or refuses when the device can't be reached.
     */
    public String op(JSONObject member, Map<String, String> params) {
        JSONObject machine = member.getJSONObject("machine");
        Device d = machine == null ? null : device(machine.getString("id"));
        if (d == null || d.poweredOff || (!d.im() && d.sockets.isEmpty())) {
            throw new ApiServer.Fail("设备不在线");
        }
        String act = params.get("act") == null ? params.get("op") : params.get("act");
        d.log.add("op " + act + ":" + params.get("op"));
        switch (act) {
        case "power":
            d.poweredOff = true;
            for (Socket s : d.sockets) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            return "设备已关机";
        case "init":
            d.reset();
            machine.put("volume", 8);
            push(d, "machineinfo", machineInfo(d));
            push(d, "videostatu", d.item);
            return "设备已恢复出厂设置";
        case "timingoff":
            d.timerMinutes = Integer.parseInt(params.get("seconds"));
            return d.timerMinutes == 0 ? "已取消定时关机" : "设备将在" + d.timerMinutes + "分钟后关机";
        case "volume":
            // the slider's 0..100 to the device's 15 steps
            machine.put("volume", Math.min(15, Math.round(Integer.parseInt(params.get("volume")) / 6f)));
            push(d, "machineinfo", machineInfo(d));
            return "成功";
        case "play":
            if ("interaction_audio".equals(params.get("op"))) {
                // the interaction's action by its number, played as a game
                JSONObject action = api.data.getJSONObject("interaction").getJSONArray("actions")
                        .getJSONObject(Integer.parseInt(params.get("interaction_num")) - 1);
                d.item.put("type", "game");
                d.item.put("VideoId", action.getIntValue("action_id"));
                d.item.put("parentid", -1);
                d.item.put("VideoName", action.getString("content"));
            } else if ("dub".equals(params.get("op"))) {
                d.item.put("type", "dub");
                d.item.put("VideoId", Integer.parseInt(params.get("id")));
                d.item.put("parentid", -1);
                d.item.put("VideoName", "配音" + params.get("id") + ".mp4");
            } else if (params.containsKey("id")) {
                d.item.put("VideoId", Integer.parseInt(params.get("id")));
                JSONObject episode = api.find("episodes", params.get("id"));
                d.item.put("type", params.get("type"));
                d.item.put("parentid", episode.getIntValue("album_id"));
                d.item.put("orderid", episode.getIntValue("sort"));
                d.item.put("VideoName", episode.getString("title"));
            }
            d.item.put("PlayState", "playing");
            push(d, "videostatu", d.item);
            return "成功";
        case "status":
            return "成功";
        case "speech":
            d.spoken.add(params.get("content"));
            answer(d, member.getString("sno"), "收到：" + params.get("content"));
            return "已发送到设备";
        case "download":
            d.downloads.add(params.get("id"));
            push(d, "downloadsize", "{\"size\":" + d.downloads.size() + "}");
            return "已加入设备的下载列表";
        default:
            throw new ApiServer.Fail("不支持的操作");
        }
    }

    /** Sends the device's message to the app: code 102 on the socket, code "device" over IM. */
    public void push(Device d, String act, Object data) {
        JSONObject message = new JSONObject();
        if (d.im()) {
            message.put("code", "device");
        } else if (!"blnstatus".equals(act)) {
            message.put("code", 102);
        }
        message.put("act", act);
        if (data != null) {
            message.put("data", data);
        }
        send(d, message.toJSONString());
    }

    /**
     * The device's spoken answer: a turing history record and its message, whose text is Base64
     * on the socket, as the protocol has it.
     */
    public void answer(Device d, String sno, String text) {
        JSONObject record = api.sound(sno, "turing");
        record.put("content", text);
        JSONObject data = new JSONObject();
        data.put("id", record.getIntValue("id"));
        data.put("src", api.url() + "/media/answer-" + record.getIntValue("id") + ".mp3");
        data.put("length", 2);
        data.put("content", d.im() ? text : java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        push(d, "turing", data);
    }

    /** A voice clip the child recorded on the device: an unread device history record and its message. */
    public void sendVoice(Device d, String sno, int seconds) {
        JSONObject record = api.sound(sno, "device");
        String src = api.url() + "/media/voice-" + record.getIntValue("id") + ".mp3";
        record.put("audio", src);
        record.put("audio_length", String.valueOf(seconds));
        record.put("audio_read", false);
        JSONObject data = new JSONObject();
        data.put("id", record.getIntValue("id"));
        data.put("src", src);
        data.put("length", String.valueOf(seconds));
        push(d, "audio", data);
    }

    /** Sends a message to the app as it is: one "\\0"-ended frame on the socket, one text over IM. */
    public void send(Device d, String message) {
        if (d.im()) {
            for (String peer : d.imPeers) {
                api.relay.deliver(d.id(), peer, message);
            }
            return;
        }
        byte[] bytes = (message + "\0").getBytes(StandardCharsets.UTF_8);
        for (Socket s : d.sockets) {
            try {
                OutputStream out = s.getOutputStream();
                synchronized (s) {
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                d.sockets.remove(s);
            }
        }
    }
}
