/*
 * Stand-in for the app's API server (stubs/server, not part of the app): an HTTP server on a
 * loopback port, started in-process by the tests and by the start command. It answers
 * {"status":1,"data":...}, or status 0 with a message in data, from state kept in memory and
 * seeded from seed.json beside this file.
 */
package com.dalvira.zhdd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    /** A request as a handler sees it: the form or query fields, the path's groups and any file. */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final List<String> path = new ArrayList<>();
        public byte[] file;
        public String fileName;

        Request(String method) {
            this.method = method;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    /** A refusal: answered as status 0 with the message as data. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    public interface Handler {
        Object handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.handler = handler;
        }
    }

    /** What every /media/ path answers: a 1x1 PNG, which stands for the pictures and the clips. */
    private static final byte[] MEDIA = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    /** Members by phone number, each with its password's MD5 and bound machine. */
    public final Map<String, JSONObject> members = new HashMap<>();
    /** Devices that can be bound, by id, whether bound or not. */
    public final Map<String, JSONObject> machines = new HashMap<>();
    /** Uploaded files and the app package, by path. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** IM user sigs issued by /api/2.0/tls/login, by user id. */
    public final Map<String, String> sigs = new java.util.concurrent.ConcurrentHashMap<>();
    /** The IM relay, which takes the sigs issued here. */
    public final ImRelay relay = new ImRelay(sigs);
    public final JSONObject data;
    /** The sound history (替你发声) of all members, oldest first. */
    public final List<JSONObject> sounds = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The dubs of all members, in the order made. */
    public final List<JSONObject> dubs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Photo posts of all members: sno, urls, title, shoot. */
    public final List<JSONObject> photos = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Custom habits of all members: id, sno, name, time (HH:mm), img. */
    public final List<JSONObject> customHabits = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The habit plans deleted, as "sno:id" (a chosen habit) or "sno:cid" (a custom one). */
    public final java.util.Set<String> deletedPlans = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Favourites of all members, each with its sno, category and episode. */
    public final List<JSONObject> favorites = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int favoriteIds;
    /** Where the next batch of /api/2.0/catalog/xueban/chengyu starts. */
    private int chengyuCursor;
    /** The newest app version offered by /api/2.0/member/app/version. */
    public JSONObject version;
    /** The device stand-in, which a member's machine.ip names. */
    public final DeviceServer devices;

    public ApiServer() throws IOException {
        this(new File(System.getProperty("zhdd.seed", "stubs/server/com/dalvira/zhdd/stub/seed.json")));
    }

    public ApiServer(File seed) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (Object member : data.getJSONArray("members")) {
            JSONObject m = (JSONObject) member;
            m.put("password", md5(m.getString("password")));
            members.put(m.getString("id"), m);
            machines.put(m.getJSONObject("machine").getString("id"), m.getJSONObject("machine"));
        }
        for (Object machine : data.getJSONArray("machines")) {
            machines.put(((JSONObject) machine).getString("id"), (JSONObject) machine);
        }
        version = data.getJSONObject("version");
        devices = new DeviceServer(this);
        for (String id : machines.keySet()) {
            devices.device(id);
        }
        files.put("/download/zhdd.apk", new byte[64 * 1024]);
        files.put("/media/story.mp4", Files.readAllBytes(new File(seed.getParentFile(), "story.mp4").toPath()));
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL, as HttpUtils takes it from the zhdd.api property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            relay.stop();
            devices.stop();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A path with "{}" parts matches only where no fixed path does. */
    public void on(String method, String path, Handler handler) {
        if (path.contains("{}")) {
            routes.add(new Route(method, path, handler));
        } else {
            routes.add(0, new Route(method, path, handler));
        }
    }

    private void routes() {
        on("POST", "/api/2.0/member/login_encrypt", r -> {
            JSONObject m = members.get(r.get("mobile"));
            if (m == null) {
                throw new Fail("用户不存在");
            }
            if (!m.getString("password").equals(r.get("password"))) {
                throw new Fail("密码错误");
            }
            return member(m);
        });
        on("POST", "/api/2.0/member/register", r -> {
            if (members.containsKey(r.get("mobile"))) {
                throw new Fail("该手机号已注册");
            }
            JSONObject m = new JSONObject();
            m.put("id", r.get("mobile"));
            m.put("sno", "S" + r.get("mobile"));
            m.put("password", r.get("password"));
            members.put(r.get("mobile"), m);
            return member(m);
        });
        on("PUT", "/api/2.0/member/password", r -> {
            JSONObject m = members.get(r.get("mobile"));
            if (m == null) {
                throw new Fail("用户不存在");
            }
            m.put("password", r.get("password"));
            return "密码已修改";
        });
        on("POST", "/api/2.0/member/machine", r -> {
            JSONObject m = bySno(r.get("sno"));
            JSONObject machine = machines.get(r.get("machine_id"));
            if (machine == null) {
                throw new Fail("设备编号不存在");
            }
            for (JSONObject other : members.values()) {
                if (other != m && other.getJSONObject("machine") == machine) {
                    throw new Fail("设备已被其他用户绑定");
                }
            }
            machine.put("ssid", r.get("ssid"));
            machine.put("wifi_password", r.get("wifi_password"));
            machine.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            m.put("machine", machine);
            return member(m).getJSONObject("machine");
        });
        on("GET", "/api/2.0/member/machine/{}", r -> member(bySno(r.get("sno"))).getJSONObject("machine"));
        on("PUT", "/api/2.0/member/machine/{}", r -> {
            JSONObject machine = bySno(r.get("sno")).getJSONObject("machine");
            if (machine == null || !machine.getString("id").equals(r.path.get(0))) {
                throw new Fail("设备未绑定");
            }
            copy(r, machine, "name", "avatar", "gender", "dob", "height", "weight");
            return "宝宝信息已保存";
        });
        on("GET", "/api/2.0/member/{}", r -> member(bySno(r.path.get(0))));
        on("PUT", "/api/2.0/member/{}", r -> {
            copy(r, bySno(r.path.get(0)), "avatar", "nickname", "callname", "token", "platform");
            return "个人信息已保存";
        });
        on("POST", "/api/2.0/uploader", r -> {
            if (r.file == null) {
                throw new Fail("没有文件");
            }
            String path = "/uploads/" + r.get("module") + "/" + files.size() + "-" + r.fileName;
            files.put(path, r.file);
            return path;
        });
        on("GET", "/api/2.0/catalog/xueban/category", r -> r.params.containsKey("p_id")
                ? children("xueban_categories", r.get("p_id")) : data.getJSONArray("categories"));
        on("GET", "/api/2.0/catalog/xueban/album", r -> children("xueban_albums", r.get("p_id")));
        on("GET", "/api/2.0/catalog/xueban/episode", r -> children("xueban_episodes", r.get("p_id")));
        on("GET", "/api/2.0/catalog/xueban/book", r -> {
            JSONArray books = new JSONArray();
            for (Object o : data.getJSONArray("xueban_books")) {
                JSONObject book = (JSONObject) o;
                if ((r.get("s_id") == null || r.get("s_id").equals(book.getString("subject_id")))
                        && (r.get("g_id") == null || r.get("g_id").equals(book.getString("grade_id")))) {
                    books.add(withUrls(book));
                }
            }
            return books;
        });
        on("GET", "/api/2.0/catalog/xueban/chengyu", r -> {
            // with "first": every idiom that starts with it; else the next "num" of the list
            JSONArray all = data.getJSONArray("chengyu");
            JSONArray found = new JSONArray();
            if (r.get("first") != null) {
                for (Object o : all) {
                    if (((JSONObject) o).getString("content").startsWith(r.get("first"))) {
                        found.add(withUrls((JSONObject) o));
                    }
                }
                return found;
            }
            for (int i = 0; i < Integer.parseInt(r.get("num")); i++) {
                found.add(withUrls(all.getJSONObject(chengyuCursor++ % all.size())));
            }
            return found;
        });
        on("GET", "/api/2.0/catalog/xueban/book/mulus/{}", r -> children("xueban_mulus", r.path.get(0)));
        on("GET", "/api/2.0/catalog/xueban/book/pages/{}", r -> children("xueban_pages", r.path.get(0)));
        on("POST", "/api/2.0/tls/login", r -> {
            if (!members.containsKey(r.get("user"))) {
                throw new Fail("用户不存在");
            }
            String sig = md5(r.get("user") + "@" + url());
            sigs.put(r.get("user"), sig);
            JSONObject answer = new JSONObject();
            answer.put("AccountType", 36862);
            answer.put("SdkAppId", 1400000001);
            answer.put("Sig", sig);
            return answer;
        });
        on("GET", "/api/2.0/device/op", r -> devices.op(bySno(r.get("sno")), r.params));
        on("GET", "/api/2.0/machine/version", r -> data.getString("machine_version"));
        on("GET", "/api/2.0/catalog/story/{}", r -> withUrls(find("stories", r.path.get(0))));
        on("GET", "/api/2.0/catalog/story/recommand", r -> page(select("stories", r), r).getJSONArray("data"));
        on("GET", "/api/2.0/catalog/story", r -> {
            JSONArray stories = new JSONArray();
            for (Object o : select("stories", r, "catalog")) {
                String category = ((JSONObject) o).getString("category_id");
                if (r.get("category_id") == null || category.contains(";" + r.get("category_id") + ";")) {
                    stories.add(o);
                }
            }
            return page(stories, r);
        });
        on("POST", "/api/2.0/member/dub", r -> {
            JSONObject dub = new JSONObject();
            dub.put("id", dubs.size() + 1);
            dub.put("sno", bySno(r.get("sno")).getString("sno"));
            copy(r, dub, "entity_id", "av", "merge_av", "catalog");
            dubs.add(dub);
            return String.valueOf(dub.getIntValue("id"));
        });
        on("POST", "/api/2.0/member/photocloud", r -> {
            JSONObject photo = new JSONObject();
            photo.put("id", photos.size() + 1);
            photo.put("sno", bySno(r.get("sno")).getString("sno"));
            photo.put("urls", JSON.parseArray(r.get("urls")));
            copy(r, photo, "title", "shoot");
            photos.add(photo);
            return "发布成功";
        });
        on("POST", "/api/2.0/operation/habit/habits_customized", r -> {
            JSONObject habit = new JSONObject();
            habit.put("id", customHabits.size() + 1);
            habit.put("sno", bySno(r.get("sno")).getString("sno"));
            copy(r, habit, "name", "time", "img");
            customHabits.add(habit);
            return habit.getIntValue("id");
        });
        on("PUT", "/api/2.0/operation/habit/habits_customized/{}", r -> {
            for (JSONObject habit : customHabits) {
                if (habit.getString("id").equals(r.path.get(0)) && habit.getString("sno").equals(r.get("sno"))) {
                    copy(r, habit, "name", "time", "img");
                    return "修改成功";
                }
            }
            throw new Fail("习惯不存在");
        });
        on("GET", "/api/2.0/operation/habit/habits", r -> {
            JSONArray chosen = chosenHabits(r.get("sno"));
            JSONArray habits = new JSONArray();
            for (Object o : data.getJSONArray("habits")) {
                JSONObject habit = ((JSONObject) o).clone();
                habit.put("selected", chosen.contains(habit.getIntValue("id")));
                habits.add(habit);
            }
            return habits;
        });
        on("PUT", "/api/2.0/operation/habit/habits", r -> {
            JSONArray chosen = chosenHabits(r.get("sno"));
            chosen.clear();
            for (String id : r.get("ids").split(",")) {
                if (!id.isEmpty()) {
                    chosen.add(Integer.parseInt(id));
                }
            }
            return "保存成功";
        });
        on("PUT", "/api/2.0/operation/habit/habits_plan/{}", r -> {
            bySno(r.get("sno")).computeIfAbsent("habit_times", k -> new JSONObject());
            bySno(r.get("sno")).getJSONObject("habit_times").put(r.path.get(0), r.get("time"));
            return "修改成功";
        });
        on("DELETE", "/api/2.0/operation/habit/habits_plan/{}", r -> {
            deletedPlans.add(r.get("sno") + ":" + r.path.get(0));
            return "删除成功";
        });
        on("DELETE", "/api/2.0/operation/habit/habits_customized_plan/{}", r -> {
            deletedPlans.add(r.get("sno") + ":c" + r.path.get(0));
            return "删除成功";
        });
        on("GET", "/api/2.0/operation/growth_test/ready_start", r -> {
            JSONObject member = bySno(r.get("sno"));
            JSONObject ready = new JSONObject();
            ready.put("age", age(member));
            ready.put("test_counts", tests(member).size());
            ready.put("can_continue", member.getJSONObject("unfinished") != null);
            return ready;
        });
        on("GET", "/api/2.0/operation/growth_test/create", r -> questions(null));
        on("GET", "/api/2.0/operation/growth_test/continue", r -> questions(bySno(r.get("sno")).getJSONObject("unfinished")));
        on("POST", "/api/2.0/operation/growth_test/unfinished", r -> {
            JSONObject answers = new JSONObject();
            for (Object o : JSON.parseArray(r.get("result"))) {
                answers.put(((JSONObject) o).getString("question_id"), ((JSONObject) o).getIntValue("answer_id"));
            }
            bySno(r.get("sno")).put("unfinished", answers);
            return "已保存";
        });
        on("POST", "/api/2.0/operation/growth_test", r -> {
            JSONObject member = bySno(r.get("sno"));
            JSONObject catalog = new JSONObject();
            int rating = 0;
            int full = 0;
            JSONArray answers = JSON.parseArray(r.get("result"));
            for (Object q : data.getJSONArray("questions")) {
                JSONObject question = (JSONObject) q;
                JSONObject axis = catalog.getJSONObject(question.getString("catalog"));
                if (axis == null) {
                    axis = new JSONObject();
                    axis.put("rating", 0);
                    axis.put("full_rating", 0);
                    catalog.put(question.getString("catalog"), axis);
                }
                int best = 0;
                for (Object a : question.getJSONArray("answers")) {
                    JSONObject answer = (JSONObject) a;
                    best = Math.max(best, answer.getIntValue("score"));
                    for (Object given : answers) {
                        if (((JSONObject) given).getIntValue("answer_id") == answer.getIntValue("id")) {
                            axis.put("rating", axis.getIntValue("rating") + answer.getIntValue("score"));
                            rating += answer.getIntValue("score");
                        }
                    }
                }
                axis.put("full_rating", axis.getIntValue("full_rating") + best);
                full += best;
            }
            JSONObject result = new JSONObject();
            result.put("score", full == 0 ? 0 : Math.round(rating * 100f / full));
            result.put("summary", "本次测评得分" + result.getIntValue("score") + "分，共答了" + answers.size() + "道题。");
            result.put("catalog", catalog);
            result.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            tests(member).add(result);
            member.remove("unfinished");
            return "提交成功";
        });
        on("GET", "/api/2.0/operation/growth_test", r -> {
            JSONObject member = bySno(r.get("sno"));
            JSONObject test = new JSONObject();
            JSONObject info = new JSONObject();
            // a test a month: the next one is due a month after the last
            java.time.LocalDate next = tests(member).isEmpty() ? java.time.LocalDate.now()
                    : java.time.LocalDate.parse(((JSONObject) tests(member).get(tests(member).size() - 1)).getString("created_at")).plusMonths(1);
            info.put("can_test", !next.isAfter(java.time.LocalDate.now()));
            info.put("next_test_date", next.toString());
            info.put("title", age(member));
            test.put("info", info);
            JSONArray scores = new JSONArray();
            for (Object o : tests(member)) {
                JSONObject score = new JSONObject();
                score.put("test_score", ((JSONObject) o).getIntValue("score"));
                score.put("action_score", 0);
                score.put("created_at", ((JSONObject) o).getString("created_at"));
                scores.add(score);
            }
            test.put("recently_scores", scores);
            if (!tests(member).isEmpty()) {
                test.put("recently_test_result", tests(member).get(tests(member).size() - 1));
            }
            return test;
        });
        on("GET", "/api/2.0/member/message", r -> {
            JSONArray mine = messages(r.get("sno"));
            JSONArray newest = new JSONArray();
            for (Object o : mine) {
                newest.add(0, o);
            }
            return page(newest, r);
        });
        on("GET", "/api/2.0/member/message/{}", r -> {
            JSONObject message = message(r.get("sno"), r.path.get(0));
            message.put("read", true);
            return message;
        });
        on("DELETE", "/api/2.0/member/message/{}", r -> {
            messages(r.get("sno")).remove(message(r.get("sno"), r.path.get(0)));
            return "删除成功";
        });
        on("GET", "/api/2.0/index/date", r -> {
            JSONObject day = new JSONObject();
            JSONObject interaction = data.getJSONObject("interaction").clone();
            interaction.put("date", r.get("date"));
            for (Object o : interaction.getJSONArray("actions")) {
                JSONObject action = (JSONObject) o;
                action.put("url", url() + action.getString("url"));
            }
            // a day to come has no interaction yet
            boolean future = r.get("date").compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) > 0;
            day.put("audio_interaction", future ? new JSONArray() : new JSONArray(java.util.Collections.singletonList(interaction)));
            day.put("clause", new JSONArray());
            JSONObject growth = new JSONObject();
            growth.put("growth_period", 1);
            day.put("growth_info", growth);
            day.put("current_growth_info", growth);
            return day;
        });
        on("GET", "/api/2.0/operation/habit/habits_plan", r -> {
            JSONArray plans = new JSONArray();
            JSONObject times = bySno(r.get("sno")).getJSONObject("habit_times");
            for (Object o : data.getJSONArray("habits")) {
                JSONObject habit = (JSONObject) o;
                String id = habit.getString("id");
                if (chosenHabits(r.get("sno")).contains(habit.getIntValue("id"))
                        && !deletedPlans.contains(r.get("sno") + ":" + id)) {
                    JSONObject plan = new JSONObject();
                    plan.put("id", habit.getIntValue("id"));
                    plan.put("habit_id", habit.getIntValue("id"));
                    plan.put("is_customized", 0);
                    plan.put("name", habit.getString("name"));
                    plan.put("time", (times != null && times.containsKey(id) ? times.getString(id) : habit.getString("time")) + ":00");
                    plan.put("date", r.get("date"));
                    plans.add(plan);
                }
            }
            for (JSONObject habit : customHabits) {
                if (habit.getString("sno").equals(r.get("sno")) && !deletedPlans.contains(r.get("sno") + ":c" + habit.getString("id"))) {
                    JSONObject plan = new JSONObject();
                    plan.put("id", habit.getIntValue("id"));
                    plan.put("habit_id", habit.getIntValue("id"));
                    plan.put("is_customized", 1);
                    plan.put("name", habit.getString("name"));
                    String img = habit.getString("img");
                    plan.put("img", img != null && img.startsWith("/") ? url() + img : img);
                    plan.put("time", habit.getString("time") + ":00");
                    plan.put("date", r.get("date"));
                    plans.add(plan);
                }
            }
            plans.sort(java.util.Comparator.comparing(o -> ((JSONObject) o).getString("time")));
            return plans;
        });
        on("PUT", "/api/2.0/member/dub", r -> {
            JSONObject latest = null;
            for (JSONObject dub : dubs) {
                if (dub.getString("sno").equals(r.get("sno"))) {
                    latest = dub;
                }
            }
            if (latest == null) {
                throw new Fail("还没有配音");
            }
            copy(r, latest, "merge_av");
            return "分享成功";
        });
        on("GET", "/api/2.0/catalog/album/{}", r -> withUrls(find("albums", r.path.get(0))));
        on("GET", "/api/2.0/catalog/radio/collection", r -> withUrls(data).getJSONArray("radio_categories"));
        on("GET", "/api/2.0/catalog/album", r -> page(select("albums", r, "category_id", "catalog"), r));
        on("GET", "/api/2.0/catalog/episode", r -> {
            JSONArray episodes = select("episodes", r, "album_id");
            for (Object o : episodes) {
                JSONObject episode = (JSONObject) o;
                episode.put("favorite", favorite(r.get("sno"), episode.getIntValue("id")) != null);
            }
            return page(episodes, r);
        });
        on("GET", "/api/2.0/member/history/sound", r -> {
            JSONArray mine = new JSONArray();
            for (JSONObject record : sounds) {
                if (record.getString("sno").equals(r.get("sno"))) {
                    mine.add(0, record);
                }
            }
            return page(mine, r);
        });
        on("PUT", "/api/2.0/member/history/sound/{}", r -> {
            JSONObject record;
            if ("NA".equals(r.path.get(0))) {
                record = sound(r.get("sno"), "parent");
            } else {
                record = null;
                for (JSONObject one : sounds) {
                    if (one.getString("id").equals(r.path.get(0)) && one.getString("sno").equals(r.get("sno"))) {
                        record = one;
                    }
                }
                if (record == null) {
                    throw new Fail("记录不存在");
                }
            }
            for (String field : new String[] {"content", "img", "episode_id", "prompt_text_id"}) {
                if (r.get(field) != null) {
                    record.put(field, r.get(field));
                }
            }
            if (r.get("success") != null) {
                record.put("success", "1".equals(r.get("success")));
            }
            if (r.get("audio_read") != null) {
                record.put("audio_read", "1".equals(r.get("audio_read")));
            }
            JSONObject answer = new JSONObject();
            answer.put("created_id", record.getIntValue("id"));
            return answer;
        });
        on("GET", "/api/2.0/catalog/radio/recommand", r -> select("episodes", r));
        on("GET", "/api/2.0/operation/sounding_for_you/type", r -> data.getJSONArray("tip_types"));
        on("GET", "/api/2.0/operation/sounding_for_you/type_{}/text", r -> children("tip_words", r.path.get(0)));
        on("POST", "/api/2.0/member/favorite", r -> {
            JSONObject member = bySno(r.get("sno"));
            int episodeId = Integer.parseInt(r.get("foreign_id"));
            JSONObject favorite = favorite(r.get("sno"), episodeId);
            JSONObject answer = new JSONObject();
            if (favorite != null) {
                favorites.remove(favorite);
                answer.put("status", 0);
                return answer;
            }
            JSONObject episode = find("episodes", String.valueOf(episodeId));
            favorite = new JSONObject();
            favorite.put("id", ++favoriteIds);
            favorite.put("sno", member.getString("sno"));
            favorite.put("category", find("albums", episode.getString("album_id")).getString("catalog"));
            favorite.put("episode", episode);
            favorites.add(favorite);
            answer.put("status", 1);
            return answer;
        });
        on("GET", "/api/2.0/member/favorite", r -> {
            JSONArray mine = new JSONArray();
            for (JSONObject favorite : favorites) {
                if (favorite.getString("sno").equals(r.get("sno")) && favorite.getString("category").equals(r.get("category"))) {
                    mine.add(favorite);
                }
            }
            return page(mine, r);
        });
        on("DELETE", "/api/2.0/member/favorite/{}", r -> {
            int removed = 0;
            for (String id : r.path.get(0).split(";")) {
                for (JSONObject favorite : new ArrayList<>(favorites)) {
                    if (favorite.getString("id").equals(id) && favorite.getString("sno").equals(r.get("sno"))) {
                        favorites.remove(favorite);
                        removed++;
                    }
                }
            }
            return "已删除" + removed + "条收藏";
        });
        on("GET", "/api/2.0/member/app/version", r -> {
            JSONObject answer = version.clone();
            answer.put("download_url", url() + answer.getString("download_url"));
            return answer;
        });
    }

    /** The records of the seed's list whose p_id is the one asked for. */
    public JSONArray children(String list, String pId) {
        JSONArray found = new JSONArray();
        for (Object o : data.getJSONArray(list)) {
            if (((JSONObject) o).getString("p_id").equals(pId)) {
                found.add(withUrls((JSONObject) o));
            }
        }
        return found;
    }

    /** A new record of the member's sound history, posted by parent, device or turing. */
    public JSONObject sound(String sno, String poster) {
        JSONObject record = new JSONObject();
        record.put("id", sounds.size() + 1);
        record.put("sno", sno);
        record.put("poster", poster);
        record.put("success", true);
        record.put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        sounds.add(record);
        return record;
    }

    /** The member's favourite of this episode, or null. */
    public JSONObject favorite(String sno, int episodeId) {
        for (JSONObject favorite : favorites) {
            if (favorite.getString("sno").equals(sno) && favorite.getJSONObject("episode").getIntValue("id") == episodeId) {
                return favorite;
            }
        }
        return null;
    }

    /** Copies of the seed list's records whose fields equal the request's, for the fields it gives. */
    public JSONArray select(String list, Request r, String... fields) {
        JSONArray found = new JSONArray();
        for (Object o : data.getJSONArray(list)) {
            boolean match = true;
            for (String field : fields) {
                match &= r.get(field) == null || r.get(field).equals(((JSONObject) o).getString(field));
            }
            if (match) {
                found.add(withUrls((JSONObject) o));
            }
        }
        return found;
    }

    /** One page (page, page_size, 10 by default) of the list, as {"total":..,"data":[..]}. */
    public static JSONObject page(JSONArray all, Request r) {
        int page = r.get("page") == null ? 1 : Integer.parseInt(r.get("page"));
        int size = r.get("page_size") == null ? 10 : Integer.parseInt(r.get("page_size"));
        JSONObject answer = new JSONObject();
        answer.put("total", all.size());
        answer.put("data", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        return answer;
    }

    /** A copy of the record with its media paths as this server's URLs. */
    public JSONObject withUrls(JSONObject record) {
        return JSON.parseObject(record.toJSONString()
                .replace("\"/media/", "\"" + url() + "/media/").replace("|/media/", "|" + url() + "/media/"));
    }

    /** The record with this id in the seed's list; a refusal when there is none. */
    public JSONObject find(String list, String id) {
        for (Object o : data.getJSONArray(list)) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new Fail("不存在");
    }

    /** The member with this sno; a refusal when there is none. */
    public JSONObject bySno(String sno) {
        for (JSONObject m : members.values()) {
            if (m.getString("sno").equals(sno)) {
                return m;
            }
        }
        throw new Fail("用户不存在");
    }

    /** The member's messages, oldest first, kept in the member. */
    private JSONArray messages(String sno) {
        JSONObject member = bySno(sno);
        if (member.getJSONArray("messages") == null) {
            member.put("messages", new JSONArray());
        }
        return member.getJSONArray("messages");
    }

    private JSONObject message(String sno, String id) {
        for (Object o : messages(sno)) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new Fail("消息不存在");
    }

    /** The member's growth tests, oldest first, kept in the member. */
    private static JSONArray tests(JSONObject member) {
        if (member.getJSONArray("tests") == null) {
            member.put("tests", new JSONArray());
        }
        return member.getJSONArray("tests");
    }

    /** The child's age as "N岁M个月" from the machine's dob. */
    private static String age(JSONObject member) {
        JSONObject machine = member.getJSONObject("machine");
        if (machine == null || machine.getString("dob") == null || machine.getString("dob").isEmpty()) {
            return "";
        }
        java.time.Period p = java.time.Period.between(java.time.LocalDate.parse(machine.getString("dob")), java.time.LocalDate.now());
        return p.getYears() + "岁" + p.getMonths() + "个月";
    }

    /** The test's questions; with answers, each answered one carries its answer_id. */
    private JSONObject questions(JSONObject answers) {
        JSONObject test = new JSONObject();
        test.put("info", "成长测评");
        JSONArray questions = new JSONArray();
        for (Object o : data.getJSONArray("questions")) {
            JSONObject question = ((JSONObject) o).clone();
            question.put("answer_id", answers == null ? 0 : answers.getIntValue(question.getString("id")));
            questions.add(question);
        }
        test.put("questions", questions);
        return test;
    }

    /** The ids of the habits the member chose, kept in the member. */
    private JSONArray chosenHabits(String sno) {
        JSONObject member = bySno(sno);
        if (member.getJSONArray("habits") == null) {
            member.put("habits", new JSONArray());
        }
        return member.getJSONArray("habits");
    }

    private static void copy(Request r, JSONObject to, String... names) {
        for (String name : names) {
            if (r.params.containsKey(name)) {
                to.put(name, r.get(name));
            }
        }
    }

    /**
     * The member as the app reads it: without its password, machine.ip at the device stand-in,
     * uploaded avatars as full URLs.
     */
    public JSONObject member(JSONObject m) {
        JSONObject copy = m.clone();
        copy.remove("password");
        fullUrl(copy);
        JSONObject machine = copy.getJSONObject("machine");
        if (machine != null) {
            machine = machine.clone();
            machine.put("ip", devices.address());
            machine.remove("wifi_password");
            fullUrl(machine);
            copy.put("machine", machine);
        }
        return copy;
    }

    private void fullUrl(JSONObject record) {
        String avatar = record.getString("avatar");
        if (avatar != null && avatar.startsWith("/")) {
            record.put("avatar", url() + avatar);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        if (file == null && exchange.getRequestURI().getPath().startsWith("/media/")) {
            file = MEDIA;
        }
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
            out.close();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            Request request = read(exchange);
            String path = exchange.getRequestURI().getPath();
            Object data = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(request.method) && matcher.matches()) {
                    for (int i = 1; i <= matcher.groupCount(); i++) {
                        request.path.add(matcher.group(i));
                    }
                    synchronized (this) {
                        data = route.handler.handle(request);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new Fail("not found: " + request.method + " " + path);
            }
            answer.put("status", 1);
            answer.put("data", data);
        } catch (Fail e) {
            answer.put("status", 0);
            answer.put("data", e.getMessage());
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                request.fileName = fileName.group(1);
                request.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                request.params.put(name.group(1),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
