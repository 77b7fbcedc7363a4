package stub.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import stub.backend.State.Baby;
import stub.backend.State.User;

/**
 * Stand-in backend, area of reminders, vaccines, messages, the assistant and the guide.
 * - The family list the reminder screens pick recipients from (entityring/get_deal_apply,
 *   get_event_by_uid): the circles of State's babies.
 * - Reminders (entity/v1/event/*) of a baby, for the members of its circle; only the creator may
 *   change or delete one. Adding or changing one sends a reminder message to each recipient.
 * - The vaccine (catid 18) and check-up (19) schedule of a baby, dated from its birthday.
 * - Messages (message/v1/*) by type (3 alarm, 4 reminder, 6 system), newest first, paged.
 * - The assistant's content (v1/helper/api): tips, food, big events, knowledge, search, numerology.
 * - The guide (api/guide/?cmd=...): catalog, week tips, the home tip, articles, tag and keyword search with hot
 *   and past searches.
 * Success codes as the app checks them: 200, message list 16015, message detail 16016.
 */
public class Reminders {
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** A reminder; date and times in seconds. */
    static class Event {
        int id, uid, entityId;
        String title, promptDate, promptPhones, notification;
        long date, createAt, updateAt;
    }

    /** One row of a baby's vaccine (catid 18) or check-up (19) schedule. */
    static class Vaccine {
        int id, catid, status;
        String name, type, content;
        LocalDate time;
    }

    /** A message to one user. */
    public static class Msg {
        public int id, uid, type;
        String title, content;
        long createdAt;
    }

    static final Map<Integer, Event> events = new LinkedHashMap<>();
    static final Map<Integer, List<Vaccine>> schedules = new HashMap<>();
    static final List<Msg> messages = new ArrayList<>();
    static final Map<Integer, LinkedList<String>> searches = new HashMap<>();
    static final Map<String, Integer> searchCounts = new HashMap<>();
    static final java.util.Set<Integer> welcomed = new java.util.HashSet<>();

    public static void register(Router router) {
        final State st = State.get();

        // ---- the family list of the reminder screens: {"status":{"code":200},"user":[{id,uid,entity_id,num_phone,...}]}
        router.add("/entity/v1/entityring/get_deal_apply", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Baby b = circle(st, u, r.integer("entity_id"));
            if (b == null) return Reply.error(400, "没有这个宝宝");
            return withList(Reply.status(200, "获取成功"), "user", members(st, b));
        });
        router.add("/entity/v1/entityring/get_event_by_uid", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            List<Object> rows = new ArrayList<>();
            for (Baby b : st.babies.values()) {
                if (b.relations.containsKey(u.uid)) rows.addAll(members(st, b));
            }
            return withList(Reply.status(200, "获取成功"), "user", rows);
        });

        // ---- reminders
        router.add("/entity/v1/event/list", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Baby b = circle(st, u, r.integer("entity_id"));
            if (b == null) return Reply.status(400, "没有这个宝宝");
            List<Object> list = new ArrayList<>();
            for (Event e : events.values()) {
                if (e.entityId == b.id) list.add(json(e));
            }
            return withList(Reply.status(200, "获取成功"), "event_list", list);
        });
        router.add("/entity/v1/event/get", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Event e = r.integer("event_id") == null ? null : events.get(r.integer("event_id"));
            Baby b = e == null ? null : circle(st, u, e.entityId);
            if (b == null) return Reply.error(404, "没有这个提醒");
            Map<String, Object> event = json(e);
            event.put("prompt_name", names(st, b, e.promptPhones));
            Map<String, Object> m = Reply.status(200, "获取成功");
            m.put("event", event);
            return m;
        });
        router.add("/entity/v1/event/add", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Baby b = circle(st, u, r.integer("entity_id"));
            if (b == null) return Reply.status(400, "没有这个宝宝");
            Event e = new Event();
            String bad = fill(e, r);
            if (bad != null) return Reply.status(400, bad);
            e.id = st.newId();
            e.uid = u.uid;
            e.entityId = b.id;
            e.createAt = e.updateAt = now();
            events.put(e.id, e);
            notifyRecipients(st, b, u, e);
            Map<String, Object> m = Reply.status(200, "添加成功");
            m.put("event_id", e.id);
            return m;
        });
        router.add("/entity/v1/event/update", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Event e = r.integer("event_id") == null ? null : events.get(r.integer("event_id"));
            if (e == null || circle(st, u, e.entityId) == null) return Reply.status(404, "没有这个提醒");
            if (e.uid != u.uid) return Reply.status(403, "只能修改自己的提醒");
            Event changed = new Event();
            String bad = fill(changed, r);
            if (bad != null) return Reply.status(400, bad);
            e.title = changed.title;
            e.date = changed.date;
            e.promptDate = changed.promptDate;
            e.promptPhones = changed.promptPhones;
            e.notification = changed.notification;
            e.updateAt = now();
            notifyRecipients(st, st.babies.get(e.entityId), u, e);
            return Reply.status(200, "修改成功");
        });
        router.add("/entity/v1/event/delete", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Event e = r.integer("event_id") == null ? null : events.get(r.integer("event_id"));
            if (e == null || circle(st, u, e.entityId) == null) return Reply.status(404, "没有这个提醒");
            if (e.uid != u.uid) return Reply.status(403, "只能删除自己的提醒");
            events.remove(e.id);
            return Reply.status(200, "删除成功");
        });

        // ---- vaccines and check-ups: {"status":{"code":200},"vaccine_list":[MyVaccin]}
        router.add("/entity/v1/event/vaccinelist", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Baby b = circle(st, u, r.integer("entity_id"));
            Integer catid = r.integer("catid");
            if (b == null) return Reply.status(400, "没有这个宝宝");
            if (catid == null || (catid != 18 && catid != 19)) return Reply.status(400, "没有这个分类");
            List<Object> list = new ArrayList<>();
            for (Vaccine v : schedule(b)) {
                if (v.catid != catid) continue;
                list.add(Json.obj("id", v.id, "uid", u.uid, "entity_id", b.id, "vaccine_name", v.name,
                        "near_time", ChronoUnit.DAYS.between(LocalDate.now(ZONE), v.time), "assistant_type", v.type,
                        "vaccine_status", v.status, "content", v.content, "vaccine_time", v.time.toString()));
            }
            return withList(Reply.status(200, "获取成功"), "vaccine_list", list);
        });
        router.add("/entity/v1/event/updatevaccine", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Baby b = circle(st, u, r.integer("entity_id"));
            if (b == null) return Reply.status(400, "没有这个宝宝");
            Vaccine v = null;
            for (Vaccine x : schedule(b)) {
                if (r.integer("vaccine_id") != null && x.id == r.integer("vaccine_id")) v = x;
            }
            if (v == null) return Reply.status(404, "没有这一项");
            Integer status = r.integer("vaccine_status");
            if (status == null || (status != 0 && status != 1)) return Reply.status(400, "状态不对");
            LocalDate time = day(r.str("vaccine_time"));
            if (time == null) return Reply.status(400, "日期不对");
            if (time.isBefore(LocalDate.parse(b.birthday))) return Reply.status(400, "日期早于宝宝的生日");
            v.status = status;
            v.time = time;
            return Reply.status(200, "保存成功");
        });

        // ---- messages
        router.add("/message/v1/get_account_message_list", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            welcome(u);
            Integer type = r.integer("type"), page = r.integer("page_now"), size = r.integer("page_size");
            if (page == null || page < 1) page = 1;
            if (size == null || size < 1) size = 10;
            List<Object> list = new ArrayList<>();
            int skip = (page - 1) * size;
            for (int k = messages.size() - 1; k >= 0 && list.size() < size; k--) {
                Msg m = messages.get(k);
                if (m.uid != u.uid || (type != null && m.type != type)) continue;
                if (skip-- > 0) continue;
                list.add(Json.obj("message_id", m.id, "type", m.type, "title", m.title, "content", m.content,
                        "created_at", m.createdAt));
            }
            return withList(Reply.status(16015, "获取成功"), "messages", list);
        });
        router.add("/message/v1/get_message_detail", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Msg m = message(u, r.integer("message_id"));
            if (m == null) return Reply.status(16017, "没有这条消息");
            Map<String, Object> reply = Reply.status(16016, "获取成功");
            reply.put("messages", Json.obj("id", m.id, "type", m.type, "title", m.title, "content", m.content,
                    "created_at", m.createdAt));
            return reply;
        });
        router.add("/message/v1/remove_message", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Msg m = message(u, r.integer("message_id"));
            if (m == null) return Reply.status(404, "没有这条消息");
            messages.remove(m);
            return Reply.status(200, "删除成功");
        });
        router.add("/message/v1/clear_message", r -> {
            User u = st.owner(r);
            if (u == null) return Reply.expired();
            Integer type = r.integer("type");
            messages.removeIf(m -> m.uid == u.uid && (type == null || m.type == type));
            return Reply.status(200, "清空成功");
        });

        // ---- the assistant's content, by the "a" parameter
        router.add("/v1/helper/api", r -> {
            String a = String.valueOf(r.str("a"));
            Integer catid = r.integer("catid");
            if (a.equals("getlist") && catid != null) {
                List<Object> all = new ArrayList<>();
                for (Object[] it : Content.ITEMS) {
                    if (catid.equals(it[1])) all.add(Content.item(it));
                }
                Integer page = r.integer("page"), size = r.integer("pagesize");
                return withList(Reply.status(200, "ok"), "data", page == null || size == null ? all : slice(all, page, size));
            }
            if (a.equals("getchildcatalog") && catid != null) {
                List<Object> list = new ArrayList<>();
                for (Object[] c : Content.CHILDREN) {
                    if ((Integer) c[0] / 10 == catid) list.add(Json.obj("catid", String.valueOf(c[0]),
                            "catname", c[1], "image", "", "listorder", String.valueOf((Integer) c[0] % 10)));
                }
                return withList(Reply.status(200, "ok"), "data", list);
            }
            if (a.equals("search")) {
                String kw = r.str("kw") == null ? "" : r.str("kw").trim();
                List<Object> list = new ArrayList<>();
                for (Object[] it : Content.ITEMS) {
                    if (!kw.isEmpty() && (((String) it[2]).contains(kw) || ((String) it[3]).contains(kw))) list.add(Content.item(it));
                }
                return withList(Reply.status(200, "ok"), "data", list);
            }
            if (a.equals("getHotTags")) {
                List<Object> tags = new ArrayList<>();
                for (String t : Content.topWords(Content.itemTags(), 8)) tags.add(Json.obj("name", t));
                return withList(Reply.status(200, "ok"), "data", tags);
            }
            if (a.equals("getConstellation")) {
                LocalDate birthday = day(r.str("birthday"));
                if (birthday == null) return Reply.status(400, "生日不对");
                Map<String, Object> m = Reply.status(200, "ok");
                m.put("data", Content.destiny(birthday, r.str("bloodtype")));
                return m;
            }
            return Reply.error(404, "no such helper call: " + a);
        });

        // ---- the guide, by the "cmd" parameter
        router.add("/api/guide", r -> {
            String cmd = String.valueOf(r.str("cmd"));
            int size = r.integer("pageNum") == null ? 10 : r.integer("pageNum");
            int page = r.integer("page") == null ? 1 : Math.max(1, r.integer("page"));
            if (cmd.equals("getCatalog")) {
                List<Object> list = new ArrayList<>();
                for (int k = 0; k < Content.CATALOG.length; k++) list.add(Json.obj("id", String.valueOf(k + 1), "title", Content.CATALOG[k]));
                return Json.obj(Router.BARE, list);
            }
            if (cmd.equals("getContent")) {
                Object[] a = Content.article(r.integer("id"));
                if (a == null) return Reply.error(404, "没有这篇文章");
                return Json.obj("id", a[0], "title", a[2], "source", "育儿指南", "author", "编辑部",
                        "addtime", Content.ADDTIME + (Integer) a[0] * 3600L, "description", a[5], "content", a[6], "tag", a[4]);
            }
            List<Object> found = new ArrayList<>();
            // The week tips (getMixList) and the home screen's tip (getHomeList, which reads the first with its content).
            if (cmd.equals("getMixList") || cmd.equals("getHomeList")) {
                String[] mw = String.valueOf(r.str("mw")).split("-");
                int month = mw[0].matches("\\d+") ? Integer.parseInt(mw[0]) : -1;
                for (Object[] a : Content.ARTICLES) {
                    int[] range = (int[]) a[3];
                    if (month < range[0] || month > range[1]) continue;
                    Map<String, Object> tip = Json.obj("id", String.valueOf(a[0]), "title", a[2]);
                    if (cmd.equals("getHomeList")) tip.put("content", a[6]);
                    found.add(tip);
                }
                return Json.obj("data", found);
            }
            if (cmd.equals("getList") || cmd.equals("search")) {
                String cid = r.str("cid"), tag = r.str("tag"), kw = r.str("keyword");
                if (cmd.equals("search") && kw != null && !kw.trim().isEmpty() && page == 1) searched(r.integer("uid"), kw.trim());
                for (Object[] a : Content.ARTICLES) {
                    boolean hit = cid != null ? cid.equals(String.valueOf(a[1]))
                            : tag != null ? !tag.isEmpty() && Content.hasTag((String) a[4], tag)
                            : kw != null && !kw.trim().isEmpty() && (((String) a[2]).contains(kw.trim())
                                    || ((String) a[4]).contains(kw.trim()) || ((String) a[5]).contains(kw.trim()));
                    if (hit) found.add(Json.obj("id", String.valueOf(a[0]), "title", a[2]));
                }
                return Json.obj("num", String.valueOf(found.size()), "data", slice(found, page, size));
            }
            if (cmd.equals("getHotSearch")) {
                List<String> words = Content.topWords(searchCounts, 6);
                for (String t : Content.topWords(Content.articleTags(), 6)) {
                    if (words.size() < 6 && !words.contains(t)) words.add(t);
                }
                for (String w : words) found.add(Json.obj("keyword", w));
                return Json.obj("data", found);
            }
            if (cmd.equals("searchHistory")) {
                LinkedList<String> mine = r.integer("uid") == null ? null : searches.get(r.integer("uid"));
                if (mine != null) for (String w : mine) found.add(Json.obj("keyword", w));
                return Json.obj("keywords", found);
            }
            return Reply.error(404, "no such guide call: " + cmd);
        });
    }

    /** A message to a user from any area (type 3 alarm, 4 reminder, 6 system), dated now. */
    public static synchronized Msg message(int uid, int type, String title, String content) {
        Msg m = new Msg();
        m.id = State.get().newId();
        m.uid = uid;
        m.type = type;
        m.title = title;
        m.content = content;
        m.createdAt = now();
        // No push service is called; the push is only printed to standard output below.
        messages.add(m);
        // The server pushes it: the custom content the push service would hand to the app (the run launcher's push:click).
        System.out.println("backend: push to uid " + uid + ": " + title + "|" + content
                + "|{\"type\":" + type + ",\"message_id\":\"" + m.id + "\"}");
        return m;
    }

    // ------------------------------------------------------------------ helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> withList(Map<String, Object> m, String key, List<Object> list) {
        m.put(key, list);
        return m;
    }

    static List<Object> slice(List<Object> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The baby when the user is in its circle, else null. */
    static Baby circle(State st, User u, Integer entityId) {
        Baby b = entityId == null ? null : st.babies.get(entityId);
        return b != null && b.relations.containsKey(u.uid) ? b : null;
    }

    static List<Object> members(State st, Baby b) {
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> m : b.relations.entrySet()) {
            User x = st.users.get(m.getKey());
            rows.add(Json.obj("id", m.getKey(), "uid", m.getKey(), "entity_id", b.id, "num_phone", x == null ? "" : x.phone,
                    "into_time", b.createdAt, "entity_relation", m.getValue(), "admin", m.getKey() == b.uid ? "1" : "0"));
        }
        return rows;
    }

    /** The relations of the phones in a comma list (the phone itself for one outside the circle). */
    static String names(State st, Baby b, String phones) {
        StringBuilder s = new StringBuilder();
        for (String p : phones.split(",")) {
            if (p.trim().isEmpty()) continue;
            User x = st.userByPhone(p);
            String rel = x == null ? null : b.relations.get(x.uid);
            s.append(s.length() == 0 ? "" : ",").append(rel == null || rel.isEmpty() ? p.trim() : rel);
        }
        return s.toString();
    }

    static Map<String, Object> json(Event e) {
        return Json.obj("id", e.id, "uid", e.uid, "entity_id", e.entityId, "title", e.title, "date", e.date,
                "prompt_date", e.promptDate, "prompt_phones", e.promptPhones, "create_at", e.createAt,
                "update_at", e.updateAt, "notification", e.notification);
    }

    /** Reads date, title, prompt_date, prompt_phones and notification; the reason when one is wrong. */
    static String fill(Event e, Request r) {
        Long date = seconds(r.str("date"));
        if (date == null) return "日期不对";
        e.title = r.str("title") == null ? "" : r.str("title").trim();
        if (e.title.isEmpty()) return "内容不能为空";
        e.promptDate = r.str("prompt_date");
        if (e.promptDate == null || !e.promptDate.matches("[1-4]")) return "提前时间不对";
        e.date = date;
        e.promptPhones = r.str("prompt_phones") == null ? "" : r.str("prompt_phones");
        e.notification = r.str("notification") == null ? "0" : r.str("notification");
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (local time) as epoch seconds. */
    static Long seconds(String text) {
        if (text == null) return null;
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern(f)).atZone(ZONE).toEpochSecond();
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        LocalDate d = day(text);
        return d == null ? null : d.atStartOfDay(ZONE).toEpochSecond();
    }

    static LocalDate day(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static final String[] ADVANCE = {"", "提前一天", "提前两天", "提前三天", "提前一周"};

    /** Each recipient in the circle gets a reminder message (type 4). */
    static void notifyRecipients(State st, Baby b, User from, Event e) {
        String when = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(e.date).atZone(ZONE));
        String who = b.relations.get(from.uid);
        for (String p : e.promptPhones.split(",")) {
            User x = p.trim().isEmpty() ? null : st.userByPhone(p);
            if (x == null || !b.relations.containsKey(x.uid)) continue;
            message(x.uid, 4, "提醒：" + e.title, (who == null || who.isEmpty() ? from.phone : who) + "提醒你：" + when + " "
                    + e.title + "（" + ADVANCE[Integer.parseInt(e.promptDate)] + "通知）");
        }
    }

    /** The welcome message (type 6) every account gets, dated at its registration. */
    public static void welcome(User u) {
        if (!welcomed.add(u.uid)) return;
        Msg m = message(u.uid, 6, "欢迎使用宝宝看护", "欢迎加入！在这里可以记录宝宝的成长，设置提醒，查看疫苗和体检安排。");
        m.createdAt = u.regTime;
        messages.remove(m);
        messages.add(0, m);
    }

    static Msg message(User u, Integer id) {
        for (Msg m : messages) {
            if (id != null && m.id == id && m.uid == u.uid) return m;
        }
        return null;
    }

    static void searched(Integer uid, String word) {
        searchCounts.merge(word, 1, Integer::sum);
        if (uid == null) return;
        LinkedList<String> mine = searches.computeIfAbsent(uid, k -> new LinkedList<>());
        mine.remove(word);
        mine.addFirst(word);
        while (mine.size() > 10) mine.removeLast();
    }

    /** The baby's schedule, made from the national schedule on first use and dated from its birthday. */
    static List<Vaccine> schedule(Baby b) {
        List<Vaccine> list = schedules.get(b.id);
        if (list != null) return list;
        list = new ArrayList<>();
        LocalDate birth = LocalDate.parse(b.birthday);
        for (Object[] s : Content.SCHEDULE) {
            Vaccine v = new Vaccine();
            v.id = State.get().newId();
            v.catid = (Integer) s[0];
            v.name = (String) s[1];
            v.time = birth.plusMonths((Integer) s[2]);
            v.type = (String) s[3];
            v.content = "<p>" + v.name + "：宝宝" + ((Integer) s[2] == 0 ? "出生时" : (Integer) s[2] + "月龄时") + "进行。</p><p>"
                    + s[4] + "</p>";
            list.add(v);
        }
        schedules.put(b.id, list);
        return list;
    }

    /** The fixed content: schedules, assistant items, guide articles, numerology texts. */
    static final class Content {
        /** catid, name, months after birth, assistant_type, note */
        static final Object[][] SCHEDULE = {
            {18, "乙肝疫苗 第1针", 0, "免费,必打", "出生24小时内接种。"},
            {18, "卡介苗", 0, "免费,必打", "预防结核病。"},
            {18, "乙肝疫苗 第2针", 1, "免费,必打", "与第1针间隔1个月。"},
            {18, "脊灰疫苗 第1剂", 2, "免费,必打", "预防小儿麻痹症。"},
            {18, "Hib疫苗", 2, "收费,可选", "预防b型流感嗜血杆菌感染。"},
            {18, "脊灰疫苗 第2剂", 3, "免费,必打", "与第1剂间隔1个月。"},
            {18, "百白破疫苗 第1剂", 3, "免费,必打", "预防百日咳、白喉、破伤风。"},
            {18, "百白破疫苗 第2剂", 4, "免费,必打", "与第1剂间隔1个月。"},
            {18, "百白破疫苗 第3剂", 5, "免费,必打", "与第2剂间隔1个月。"},
            {18, "乙肝疫苗 第3针", 6, "免费,必打", "完成乙肝基础免疫。"},
            {18, "A群流脑疫苗 第1剂", 6, "免费,必打", "预防流行性脑脊髓膜炎。"},
            {18, "麻风疫苗", 8, "免费,必打", "预防麻疹和风疹。"},
            {18, "乙脑疫苗", 8, "免费,必打", "预防流行性乙型脑炎。"},
            {18, "A群流脑疫苗 第2剂", 9, "免费,必打", "与第1剂间隔3个月。"},
            {18, "麻腮风疫苗", 18, "免费,必打", "预防麻疹、腮腺炎和风疹。"},
            {18, "甲肝疫苗", 18, "免费,必打", "预防甲型肝炎。"},
            {19, "满月体检", 1, "体检", "身高、体重、头围，黄疸消退情况。"},
            {19, "3个月体检", 3, "体检", "抬头、追视，佝偻病筛查。"},
            {19, "6个月体检", 6, "体检", "血常规，出牙与辅食情况。"},
            {19, "8个月体检", 8, "体检", "坐、爬等大动作发育。"},
            {19, "1岁体检", 12, "体检", "站立行走，视力听力筛查。"},
            {19, "1岁半体检", 18, "体检", "语言发育，口腔检查。"},
            {19, "2岁体检", 24, "体检", "身高体重，血红蛋白。"},
            {19, "3岁体检", 36, "体检", "入园体检，视力检查。"},
        };

        /** Child catalogs of 22 (food) and 23 (big events): catid (parent*10+n), name. */
        static final Object[][] CHILDREN = {
            {221, "4-6个月"}, {222, "7-9个月"}, {223, "10-12个月"},
            {231, "0-3个月"}, {232, "4-6个月"}, {233, "7-12个月"},
        };

        /** id, catid, title, keywords, description, content */
        static final List<Object[]> ITEMS = new ArrayList<>();

        static {
            String[][] growth = {
                {"1个月：学会抬头", "趴着时能抬头片刻，多让宝宝俯卧玩耍。"},
                {"2个月：追视与微笑", "眼睛能追着人移动，会对人微笑。"},
                {"3个月：手眼协调", "会把手放进嘴里，能抓握玩具。"},
                {"4个月：翻身", "开始从仰卧翻到侧卧，注意床边安全。"},
                {"5个月：认生", "能分辨熟人和生人，多陪伴。"},
                {"6个月：独坐", "能短时间独坐，可以开始添加辅食。"},
            };
            String[][] care = {
                {"洗澡", "水温37-40℃，时间5-10分钟。"},
                {"脐带护理", "保持干燥，每天用碘伏消毒。"},
                {"睡眠", "仰卧睡，不放枕头和毛绒玩具。"},
                {"发烧护理", "体温超过38.5℃及时就医。"},
            };
            String[][] food = {
                {"221", "米粉", "第一口辅食，从稀到稠。"}, {"221", "南瓜泥", "香甜软糯，富含胡萝卜素。"},
                {"221", "苹果泥", "用勺子刮成泥，现做现吃。"}, {"222", "蛋黄泥", "从1/4个蛋黄开始添加。"},
                {"222", "胡萝卜粥", "胡萝卜切碎煮烂加入米粥。"}, {"223", "鸡肉面条", "面条剪短，鸡肉切末。"},
                {"223", "蔬菜软饭", "软饭配切碎的青菜。"},
            };
            String[][] events = {
                {"231", "第一次抬头", "俯卧时能抬头45度。"}, {"231", "第一次笑出声", "逗引时会咯咯笑。"},
                {"232", "第一次翻身", "从仰卧翻到俯卧。"}, {"232", "第一颗牙", "下门牙最先萌出。"},
                {"233", "第一次爬", "手膝着地向前爬。"}, {"233", "第一次叫妈妈", "有意识地叫出“妈妈”。"},
            };
            String[] topics = {"母乳喂养", "夜醒", "湿疹", "便秘", "腹泻", "出牙", "感冒", "早教游戏", "安全座椅", "防晒",
                "吐奶", "打嗝"};
            for (String[] g : growth) add(20, g[0], "成长,发育", g[1]);
            for (String[] c : care) add(21, c[0], "护理," + c[0], c[1]);
            for (String[] f : food) add(Integer.parseInt(f[0]), f[1], "辅食," + f[1], f[2]);
            for (String[] e : events) add(Integer.parseInt(e[0]), e[1], "大事件", e[2]);
            for (String t : topics) {
                add(24, t + "怎么办", "知识," + t, "关于" + t + "的常见问题。");
                add(24, t + "的误区", "知识," + t, "关于" + t + "的几个误区。");
            }
        }

        static void add(int catid, String title, String keywords, String text) {
            int id = 5001 + ITEMS.size();
            ITEMS.add(new Object[] {id, catid, title, keywords, text, "<p>" + text + "</p>"});
        }

        static Map<String, Object> item(Object[] it) {
            int id = (Integer) it[0];
            return Json.obj("id", id, "catid", it[1], "modelid", "1", "title", it[2], "thumb", "", "keywords", it[3],
                    "description", it[4], "url", "http://helper.example/v1/helper/content/content.php?id=" + id,
                    "listorder", id - 5000, "status", "99", "hits", String.valueOf(id % 97 * 13), "sysadd", "1",
                    "userid", 1, "username", "admin", "inputtime", String.valueOf(ADDTIME), "updatetime",
                    String.valueOf(ADDTIME), "content", it[5], "tag", it[3], "showtitle", it[2]);
        }

        static Map<String, Integer> itemTags() {
            Map<String, Integer> count = new HashMap<>();
            for (Object[] it : ITEMS) for (String t : ((String) it[3]).split(",")) count.merge(t, 1, Integer::sum);
            return count;
        }

        static final String[] CATALOG = {"喂养", "护理", "早教", "健康"};
        static final long ADDTIME = 1700000000L;
        /** id, cid, title, {from month, to month}, tags, description, content */
        static final List<Object[]> ARTICLES = new ArrayList<>();

        static {
            String[][] feeding = {
                {"母乳喂养的正确姿势", "母乳,喂养", "0,6"}, {"按需喂养还是按时喂养", "母乳,喂养", "0,3"},
                {"如何判断宝宝吃饱了", "喂养,吃奶", "0,6"}, {"奶粉怎么冲调", "奶粉,喂养", "0,12"},
                {"混合喂养的方法", "母乳,奶粉", "0,6"}, {"添加辅食的信号", "辅食,喂养", "4,7"},
                {"第一口辅食吃什么", "辅食,米粉", "5,7"}, {"辅食添加的顺序", "辅食,喂养", "6,9"},
                {"宝宝不爱吃辅食怎么办", "辅食,挑食", "7,12"}, {"手指食物怎么做", "辅食,手指食物", "8,12"},
                {"断奶的时机", "断奶,母乳", "10,24"}, {"一岁后怎么喝奶", "奶粉,喂养", "12,36"},
            };
            String[][] care = {
                {"新生儿脐带护理", "护理,脐带", "0,1"}, {"给宝宝洗澡的步骤", "护理,洗澡", "0,12"},
                {"红屁屁的预防", "护理,尿布疹", "0,24"}, {"宝宝睡眠的规律", "睡眠,护理", "0,12"},
            };
            String[][] early = {
                {"黑白卡怎么玩", "早教,视觉", "0,3"}, {"多和宝宝说话", "早教,语言", "0,24"},
                {"爬行训练的小游戏", "早教,爬行", "6,10"},
            };
            String[][] health = {
                {"宝宝发烧怎么办", "发烧,健康", "0,36"}, {"疫苗接种后的护理", "疫苗,健康", "0,24"},
                {"湿疹的护理", "湿疹,健康", "0,12"},
            };
            String[][][] all = {feeding, care, early, health};
            for (int c = 0; c < all.length; c++) {
                for (String[] a : all[c]) {
                    String[] r = a[2].split(",");
                    int id = 101 + ARTICLES.size();
                    String text = a[0] + "：" + a[1].replace(",", "、") + "相关的要点。";
                    ARTICLES.add(new Object[] {id, c + 1, a[0], new int[] {Integer.parseInt(r[0]) + 1, Integer.parseInt(r[1]) + 1},
                        a[1], text, "<p>" + text + "</p><p>适合" + r[0] + "-" + r[1] + "个月的宝宝。</p>"});
                }
            }
        }

        static Object[] article(Integer id) {
            for (Object[] a : ARTICLES) if (id != null && id.equals(a[0])) return a;
            return null;
        }

        /** The app cuts a tag to 6 characters, so a tag matches a tag of the article that starts with it. */
        static boolean hasTag(String tags, String tag) {
            for (String t : tags.split(",")) if (t.startsWith(tag.trim())) return true;
            return false;
        }

        static Map<String, Integer> articleTags() {
            Map<String, Integer> count = new HashMap<>();
            for (Object[] a : ARTICLES) for (String t : ((String) a[4]).split(",")) count.merge(t, 1, Integer::sum);
            return count;
        }

        /** The words with the highest counts, most first (then by name). */
        static List<String> topWords(Map<String, Integer> count, int n) {
            List<Map.Entry<String, Integer>> list = new ArrayList<>(count.entrySet());
            Collections.sort(list, (x, y) -> x.getValue().equals(y.getValue()) ? x.getKey().compareTo(y.getKey())
                    : y.getValue() - x.getValue());
            List<String> out = new ArrayList<>();
            for (int k = 0; k < list.size() && k < n; k++) out.add(list.get(k).getKey());
            return out;
        }

        // ---- numerology: zodiac sign from the birthday, animal and lunar day from the lunar date, blood type

        static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座"};
        /** The day of each month from which the next sign begins (Jan 20 Aquarius ...). */
        static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
        static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
        static final String[] TENS = {"初", "十", "廿", "三"};
        static final String DIGITS = "一二三四五六七八九十";
        /** Lunar years 2000-2049 (from the lunar new year of 2000-02-05): bit 0x10000>>m = month m has
         * 30 days, low 4 bits = the leap month, bit 0x10000 = the leap month has 30 days. */
        static final int[] LUNAR = {0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0,
            0x0cab5, 0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520, 0x0daa0,
            0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, 0x0b5a0, 0x056d0,
            0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};

        static int monthDays(int info, int m) {
            return (info & (0x10000 >> m)) != 0 ? 30 : 29;
        }

        static int leapDays(int info) {
            return (info & 0xf) == 0 ? 0 : (info & 0x10000) != 0 ? 30 : 29;
        }

        /** {lunar year, month, day, leap 0/1}, or null outside 2000-02-05 .. 2049. */
        static int[] lunar(LocalDate d) {
            long off = d.toEpochDay() - LocalDate.of(2000, 2, 5).toEpochDay();
            if (off < 0) return null;
            for (int y = 0; y < LUNAR.length; y++) {
                int info = LUNAR[y], leap = info & 0xf;
                for (int m = 1; m <= 12; m++) {
                    if (off < monthDays(info, m)) return new int[] {2000 + y, m, (int) off + 1, 0};
                    off -= monthDays(info, m);
                    if (m == leap) {
                        if (off < leapDays(info)) return new int[] {2000 + y, m, (int) off + 1, 1};
                        off -= leapDays(info);
                    }
                }
            }
            return null;
        }

        static Map<String, Object> destiny(LocalDate birthday, String blood) {
            int m = birthday.getMonthValue();
            String sign = SIGNS[birthday.getDayOfMonth() >= SIGN_START[m - 1] ? m % 12 : m - 1];
            int[] l = lunar(birthday);
            int year = l == null ? birthday.getYear() : l[0];
            String animal = String.valueOf(ANIMALS.charAt(Math.floorMod(year - 2020, 12)));
            String lunarday = l == null ? "" : year + "年" + (l[3] == 1 ? "闰" : "") + MONTHS[l[1] - 1] + "月"
                    + (l[2] == 10 ? "初十" : l[2] == 20 ? "二十" : l[2] == 30 ? "三十" : TENS[l[2] / 10] + DIGITS.charAt((l[2] - 1) % 10));
            String type = blood == null || blood.trim().isEmpty() ? "O" : blood.trim().toUpperCase();
            return Json.obj(
                    "zodiac", Json.obj("title", sign, "content", "<p>" + sign + "的宝宝（" + m + "月" + birthday.getDayOfMonth() + "日出生）。</p>"),
                    "animal", Json.obj("lunarday", lunarday, "title", "属" + animal, "content", "<p>" + year + "年是" + animal + "年。</p>"),
                    "bloodtype", Json.obj("title", type + "型血", "content", "<p>" + type + "型血的宝宝。</p>"));
        }
    }
}
