package stub.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.State.Baby;
import stub.backend.State.Gateway;
import stub.backend.State.User;

/**
 * Stand-in backend, baby and family-circle area: baby profiles, the circle of each baby (its creator
 * is the admin; members are users with their relation to the baby), invitations by phone, leaving
 * and removing, the merge of a duplicate baby (with its gateway), the online-time ranking and family
 * points. Success codes as the app's code checks them: add_profile 16001,
 * update_profile 16002 (16052 relation taken), update_entity_ring_by_user 200 (16001 relation taken),
 * merge 200 (600 both babies have a gateway), points {"_status":{"_code":200}}, the rest 200.
 *
 * An invitation names a phone. A user with that phone (now or once registered) is a member with a
 * blank relation from the next list request on; setting the relation completes the joining.
 * Until then the circle lists the phone as an invited row with an empty uid.
 *
 * Family points: creating a baby earns its creator 20, each invitation sent 5, setting one's
 * relation for the first time 10, and every full minute online with the baby 1 (the online
 * seconds come from OnlineTime/addUserOnlineTime). Nothing spends points here. Avatars are uploaded
 * through the diary area's imgupload.
 */
public class Family {
    public static final int ADDED = 16001, UPDATED = 16002, RELATION_TAKEN = 16052, RING_RELATION_TAKEN = 16001,
            BOTH_HAVE_DEVICES = 600, NO_BABY = 16404, NOT_ADMIN = 16403, EMPTY = 16400, ALREADY_MEMBER = 16409,
            CIRCLE_FULL = 16410;
    public static final int MAX_MEMBERS = 6;
    static final int POINTS_CREATE = 20, POINTS_INVITE = 5, POINTS_JOIN = 10;

    /** baby id -> (phone -> time invited, seconds): invitations not yet taken up. */
    static final Map<Integer, Map<String, Long>> invites = new LinkedHashMap<>();
    /** baby id -> (uid -> time joined, seconds). */
    static final Map<Integer, Map<Integer, Long>> joined = new LinkedHashMap<>();
    /** Points earned: {baby id, uid, points, time in seconds}. */
    static final List<long[]> points = new ArrayList<>();

    public static void register(Router router) {
        final State st = State.get();

        // {"status":{"code":200},"entities":[{id,uid,name,relation,gender,birthday,flag,blood_type,birth_time,avatar,created_at}]}
        router.add("/entity/v1/entityring/get_entity_info", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                takeUpInvites(st, u);
                List<Object> entities = new ArrayList<>();
                for (Baby b : st.babies.values()) {
                    if (b.relations.containsKey(u.uid)) entities.add(entity(b, b.relations.get(u.uid)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("entities", entities);
                return m;
            }
        });

        // {"status":{"code":16001},"entity":{...}}: the caller is the new baby's creator (admin).
        router.add("/entity/v1/add_profile", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                if (blank(r.str("name")) || blank(r.str("birthday"))) return Reply.status(EMPTY, "宝宝名字和生日不能为空");
                Baby b = new Baby();
                b.id = st.newId();
                b.uid = u.uid;
                fill(b, r);
                b.relations.put(u.uid, text(r.str("entity_relation")));
                st.babies.put(b.id, b);
                join(b.id, u.uid);
                earn(b.id, u.uid, POINTS_CREATE);
                Map<String, Object> m = Reply.status(ADDED, "创建成功");
                m.put("entity", entity(b, b.relations.get(u.uid)));
                return m;
            }
        });

        // {"status":{"code":16002}}: any member edits the profile; entity_relation is the caller's own.
        router.add("/entity/v1/update_profile", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, r.integer("entity_id"), u);
                if (b == null) return Reply.status(NO_BABY, "没有这个宝宝");
                if (blank(r.str("name")) || blank(r.str("birthday"))) return Reply.status(EMPTY, "宝宝名字和生日不能为空");
                String relation = text(r.str("entity_relation"));
                if (!relation.isEmpty() && takenByOther(b, u.uid, relation)) {
                    return Reply.status(RELATION_TAKEN, "与宝宝关系设置失败，已存在对应关系");
                }
                fill(b, r);
                if (!relation.isEmpty()) setRelation(b, u.uid, relation);
                Map<String, Object> m = Reply.status(UPDATED, "保存成功");
                m.put("entity", entity(b, b.relations.get(u.uid)));
                return m;
            }
        });

        // data=[{relation, entity_id}]: the caller's relation to each baby. 200, or 16001 when taken.
        router.add("/entity/v1/entityring/update_entity_ring_by_user", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                takeUpInvites(st, u);
                Object data = r.params.get("data");
                if (!(data instanceof List) || ((List<?>) data).isEmpty()) return Reply.status(EMPTY, "没有要设置的关系");
                List<Object[]> changes = new ArrayList<>();
                for (Object o : (List<?>) data) {
                    Map<?, ?> item = o instanceof Map ? (Map<?, ?>) o : null;
                    String relation = item == null ? "" : text(String.valueOf(item.get("relation")));
                    Baby b = item == null ? null : member(st, number(item.get("entity_id")), u);
                    if (b == null) return Reply.status(NO_BABY, "没有这个宝宝");
                    if (relation.isEmpty()) return Reply.status(EMPTY, "关系不能为空");
                    if (takenByOther(b, u.uid, relation)) return Reply.status(RING_RELATION_TAKEN, "该关系已有家人使用");
                    changes.add(new Object[] {b, relation});
                }
                for (Object[] c : changes) setRelation((Baby) c[0], u.uid, (String) c[1]);
                return Reply.status(200, "设置成功");
            }
        });

        // The invitee's own baby (invitee_entity_id) is merged into the inviter's: its members join
        // with their relations (blank where taken), its gateway moves over, and it is deleted.
        router.add("/entity/v1/entityRing/merge_similar_ring", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                takeUpInvites(st, u);
                Baby into = member(st, r.integer("inviter_entity_id"), u);
                Baby from = member(st, r.integer("invitee_entity_id"), u);
                if (into == null || from == null || into == from) return Reply.status(NO_BABY, "没有这个宝宝");
                if (from.uid != u.uid) return Reply.status(NOT_ADMIN, "只能合并自己创建的宝宝");
                if (gateway(st, into.id) != null && gateway(st, from.id) != null) {
                    return Reply.status(BOTH_HAVE_DEVICES, "两个宝宝都绑定了设备，不能合并");
                }
                for (Map.Entry<Integer, String> e : from.relations.entrySet()) {
                    String relation = e.getValue();
                    String now = into.relations.get(e.getKey());
                    if (now != null && !now.isEmpty()) continue;
                    if (takenByOther(into, e.getKey(), relation)) relation = "";
                    into.relations.put(e.getKey(), relation);
                    join(into.id, e.getKey());
                }
                for (Gateway g : st.gateways) {
                    if (g.entityId == from.id) g.entityId = into.id;
                }
                Map<String, Long> pending = invites.remove(from.id);
                if (pending != null) {
                    for (Map.Entry<String, Long> e : pending.entrySet()) invited(into.id).putIfAbsent(e.getKey(), e.getValue());
                }
                st.babies.remove(from.id);
                joined.remove(from.id);
                return Reply.status(200, "合并成功");
            }
        });

        // The admin invites a phone into the baby's circle; inviting a pending phone again renews it.
        router.add("/entity/v1/entityring/invited_apply", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, r.integer("entity_id"), u);
                if (b == null) return Reply.status(NO_BABY, "没有这个宝宝");
                if (b.uid != u.uid) return Reply.status(NOT_ADMIN, "只有管理员可以邀请");
                String phone = State.phone(r.str("num_phone"));
                if (blank(phone)) return Reply.status(EMPTY, "手机号码不能为空");
                if (phone.equals(u.phone)) return Reply.status(ALREADY_MEMBER, "不能邀请自己");
                User other = st.userByPhone(phone);
                if (other != null && b.relations.containsKey(other.uid)) return Reply.status(ALREADY_MEMBER, "该号码已在家庭圈中");
                Map<String, Long> pending = invited(b.id);
                if (!pending.containsKey(phone) && b.relations.size() + pending.size() >= MAX_MEMBERS) {
                    return Reply.status(CIRCLE_FULL, "一个家庭圈最多6名成员");
                }
                if (!pending.containsKey(phone)) earn(b.id, u.uid, POINTS_INVITE);
                pending.put(phone, now());
                return Reply.status(200, "邀请成功");
            }
        });

        // The admin removes a member or an invitation by phone; a member leaves with their own phone.
        router.add("/entity/v1/entityring/delete_entity_ring", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, r.integer("entity_id"), u);
                if (b == null) return Reply.status(NO_BABY, "没有这个宝宝");
                String phone = State.phone(r.str("num_phone"));
                if (blank(phone)) return Reply.status(EMPTY, "手机号码不能为空");
                boolean self = phone.equals(u.phone);
                if (!self && b.uid != u.uid) return Reply.status(NOT_ADMIN, "只有管理员可以删除成员");
                if (self && b.uid == u.uid) return Reply.status(NOT_ADMIN, "管理员不能退出自己的家庭圈");
                User other = st.userByPhone(phone);
                boolean done = invited(b.id).remove(phone) != null;
                if (other != null && other.uid != b.uid && b.relations.remove(other.uid) != null) {
                    done = true;
                    if (joined.containsKey(b.id)) joined.get(b.id).remove(other.uid);
                }
                if (!done) return Reply.status(NO_BABY, "该号码不在家庭圈中");
                return Reply.status(200, self ? "已退出家庭圈" : "已删除成员");
            }
        });

        // {"status":{"code":200},"data":{"<baby id>":{"baby_name":..,"<key>":{uid,admin,into_time,entity_id,
        // entity_relation,online (minutes),nickname,username}}}}, no "data" when the caller has no baby.
        router.add("/entity/v1/OnlineTime/getAllUserOnlineTop", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                takeUpInvites(st, u);
                return ranking(st, u, null);
            }
        });

        router.add("/entity/v1/OnlineTime/getUserOnlineTop", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                takeUpInvites(st, u);
                Baby b = member(st, r.integer("entity_id"), u);
                if (b == null) return Reply.status(NO_BABY, "没有这个宝宝");
                return ranking(st, u, b);
            }
        });

        // {"_status":{"_code":200},"all":{score},"mouth":{score},"mouth_minus":{score},"last_mouth":{score},
        // "percent": share of the other families with fewer points,"score_top_arr":[{percent,uid,data{entity_relation,image}}]}
        router.add("/entity/v1/EntityScore/getFamilyAllScore", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, r.integer("entity_id"), u);
                if (b == null) return Reply.underscore(NO_BABY, "没有这个宝宝");
                long monthStart = monthStart();
                long all = 0, month = 0;
                Map<Integer, Long> byMember = new LinkedHashMap<>();
                for (Integer uid : b.relations.keySet()) byMember.put(uid, 0L);
                for (long[] p : scores(st, b)) {
                    all += p[2];
                    if (p[3] >= monthStart) month += p[2];
                    if (byMember.containsKey((int) p[1])) byMember.put((int) p[1], byMember.get((int) p[1]) + p[2]);
                }
                int others = 0, fewer = 0;
                for (Baby other : st.babies.values()) {
                    if (other == b) continue;
                    others++;
                    long total = 0;
                    for (long[] p : scores(st, other)) total += p[2];
                    if (total < all) fewer++;
                }
                List<Object> top = new ArrayList<>();
                for (Map.Entry<Integer, Long> e : byMember.entrySet()) {
                    User m = st.users.get(e.getKey());
                    top.add(Json.obj("uid", e.getKey(), "percent", all == 0 ? 0 : Math.round(e.getValue() * 100.0 / all),
                            "data", Json.obj("entity_relation", b.relations.get(e.getKey()), "image", m == null ? "" : m.image)));
                }
                Map<String, Object> m = Reply.underscore(200, "获取成功");
                m.put("all", Json.obj("score", all));
                m.put("mouth", Json.obj("score", month));
                m.put("mouth_minus", Json.obj("score", 0));
                m.put("last_mouth", Json.obj("score", all - month));
                m.put("percent", others == 0 ? 0.0 : fewer * 100.0 / others);
                m.put("score_top_arr", top);
                return m;
            }
        });
    }

    static Map<String, Object> entity(Baby b, String relation) {
        return Json.obj("id", b.id, "uid", b.uid, "name", b.name, "relation", relation, "gender", b.gender,
                "birthday", b.birthday, "flag", b.flag, "blood_type", b.bloodType, "birth_time", b.birthTime,
                "avatar", b.avatar, "created_at", b.createdAt);
    }

    /** The profile fields of an add or update request. */
    static void fill(Baby b, Request r) {
        b.name = r.str("name").trim();
        b.birthday = r.str("birthday").trim();
        Integer gender = r.integer("gender");
        if (gender != null) b.gender = gender;
        if (!blank(r.str("blood_type"))) b.bloodType = r.str("blood_type").trim();
        if (!blank(r.str("birth_time"))) b.birthTime = r.str("birth_time").trim();
        if (r.has("avatar")) b.avatar = text(r.str("avatar"));
        Integer flag = r.integer("flag");
        if (flag != null) b.flag = flag;
    }

    /** The baby with that id when u is in its circle, else null. */
    static Baby member(State st, Integer id, User u) {
        Baby b = id == null ? null : st.babies.get(id);
        return b != null && b.relations.containsKey(u.uid) ? b : null;
    }

    static boolean takenByOther(Baby b, int uid, String relation) {
        for (Map.Entry<Integer, String> e : b.relations.entrySet()) {
            if (e.getKey() != uid && relation.equals(e.getValue())) return true;
        }
        return false;
    }

    static void setRelation(Baby b, int uid, String relation) {
        String before = b.relations.put(uid, relation);
        if (blank(before) && uid != b.uid) earn(b.id, uid, POINTS_JOIN);
    }

    /** The invitations to u's phone become memberships with a blank relation. */
    static void takeUpInvites(State st, User u) {
        for (Map.Entry<Integer, Map<String, Long>> e : invites.entrySet()) {
            Baby b = st.babies.get(e.getKey());
            if (b != null && e.getValue().remove(u.phone) != null && !b.relations.containsKey(u.uid)) {
                b.relations.put(u.uid, "");
                join(b.id, u.uid);
            }
        }
    }

    static Map<String, Long> invited(int babyId) {
        Map<String, Long> m = invites.get(babyId);
        if (m == null) invites.put(babyId, m = new LinkedHashMap<>());
        return m;
    }

    static void join(int babyId, int uid) {
        Map<Integer, Long> m = joined.get(babyId);
        if (m == null) joined.put(babyId, m = new LinkedHashMap<>());
        m.put(uid, now());
    }

    static void earn(int babyId, int uid, int n) {
        points.add(new long[] {babyId, uid, n, now()});
    }

    /** The points of a baby's family: those earned, and a point per full minute online (dated now). */
    static List<long[]> scores(State st, Baby b) {
        List<long[]> list = new ArrayList<>();
        for (long[] p : points) {
            if (p[0] == b.id) list.add(p);
        }
        Map<Integer, Long> online = st.onlineSeconds.get(b.id);
        if (online != null) {
            for (Map.Entry<Integer, Long> e : online.entrySet()) list.add(new long[] {b.id, e.getKey(), e.getValue() / 60, now()});
        }
        return list;
    }

    static Map<String, Object> ranking(State st, User u, Baby only) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Baby b : st.babies.values()) {
            if (only != null ? b != only : !b.relations.containsKey(u.uid)) continue;
            Map<String, Object> circle = new LinkedHashMap<>();
            circle.put("baby_name", b.name);
            Map<Integer, Long> online = st.onlineSeconds.get(b.id);
            Map<Integer, Long> since = joined.get(b.id);
            for (Map.Entry<Integer, String> e : b.relations.entrySet()) {
                User m = st.users.get(e.getKey());
                Long seconds = online == null ? null : online.get(e.getKey());
                Long into = since == null ? null : since.get(e.getKey());
                circle.put(String.valueOf(e.getKey()), Json.obj("uid", String.valueOf(e.getKey()),
                        "admin", e.getKey() == b.uid ? "1" : "0", "into_time", into == null ? b.createdAt : into,
                        "entity_id", String.valueOf(b.id), "entity_relation", e.getValue(),
                        "online", Math.round((seconds == null ? 0 : seconds) / 6.0) / 10.0,
                        "nickname", m == null || m.nickname.isEmpty() ? null : m.nickname, "username", m == null ? "" : m.phone));
            }
            Map<String, Long> pending = invites.get(b.id);
            if (pending != null) {
                for (Map.Entry<String, Long> e : pending.entrySet()) {
                    circle.put("invite_" + e.getKey(), Json.obj("uid", "", "admin", "0", "into_time", e.getValue(),
                            "entity_id", String.valueOf(b.id), "entity_relation", "", "online", 0, "nickname", null,
                            "username", e.getKey()));
                }
            }
            data.put(String.valueOf(b.id), circle);
        }
        Map<String, Object> m = Reply.status(200, "获取成功");
        if (!data.isEmpty()) m.put("data", data);
        return m;
    }

    static Gateway gateway(State st, int babyId) {
        for (Gateway g : st.gateways) {
            if (g.entityId == babyId) return g;
        }
        return null;
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    static Integer number(Object o) {
        try {
            return o == null ? null : Integer.valueOf(String.valueOf(o).replaceAll("\\.0+$", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    static String text(String s) {
        return blank(s) ? "" : s.trim();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
