package stub.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.backend.State.Baby;
import stub.backend.State.User;

/**
 * Stand-in backend, area of the diary, kk, the knowledge feed and test reports.
 *
 * Diary and kk: one store of entries (a diary entry is private to the baby's family unless
 * is_public is "1"; a kk post is public), with likes, comments, follows and the "movement"
 * messages a like or a comment sends the entry's author. The diary endpoints answer
 * {"_status":{"_code"}} with the code as text (200; 3001 already (un)followed; 3002 already liked;
 * 3114 unknown token);
 * the member counts, the cover, the system tags and the messages answer {"status":{"code"}}.
 * Uploads (multipart upload_file) are kept in memory and served back under
 * http://oss.aliyuncs.com/samplebucket/ (FILES), the base the app strips from kk image paths;
 * replies name them by path and the lists by full address.
 *
 * Knowledge feed and test reports: their content (articles with categories, tags and keywords;
 * try-out products and activities, doc ids 501/502 and 601/602) is a small catalog held here,
 * because it is written by editors, not through the app; lists, filters and paging are computed
 * from the requests. Test reports are written and edited through the app.
 */
public class Diary {
    public static final String FILES = "http://oss.aliyuncs.com/samplebucket/";
    public static final int ALREADY_FOLLOWED = 3001, ALREADY_LIKED = 3002, NOT_OWNER = 3003,
            NO_DIARY = 3004, EMPTY = 3301, NO_FILE = 3302, NO_DOC = 4004;

    /** One diary entry or kk post. */
    static class Entry {
        int id;
        int uid;
        String babyId;
        String title;
        String content = "";
        String nickname = "";
        String avatar = "";
        String video = "";
        String voice = "";
        String voiceTime = "";
        final List<String> images = new ArrayList<>();
        final List<Object> tags = new ArrayList<>();
        boolean isPublic;
        long time = now();
        final Set<Integer> lauds = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int uid;
        String content;
        long time = now();
    }

    /** Everything kept here (besides State's users and babies), reset with the JVM. */
    static final Map<Integer, Entry> entries = new LinkedHashMap<>();
    static final Map<Integer, Set<Integer>> follows = new HashMap<>();
    static final Map<String, String> covers = new HashMap<>();
    static final Map<Integer, List<Map<String, Object>>> movements = new HashMap<>();
    static final Map<String, Request.Upload> files = new HashMap<>();
    static final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    private static int nextFile = 1;

    public static void register(Router router) {
        final State st = State.get();

        router.addFiles("/samplebucket/", new Router.Files() {
            public Request.Upload get(String path) {
                synchronized (st) {
                    return files.get(path.substring("/samplebucket/".length()));
                }
            }
        });

        // ---- diary list, member counts, cover

        router.add("/v1/api/diary/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                List<Entry> list = new ArrayList<>();
                for (Entry e : newestFirst()) {
                    if (String.valueOf(e.babyId).equals(r.str("babyid"))) list.add(e);
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("data", Json.obj("diary", page(entryList(st, list, me), r)));
                return m;
            }
        });

        // {"status":{"code":200},"data":[{id,entity_relation,diary_num}]}: the baby's circle (the asker and the authors too)
        router.add("/v1/api/diary/getAmountOfDiaryForEachFamilyMember", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                String babyId = r.str("baby_id");
                Map<Integer, String> members = new LinkedHashMap<>();
                Baby b = baby(st, babyId);
                if (b != null) members.putAll(b.relations);
                if (!members.containsKey(me.uid)) members.put(me.uid, name(me));
                Map<Integer, Integer> counts = new LinkedHashMap<>();
                for (Entry e : entries.values()) {
                    if (!String.valueOf(e.babyId).equals(babyId)) continue;
                    if (!members.containsKey(e.uid)) members.put(e.uid, e.nickname.isEmpty() ? name(st.users.get(e.uid)) : e.nickname);
                    counts.put(e.uid, counts.containsKey(e.uid) ? counts.get(e.uid) + 1 : 1);
                }
                List<Object> data = new ArrayList<>();
                for (Map.Entry<Integer, String> mem : members.entrySet()) {
                    Integer n = counts.get(mem.getKey());
                    data.add(Json.obj("id", mem.getKey(), "entity_relation", mem.getValue(), "diary_num", n == null ? 0 : n));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", data);
                return m;
            }
        });

        router.add("/entity/v1/get_cover", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                if (st.owner(r) == null) return expired();
                Map<String, Object> m = Reply.status(200, "获取成功");
                String c = covers.get(r.str("entity_id"));
                m.put("data", c == null ? "" : c);
                return m;
            }
        });

        router.add("/entity/v1/set_cover", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                if (st.owner(r) == null) return expired();
                String cover = r.str("cover");
                if (cover == null || cover.trim().isEmpty()) return Reply.status(EMPTY, "封面不能为空");
                covers.put(r.str("entity_id"), cover.trim());
                return Reply.status(200, "设置成功");
            }
        });

        // ---- uploads: {"_status":{"_code":200},"data":{img_base_url,img_url} | {video_path} | {audio_path}}

        router.add("/v1/api/diary/upload/imgupload", upload(st, "img", ".jpg", "img_url"));
        router.add("/v1/api/diary/upload/videoUpload", upload(st, "video", ".mp4", "video_path"));
        router.add("/v1/api/diary/upload/audioUpload", upload(st, "audio", ".m4a", "audio_path"));

        // ---- writing, reading and deleting entries

        router.add("/v1/api/diary/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = new Entry();
                e.uid = me.uid;
                e.babyId = r.str("babyid");
                e.title = r.str("title");
                e.content = text(r.str("content"));
                e.video = path(r.str("videourl"));
                e.voice = path(r.str("voiceurl"));
                e.voiceTime = text(r.str("voicetime"));
                for (String s : text(r.str("imgurl")).split(",")) {
                    if (!s.trim().isEmpty()) e.images.add(path(s));
                }
                if (r.params.get("tags") instanceof List) e.tags.addAll((List<?>) r.params.get("tags"));
                if (e.content.isEmpty() && e.video.isEmpty() && e.voice.isEmpty() && e.images.isEmpty()) {
                    return under(EMPTY, "内容不能为空");
                }
                e.isPublic = "1".equals(r.str("is_public"));
                e.nickname = text(r.str("nickname"));
                e.avatar = text(r.str("avatar"));
                e.id = st.newId();
                entries.put(e.id, e);
                Map<String, Object> m = under(200, "发布成功");
                m.put("data", Json.obj("d_id", e.id));
                return m;
            }
        });

        router.add("/v1/api/diary/info", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = entry(r.str("did"));
                if (e == null) return under(NO_DIARY, "日记不存在");
                Map<String, Object> m = under(200, "获取成功");
                m.put("diary_list", entryList(st, Collections.singletonList(e), me));
                m.put("user", userMap(st, st.users.get(e.uid), me));
                return m;
            }
        });

        router.add("/v1/api/diary/del", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = entry(r.str("did"));
                if (e == null) return under(NO_DIARY, "日记不存在");
                if (e.uid != me.uid) return under(NOT_OWNER, "只能删除自己的日记");
                entries.remove(e.id);
                return under(200, "删除成功");
            }
        });

        // ---- likes, comments, the author's messages

        router.add("/v1/api/diary/laud/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = entry(r.str("diaryid"));
                if (e == null) return under(NO_DIARY, "日记不存在");
                if (!e.lauds.add(me.uid)) return under(ALREADY_LIKED, "已经赞过了");
                movement(st, e, me, 1, "赞了你");
                return under(200, "点赞成功");
            }
        });

        router.add("/v1/api/diary/comment/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = entry(r.str("diaryid"));
                if (e == null) return under(NO_DIARY, "日记不存在");
                String content = text(r.str("content"));
                if (content.isEmpty()) return under(EMPTY, "评论不能为空");
                Comment c = new Comment();
                c.uid = me.uid;
                c.content = content;
                e.comments.add(c);
                movement(st, e, me, 2, content);
                return under(200, "评论成功");
            }
        });

        // {"_status":{"_code":200},"comment_list":[{uid,image,nickname,content,time,time_interval}],"page":{"total"}} newest first
        router.add("/v1/api/diary/comment/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Entry e = entry(r.str("diaryid"));
                if (e == null) return under(NO_DIARY, "日记不存在");
                List<Object> list = new ArrayList<>();
                for (int k = e.comments.size() - 1; k >= 0; k--) {
                    Comment c = e.comments.get(k);
                    User u = st.users.get(c.uid);
                    list.add(Json.obj("uid", c.uid, "image", u == null ? "" : u.image, "nickname", name(u),
                            "content", c.content, "time", c.time, "time_interval", now() - c.time));
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("comment_list", page(list, r));
                m.put("page", Json.obj("total", list.size()));
                return m;
            }
        });

        // {"status":{"code":200},"data":{"rows":[{uid,nickname,image,time,content,type,did}]}} newest first
        router.add("/message/v1/movement/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = st.owner(r);
                if (me == null) return expired();
                List<Object> rows = new ArrayList<>();
                List<Map<String, Object>> mine = movements.get(me.uid);
                if (mine != null) {
                    for (int k = mine.size() - 1; k >= 0; k--) rows.add(mine.get(k));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("rows", rows, "total", rows.size()));
                return m;
            }
        });

        // ---- kk feeds and user pages

        router.add("/v1/api/diary/recommendation/diary_list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                List<Entry> list = new ArrayList<>();
                for (Entry e : newestFirst()) {
                    if (e.isPublic) list.add(e);
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("diary_list", page(entryList(st, list, me), r));
                return m;
            }
        });

        router.add("/v1/api/diary/follow/diary_list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                List<Entry> list = new ArrayList<>();
                for (Entry e : newestFirst()) {
                    if (e.isPublic && following(me.uid).contains(e.uid)) list.add(e);
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("diary_list", page(entryList(st, list, me), r));
                return m;
            }
        });

        // {"_status":{"_code":200},"user":{...},"diary_list":[...]}: uid's public entries
        router.add("/v1/api/diary/public/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Integer uid = r.integer("uid");
                User u = uid == null ? null : st.users.get(uid);
                if (u == null) return under(3211, "用户不存在");
                List<Entry> list = new ArrayList<>();
                for (Entry e : newestFirst()) {
                    if (e.isPublic && e.uid == u.uid) list.add(e);
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("user", userMap(st, u, me));
                m.put("diary_list", page(entryList(st, list, me), r));
                return m;
            }
        });

        // ---- following

        router.add("/v1/api/diary/follow/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Integer other = r.integer("follow_uid");
                if (other == null || !st.users.containsKey(other) || other == me.uid) return under(3211, "用户不存在");
                if (!following(me.uid).add(other)) return under(ALREADY_FOLLOWED, "已经关注过了");
                return under(200, "关注成功");
            }
        });

        router.add("/v1/api/diary/follow/cancel", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                Integer other = r.integer("follow_uid");
                if (other == null || !following(me.uid).remove(other)) return under(ALREADY_FOLLOWED, "还没有关注");
                return under(200, "取消关注成功");
            }
        });

        // whom userid follows / who follows userid
        router.add("/v1/api/diary/follow/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = st.session(r);
                if (me == null) return expired();
                Integer uid = r.integer("userid");
                List<Object> list = new ArrayList<>();
                for (Integer f : following(uid == null ? me.uid : uid)) list.add(userMap(st, st.users.get(f), me));
                Map<String, Object> m = under(200, "获取成功");
                m.put("follow_list", page(list, r));
                return m;
            }
        });

        router.add("/v1/api/diary/fans/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = st.session(r);
                if (me == null) return expired();
                Integer uid = r.integer("userid");
                List<Object> list = new ArrayList<>();
                for (Integer f : fans(uid == null ? me.uid : uid)) list.add(userMap(st, st.users.get(f), me));
                Map<String, Object> m = under(200, "获取成功");
                m.put("fans_list", page(list, r));
                return m;
            }
        });

        // everyone else, those with most fans first
        router.add("/v1/api/diary/recommendation/list", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                final User me = user(st, r);
                if (me == null) return expired();
                List<User> users = new ArrayList<>();
                for (User u : st.users.values()) {
                    if (u.uid != me.uid) users.add(u);
                }
                Collections.sort(users, (a, b) -> fans(b.uid).size() - fans(a.uid).size());
                List<Object> list = new ArrayList<>();
                for (User u : users) list.add(userMap(st, u, me));
                Map<String, Object> m = under(200, "获取成功");
                m.put("recommendation_list", page(list, r));
                return m;
            }
        });

        // by phone number (the app sends it with +86)
        router.add("/v1/api/diary/user/search", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User me = user(st, r);
                if (me == null) return expired();
                List<Object> list = new ArrayList<>();
                String q = State.phone(r.str("username"));
                for (User u : st.users.values()) {
                    if (q != null && !q.isEmpty() && u.phone.contains(q)) list.add(userMap(st, u, me));
                }
                Map<String, Object> m = under(200, "获取成功");
                m.put("user", list);
                return m;
            }
        });

        // {"status":{"code":200},"data":{"data":[{id,define}],"total"}}
        router.add("/v1/api/diary/tag/get_tags_of_system", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                List<Object> all = new ArrayList<>();
                for (int k = 0; k < SYSTEM_TAGS.length; k++) all.add(Json.obj("id", k + 1, "define", SYSTEM_TAGS[k]));
                int page = positive(r.integer("page"), 1), size = positive(r.integer("size"), 10);
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("data", slice(all, (page - 1) * size, size), "total", all.size()));
                return m;
            }
        });

        // ---- knowledge feed (helper) and supplies, by the query's s/c/a

        router.add("/v1/helper/api.php", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                if ("helper".equals(r.str("c")) && "getlist".equals(r.str("a"))) {
                    List<Object> list = new ArrayList<>();
                    for (Object[] a : ARTICLES) {
                        if (String.valueOf(a[1]).equals(r.str("catid"))) list.add(article(a));
                    }
                    int page = positive(r.integer("page"), 1), size = positive(r.integer("pagesize"), 10);
                    return data(slice(list, (page - 1) * size, size));
                }
                return Reply.status(404, "no such action");
            }
        });

        router.add("/v1/helper/index.php", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                String c = r.str("c"), a = r.str("a");
                if ("tags".equals(c) && "getHotTags".equals(a)) {
                    List<Object> data = new ArrayList<>();
                    for (Object[] t : TAG_TYPES) {
                        List<Object> tags = new ArrayList<>();
                        for (Object[] tag : TAGS) {
                            if (tag[1].equals(t[0])) tags.add(Json.obj("id", tag[0], "name", tag[2]));
                        }
                        data.add(Json.obj("type", Json.obj("type_id", t[0], "name", t[1]), "list", tags));
                    }
                    return data(data);
                }
                if ("tags".equals(c) && "getContentByTagsId".equals(a)) {
                    List<Object> list = new ArrayList<>();
                    for (Object[] art : ARTICLES) {
                        if (contains((int[]) art[3], r.integer("tags_id"))) list.add(article(art));
                    }
                    return data(pageOf(list, r));
                }
                if ("keys".equals(c) && "getKeys".equals(a)) {
                    List<Object> data = new ArrayList<>();
                    for (String k : KEYS) data.add(Json.obj("name", k));
                    return data(data);
                }
                if ("keys".equals(c) && "getContentByKeys".equals(a)) {
                    String keys = text(r.str("keys"));
                    List<Object> list = new ArrayList<>();
                    for (Object[] art : ARTICLES) {
                        if (!keys.isEmpty() && (((String) art[2]).contains(keys) || ((String) art[4]).contains(keys))) list.add(article(art));
                    }
                    return data(pageOf(list, r));
                }
                if ("supply".equals(c) && "async".equals(a)) {
                    // the count of the user's supplies as text (the screen casts both to String);
                    // supplies are kept on the supply pages, which this stand-in does not serve
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("status", "200");
                    m.put("data", "0");
                    return m;
                }
                return Reply.status(404, "no such action");
            }
        });

        // ---- try-out: {"action","model","doc_id","verify":{uid,token},"data":{...}} -> {"_status":{"_code"},"_data":{...}}

        router.add("/bbc_tryout/v1/index/index", new Router.Handler() {
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Request r) {
                Map<String, Object> verify = r.params.get("verify") instanceof Map ? (Map<String, Object>) r.params.get("verify") : new HashMap<>();
                Integer uid = st.sessions.get(String.valueOf(verify.get("token")));
                if (uid == null || !String.valueOf(uid).equals(String.valueOf(verify.get("uid")))) return expired();
                String action = r.str("action"), model = r.str("model"), doc = r.str("doc_id");
                if ("getOne".equals(action) && "aa".equals(model)) {
                    for (Object[] p : TRYOUT) {
                        if (p[0].equals(doc)) return doc(tryout(p));
                    }
                    return under(NO_DOC, "没有这个文档");
                }
                if (!"Report".equals(model)) return under(NO_DOC, "没有这个模型");
                Map<String, Object> report = doc == null ? null : reports.get(doc);
                if ("getOne".equals(action)) {
                    if (report == null || !String.valueOf(uid).equals(report.get("uid"))) return under(NO_DOC, "没有这篇报告");
                    Map<String, Object> out = new LinkedHashMap<>(report);
                    for (String k : new String[] {"adImg_1", "adImg_2", "adImg_3"}) {
                        // the edit screen splits the addresses at commas
                        out.put(k, out.get(k) instanceof List ? join((List<?>) out.get(k)) : "");
                    }
                    return doc(out);
                }
                Map<String, Object> data = r.params.get("data") instanceof Map ? (Map<String, Object>) r.params.get("data") : null;
                if (data == null || text((String) str(data.get("topic"))).isEmpty()) return under(EMPTY, "标题不能为空");
                if ("add".equals(action)) {
                    report = new LinkedHashMap<>(data);
                    doc = String.valueOf(st.newId());
                } else if ("update".equals(action)) {
                    if (report == null || !String.valueOf(uid).equals(report.get("uid"))) return under(NO_DOC, "没有这篇报告");
                    report.putAll(data);
                } else {
                    return under(NO_DOC, "没有这个操作");
                }
                report.put("uid", String.valueOf(uid));
                report.put("doc_id", doc);
                reports.put(doc, report);
                return doc(Json.obj("doc_id", doc));
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The session's user when the token belongs to the "userid" named (any when none). */
    static User user(State st, Request r) {
        User u = st.session(r);
        Integer uid = r.integer("userid");
        return u != null && (uid == null || uid == u.uid) ? u : null;
    }

    static Router.Handler upload(final State st, final String kind, final String ext, final String field) {
        return new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                if (user(st, r) == null) return expired();
                Request.Upload f = r.files.get("upload_file");
                if (f == null || f.data.length == 0) return under(NO_FILE, "没有文件");
                String name = f.filename == null ? "" : f.filename;
                int dot = name.lastIndexOf('.');
                String path = "diary/" + kind + "/" + (nextFile++) + (dot >= 0 ? name.substring(dot) : ext);
                files.put(path, f);
                Map<String, Object> m = under(200, "上传成功");
                m.put("data", Json.obj(field, path, "img_base_url", FILES));
                return m;
            }
        };
    }

    /** {"_status":{"_code":"200","_message"}}: the code as text, since Daily casts it to String. */
    static Map<String, Object> under(int code, String message) {
        return Json.obj("_status", Json.obj("_code", String.valueOf(code), "_message", message));
    }

    /** An unknown or foreign token: 3114 under both envelopes, the diary's as text. */
    static Map<String, Object> expired() {
        Map<String, Object> m = Reply.expired();
        m.putAll(under(Reply.EXPIRED, "登录已过期，请重新登录"));
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String text(String s) {
        return s == null || "null".equals(s) ? "" : s.trim();
    }

    static Object str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** A stored path for an uploaded file's address (the files' base stripped). */
    static String path(String s) {
        String p = text(s);
        return p.startsWith(FILES) ? p.substring(FILES.length()) : p;
    }

    /** The address of a stored path. */
    static String url(String p) {
        return p.isEmpty() || p.startsWith("http://") || p.startsWith("https://") || p.startsWith("/") ? p : FILES + p;
    }

    static Entry entry(String id) {
        try {
            return id == null ? null : entries.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<Entry> newestFirst() {
        List<Entry> list = new ArrayList<>(entries.values());
        Collections.reverse(list);
        return list;
    }

    static Set<Integer> following(int uid) {
        Set<Integer> s = follows.get(uid);
        if (s == null) follows.put(uid, s = new LinkedHashSet<>());
        return s;
    }

    static Set<Integer> fans(int uid) {
        Set<Integer> s = new LinkedHashSet<>();
        for (Map.Entry<Integer, Set<Integer>> f : follows.entrySet()) {
            if (f.getValue().contains(uid)) s.add(f.getKey());
        }
        return s;
    }

    static Baby baby(State st, String id) {
        try {
            return id == null ? null : st.babies.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The first baby whose circle holds the user, or null. */
    static Baby babyOf(State st, int uid) {
        for (Baby b : st.babies.values()) {
            if (b.relations.containsKey(uid)) return b;
        }
        return null;
    }

    /** The nickname, or the phone with its middle hidden when none is set. */
    static String name(User u) {
        if (u == null) return "";
        if (u.nickname != null && !u.nickname.isEmpty()) return u.nickname;
        return u.phone.length() >= 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4) : u.phone;
    }

    /** A user as the kk screens read one, with viewer's follow flag and the user's baby. */
    static Map<String, Object> userMap(State st, User u, User viewer) {
        if (u == null) return Json.obj();
        Baby b = babyOf(st, u.uid);
        Map<String, Object> baby = Json.obj("baby_id", b == null ? "" : String.valueOf(b.id), "name", b == null ? "" : b.name,
                "birthday", b == null ? "" : b.birthday, "gender", b == null ? 0 : b.gender, "age", age(b == null ? null : b.birthday));
        return Json.obj("uid", u.uid, "nickname", name(u), "image", u.image, "gender", u.gender, "province", u.province,
                "area", u.area, "followed", viewer != null && following(viewer.uid).contains(u.uid) ? 1 : 0,
                "follow_count", following(u.uid).size(), "fans_count", fans(u.uid).size(),
                "birthday", b == null ? "" : b.birthday, "reg_time", u.regTime, "baby", baby);
    }

    /** {years,months,days} from a "yyyy-MM-dd" birthday to today; zeros when unknown. */
    static Map<String, Object> age(String birthday) {
        int y = 0, mo = 0, d = 0;
        try {
            String[] p = birthday.trim().split("[-/ ]");
            Calendar born = Calendar.getInstance();
            born.clear();
            born.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            Calendar today = Calendar.getInstance();
            int months = (today.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - born.get(Calendar.MONTH);
            d = today.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
            if (d < 0) {
                months--;
                Calendar prev = (Calendar) today.clone();
                prev.add(Calendar.MONTH, -1);
                d += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            if (months >= 0) {
                y = months / 12;
                mo = months % 12;
            } else {
                d = 0;
            }
        } catch (RuntimeException e) {
            // no birthday
        }
        return Json.obj("years", y, "months", mo, "days", d);
    }

    static List<Object> entryList(State st, List<Entry> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Entry e : list) {
            User u = st.users.get(e.uid);
            List<Object> imgs = new ArrayList<>();
            for (String p : e.images) imgs.add(Json.obj("img_url", url(p), "thumb_url", url(p)));
            Map<String, Object> detail = Json.obj("d_content", e.content, "d_video_url", url(e.video), "d_video_thumb_url", "",
                    "d_voice_url", url(e.voice), "d_voice_time", e.voiceTime, "d_img_list", imgs, "tags", e.tags);
            Baby b = baby(st, e.babyId);
            out.add(Json.obj("d_id", e.id, "user_id", e.uid, "baby_id", e.babyId, "title", e.title,
                    "nickname", e.nickname.isEmpty() ? name(u) : e.nickname, "avatar", e.avatar.isEmpty() && u != null ? u.image : e.avatar,
                    "d_time", e.time, "time_interval", Math.max(1, now() - e.time), "day", days(b == null ? null : b.birthday, e.time),
                    "is_public", e.isPublic ? "1" : "0", "d_comment_num", e.comments.size(), "d_praise_num", e.lauds.size(),
                    "praised", viewer != null && e.lauds.contains(viewer.uid) ? 1 : 0, "detail", detail, "user", userMap(st, u, viewer)));
        }
        return out;
    }

    /** Days from the birthday to the time (seconds), as text; "" when unknown. */
    static String days(String birthday, long time) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            long born = f.parse(birthday.trim()).getTime() / 1000;
            return time >= born ? ((time - born) / 86400 + 1) + "天" : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** A user's message about an entry, unless the user wrote it. */
    static void movement(State st, Entry e, User from, int type, String content) {
        if (from.uid == e.uid) return;
        List<Map<String, Object>> list = movements.get(e.uid);
        if (list == null) movements.put(e.uid, list = new ArrayList<>());
        list.add(Json.obj("uid", from.uid, "nickname", name(from), "image", from.image, "time", now(),
                "content", content, "type", type, "did", e.id));
    }

    /** The rows local..local+len-1 (the app's paging; all when not given). */
    static List<Object> page(List<Object> all, Request r) {
        Integer local = r.integer("local"), len = r.integer("len");
        return slice(all, local == null ? 0 : local, len == null ? all.size() : len);
    }

    /** page/pagesize paging (10 a page when not given). */
    static List<Object> pageOf(List<Object> all, Request r) {
        int page = positive(r.integer("page"), 1), size = positive(r.integer("pagesize"), 10);
        return slice(all, (page - 1) * size, size);
    }

    static List<Object> slice(List<Object> all, int from, int len) {
        int start = Math.max(0, Math.min(from, all.size()));
        return new ArrayList<>(all.subList(start, Math.max(start, Math.min(all.size(), start + Math.max(0, len)))));
    }

    static int positive(Integer v, int dflt) {
        return v == null || v < 1 ? dflt : v;
    }

    static boolean contains(int[] a, Integer v) {
        if (v == null) return false;
        for (int x : a) {
            if (x == v) return true;
        }
        return false;
    }

    static String join(List<?> list) {
        StringBuilder b = new StringBuilder();
        for (Object o : list) b.append(b.length() == 0 ? "" : ",").append(o);
        return b.toString();
    }

    static Map<String, Object> data(Object data) {
        Map<String, Object> m = Reply.status(200, "获取成功");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> doc(Map<String, Object> data) {
        Map<String, Object> m = under(200, "成功");
        m.put("_data", data);
        return m;
    }

    // ---------------------------------------------------------------- catalog

    static final String[] SYSTEM_TAGS = {"宝宝", "萌萌哒", "第一次", "吃饭", "睡觉", "洗澡", "出去玩", "生日", "全家福", "新衣服", "玩具", "笑"};

    /** Knowledge categories of the tags: {type_id, name}. */
    static final Object[][] TAG_TYPES = {{1, "月龄"}, {2, "话题"}};
    /** Tags: {id, type_id, name}. */
    static final Object[][] TAGS = {{101, 1, "新生儿"}, {102, 1, "1-3个月"}, {103, 1, "4-6个月"}, {104, 1, "7-12个月"},
            {201, 2, "喂养"}, {202, 2, "睡眠"}, {203, 2, "疾病"}, {204, 2, "早教"}};
    static final String[] KEYS = {"发烧", "辅食", "湿疹", "睡眠", "黄疸"};
    /** Articles: {id, catid, title, tag ids, keywords}. */
    static final Object[][] ARTICLES = {
            {1, 24, "新生儿黄疸怎么办", new int[] {101, 203}, "黄疸 新生儿"},
            {2, 24, "如何给新生儿洗澡", new int[] {101}, "洗澡"},
            {3, 24, "母乳喂养的正确姿势", new int[] {101, 102, 201}, "喂养 母乳"},
            {4, 24, "宝宝夜里总醒怎么办", new int[] {102, 202}, "睡眠 夜醒"},
            {5, 24, "什么时候开始添加辅食", new int[] {103, 201}, "辅食"},
            {6, 24, "第一口辅食吃什么", new int[] {103, 201}, "辅食 米粉"},
            {7, 24, "宝宝发烧的护理", new int[] {203}, "发烧 护理"},
            {8, 24, "湿疹的日常护理", new int[] {102, 203}, "湿疹 皮肤"},
            {9, 24, "和宝宝一起读绘本", new int[] {104, 204}, "早教 绘本"},
            {10, 24, "学走路不用急", new int[] {104, 204}, "走路"},
            {11, 24, "怎样培养宝宝自己入睡", new int[] {103, 202}, "睡眠 哄睡"},
            {12, 24, "辅食过敏的信号", new int[] {104, 201, 203}, "辅食 过敏"},
    };

    static Map<String, Object> article(Object[] a) {
        return Json.obj("id", a[0], "catid", a[1], "title", a[2], "thumb", "", "hits", (Integer) a[0] * 37 % 500 + 20,
                "inputtime", 1500000000L + (Integer) a[0] * 86400, "url", "http://helper.example/v1/helper/index.php?s=mobi&c=content&a=show&id=" + a[0]);
    }

    /** Try-out documents of model "aa": products {id, name, age, made in, price} and activities {id, name}. */
    static final Object[][] TRYOUT = {
            {"501", "婴儿推车", "0-3岁", "中国", "899"},
            {"502", "恒温水杯", "6个月以上", "中国", "129"},
            {"601", "婴儿推车免费试用"},
            {"602", "恒温水杯新品试用"},
    };

    static Map<String, Object> tryout(Object[] p) {
        if (p.length == 2) return Json.obj("doc_id", p[0], "activeName", p[1]);
        return Json.obj("doc_id", p[0], "productName", p[1], "applyAge", p[2], "madeIn", p[3], "price", p[4], "productImg", "");
    }
}
