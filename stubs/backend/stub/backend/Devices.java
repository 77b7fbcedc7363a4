package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.State.Baby;
import stub.backend.State.Gateway;
import stub.backend.State.User;

/**
 * Stand-in backend, devices area: the gateway (camera) bound to a baby, the devices paired with it
 * (type 187 camera, 191 band, 188 scale, 172 air purifier) and the air purifier's state. Ids go out
 * as strings because the screens cast them to String; a gid is numeric because some screens parse it.
 * A gateway comes online through {@link #online}, which the device calls once it has the Wi-Fi data
 * the app sent it (by sound, BLE or QR code) and has joined that network.
 *
 * Monitoring: readings per baby and data type (7 heart rate, 6 body temperature, 5 height, 4 weight,
 * 3 air quality, 1 room temperature, 2 humidity) come from the bound devices ({@link #report}) and from
 * the app's height upload; each gets a level from the baby's alert thresholds for its type (0 inside or
 * none set, 1 outside). Thresholds, the height auto-upload switch and the underarm thermometer setting
 * are kept per baby.
 */
public class Devices {
    /** No gateway is bound to the baby (any code but 200 means "none" to the app). */
    public static final int NO_DEVICE = 1404;
    public static final int NOT_ALLOWED = 1403;
    public static final int BAD_REQUEST = 1400;

    /** A device paired with a gateway. */
    static class Device {
        int did;
        String type;
        String name;
        String bta;
        long createdAt = System.currentTimeMillis() / 1000;
    }

    /** The air purifier's state as its get_status reply gives it. */
    static class Purifier {
        int mode = 1; // 1 auto, else manual
        int wind = 2; // 1 sleep, 2 low, 3 middle, 4 high
        int timer = 0; // hours: 0, 2, 4, 8
        boolean on = true;
        long usedSeconds;
        long onSince = System.currentTimeMillis() / 1000;

        int usedHours() {
            long now = System.currentTimeMillis() / 1000;
            return (int) ((usedSeconds + (on ? now - onSince : 0)) / 3600);
        }

        void power(boolean turnOn) {
            long now = System.currentTimeMillis() / 1000;
            if (on && !turnOn) usedSeconds += now - onSince;
            if (!on && turnOn) onSince = now;
            on = turnOn;
        }
    }

    /** gid -> the devices paired with that gateway (the camera first). */
    static final Map<String, List<Device>> PAIRED = new LinkedHashMap<>();
    /** did of an air purifier -> its state. */
    static final Map<Integer, Purifier> PURIFIERS = new LinkedHashMap<>();

    /** One reading of a baby: doc_id, data type, value as the device sent it, time (seconds), level. */
    static class Reading {
        String docId;
        int entityId;
        int type;
        String value;
        long time;
        int level;
    }

    static final List<Reading> READINGS = new ArrayList<>();
    /** "entity:type" -> {max, min} as the app sent them. */
    static final Map<String, String[]> THRESHOLDS = new LinkedHashMap<>();
    /** entity -> is_receive for height (1: from the device, 0: entered in the app). */
    static final Map<Integer, Integer> HEIGHT_RECEIVE = new LinkedHashMap<>();
    /** entity -> underarm thermometer reminder interval in seconds (3600 or 7200). */
    static final Map<Integer, Integer> UNDERARM = new LinkedHashMap<>();

    /** Normal ranges shown when no threshold is set, by data type (index = type). */
    private static final String[] RANGES = {"", "18~26℃", "40~60%", "优/良", "", "", "36.0~37.2℃", "110~130次/分钟"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String[][] NAMES = {{"187", "看宝摄像头"}, {"191", "智能腕带"}, {"188", "体重秤"},
        {"172", "空气净化器"}};

    /**
     * The device side: a gateway that got uid and baby id with the Wi-Fi data comes online and is bound
     * to that baby, with the device types it brings (187 camera when none given). A baby that already has
     * a gateway keeps it (the same device joined a new network). Returns the gid, or null when the baby
     * does not exist or the uid is not in its circle (the device then stays unbound).
     */
    public static String online(int uid, int entityId, String... types) {
        State st = State.get();
        synchronized (st) {
            Baby b = st.babies.get(entityId);
            if (b == null || !b.relations.containsKey(uid)) return null;
            Gateway g = gatewayOf(st, entityId);
            if (g != null) return g.gid;
            g = new Gateway();
            g.gid = String.valueOf(st.newId());
            g.entityId = entityId;
            g.uid = uid;
            StringBuilder p2p = new StringBuilder();
            for (int k = 0; k < 20; k++) p2p.append((char) ('A' + RANDOM.nextInt(26)));
            g.p2pUid = p2p.toString();
            g.p2pPwd = String.format("%06d", RANDOM.nextInt(1000000));
            st.gateways.add(g);
            List<Device> list = new ArrayList<>();
            for (String type : types.length == 0 ? new String[] {"187"} : types) {
                Device d = new Device();
                d.did = st.newId();
                d.type = type;
                d.name = type;
                for (String[] n : NAMES) {
                    if (n[0].equals(type)) d.name = n[1];
                }
                d.bta = String.format("C8:0F:10:%02X:%02X:%02X", RANDOM.nextInt(256), RANDOM.nextInt(256),
                        RANDOM.nextInt(256));
                list.add(d);
                if (type.equals("172")) PURIFIERS.put(d.did, new Purifier());
            }
            PAIRED.put(g.gid, list);
            System.out.println("backend: device online: gateway " + g.gid + " bound to baby " + entityId + " by uid "
                    + uid + " with " + list.size() + " device(s)");
            return g.gid;
        }
    }

    /**
     * The device side: the devices of a gateway report a reading for its baby (value as text, e.g.
     * "126" or "36.8"). Returns false when there is no such gateway.
     */
    public static boolean report(String gid, int type, String value) {
        State st = State.get();
        synchronized (st) {
            for (Gateway g : st.gateways) {
                if (g.gid.equals(gid)) {
                    add(g.entityId, type, value, System.currentTimeMillis() / 1000);
                    return true;
                }
            }
            return false;
        }
    }

    static Reading add(int entityId, int type, String value, long time) {
        Reading r = new Reading();
        r.docId = String.valueOf(State.get().newId());
        r.entityId = entityId;
        r.type = type;
        r.value = value;
        r.time = time;
        String[] t = THRESHOLDS.get(entityId + ":" + type);
        try {
            double v = Double.parseDouble(value);
            r.level = t != null && (v > Double.parseDouble(t[0]) || v < Double.parseDouble(t[1])) ? 1 : 0;
        } catch (NumberFormatException e) {
            r.level = 0;
        }
        READINGS.add(r);
        return r;
    }

    /** The baby named by the request's entity_id when the user is in its circle, else null. */
    static Baby member(State st, User u, Object entityId) {
        Integer id = null;
        try {
            id = entityId == null ? null : Integer.valueOf(String.valueOf(entityId).replaceAll("\\.0$", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Baby b = id == null ? null : st.babies.get(id);
        return b != null && b.relations.containsKey(u.uid) ? b : null;
    }

    /** The baby's readings of a type, newest first. */
    static List<Reading> readings(int entityId, int type) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : READINGS) {
            if (r.entityId == entityId && r.type == type) list.add(0, r);
        }
        return list;
    }

    static Long seconds(Request r, String name) {
        String v = r.str(name);
        try {
            return v == null ? null : Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Gateway gatewayOf(State st, int entityId) {
        for (Gateway g : st.gateways) {
            if (g.entityId == entityId) return g;
        }
        return null;
    }

    /** The gateways of the babies whose circle holds the user, oldest first. */
    static List<Gateway> gatewaysOf(State st, User u) {
        List<Gateway> list = new ArrayList<>();
        for (Gateway g : st.gateways) {
            Baby b = st.babies.get(g.entityId);
            if (b != null && b.relations.containsKey(u.uid)) list.add(g);
        }
        return list;
    }

    /** The user's gateway named by the request's gid, or null. */
    static Gateway gateway(State st, User u, Request r) {
        String gid = r.str("gid");
        for (Gateway g : gatewaysOf(st, u)) {
            if (g.gid.equals(gid)) return g;
        }
        return null;
    }

    /** The first air purifier on the user's gateways (gid given: on that gateway), or null. */
    static Purifier purifier(State st, User u, String gid) {
        for (Gateway g : gatewaysOf(st, u)) {
            if (gid != null && !g.gid.equals(gid)) continue;
            for (Device d : PAIRED.get(g.gid)) {
                if (d.type.equals("172")) return PURIFIERS.get(d.did);
            }
        }
        return null;
    }

    public static void register(Router router) {
        final State st = State.get();

        // {"status":{"code":200},"gid","p2p_uid","p2p_id","p2p_pwd","entity_id"}
        router.add("/device/v1/gateway/get_gid_by_entity_id", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Integer entityId = r.integer("entity_id");
                Baby b = entityId == null ? null : st.babies.get(entityId);
                if (b == null || !b.relations.containsKey(u.uid)) return Reply.error(NO_DEVICE, "没有这个宝宝");
                Gateway g = gatewayOf(st, b.id);
                if (g == null) return Reply.error(NO_DEVICE, "该宝宝没有绑定设备");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("gid", g.gid);
                m.put("p2p_uid", g.p2pUid);
                m.put("p2p_id", g.p2pId);
                m.put("p2p_pwd", g.p2pPwd);
                m.put("entity_id", String.valueOf(b.id));
                return m;
            }
        });

        // {"status":{"code":200},"device_list":[{did,bta,type,device_name,device_remark,create_time}]}
        router.add("/device/v1/gateway/devices", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Gateway g = gateway(st, u, r);
                if (g == null) return Reply.error(NO_DEVICE, "没有这个网关");
                List<Object> list = new ArrayList<>();
                for (Device d : PAIRED.get(g.gid)) {
                    list.add(Json.obj("did", d.did, "bta", d.bta, "type", d.type, "device_name", d.name,
                            "device_remark", "", "create_time", String.valueOf(d.createdAt)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("device_list", list);
                return m;
            }
        });

        // Binding progress: data = the gid (>0) of the baby's gateway (entity_id given) or of the user's
        // newest gateway, 0 while none is online.
        router.add("/device/v1/gateway/status", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Integer entityId = r.integer("entity_id");
                List<Gateway> mine = gatewaysOf(st, u);
                Gateway g = entityId != null ? gatewayOf(st, entityId)
                        : mine.isEmpty() ? null : mine.get(mine.size() - 1);
                Map<String, Object> m = Reply.status(200, g == null ? "绑定中" : "绑定成功");
                m.put("data", g == null || !mine.contains(g) ? 0 : Integer.parseInt(g.gid));
                return m;
            }
        });

        // Unbind the baby's gateway; only the baby's creator may.
        router.add("/device/v1/gateway/prepare_reset", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Integer entityId = r.integer("entity_id");
                Baby b = entityId == null ? null : st.babies.get(entityId);
                if (b == null || !b.relations.containsKey(u.uid)) return Reply.error(NO_DEVICE, "没有这个宝宝");
                if (b.uid != u.uid) return Reply.error(NOT_ALLOWED, "只有宝宝的创建者可以解绑设备");
                Gateway g = gatewayOf(st, b.id);
                if (g == null) return Reply.error(NO_DEVICE, "该宝宝没有绑定设备");
                st.gateways.remove(g);
                for (Device d : PAIRED.remove(g.gid)) PURIFIERS.remove(d.did);
                return Reply.status(200, "解绑成功");
            }
        });

        // How this phone sends the Wi-Fi data: 1 by sound (with BLE), for every model.
        router.add("/device/v1/gateway/get_binding_type", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                String model = r.str("model");
                if (model == null || model.trim().isEmpty()) return Reply.error(BAD_REQUEST, "缺少手机型号");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", 1);
                return m;
            }
        });

        // {"status":{"code":200},"data":[{gateway_id,entity_id}]} the user's gateways.
        router.add("/device/v1/gateway/get_gw_by_uid", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                List<Object> list = new ArrayList<>();
                for (Gateway g : gatewaysOf(st, u)) {
                    list.add(Json.obj("gateway_id", g.gid, "entity_id", String.valueOf(g.entityId)));
                }
                if (list.isEmpty()) return Reply.error(NO_DEVICE, "您还没有绑定网关");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", list);
                return m;
            }
        });

        // {"status":{"code":200},"data":{"<type>":{"status":1,"did"}}} the gateway's devices, 1 = online.
        router.add("/device/v1/gateway/device_get_status", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Gateway g = gateway(st, u, r);
                if (g == null) return Reply.error(NO_DEVICE, "没有这个网关");
                Map<String, Object> data = new LinkedHashMap<>();
                for (Device d : PAIRED.get(g.gid)) data.put(d.type, Json.obj("status", 1, "did", d.did));
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", data);
                return m;
            }
        });

        // The purifier's state: data{used_time (hours), timeroff, mode, wind, misc (CSV, last field 0 = on)}.
        router.add("/storage/v1/device/get_status", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Purifier p = "172".equals(r.str("type")) ? purifier(st, u, r.str("gid")) : null;
                if (p == null) return Reply.error(NO_DEVICE, "没有空气净化器");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("used_time", p.usedHours(), "timeroff", p.timer, "mode", p.mode, "wind", p.wind,
                        "misc", "0,0," + (p.on ? 0 : 1)));
                return m;
            }
        });

        // A command to the user's air purifier (type 172).
        router.add("/device/v1/gateway/device/control", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Purifier p = "172".equals(r.str("type")) ? purifier(st, u, null) : null;
                if (p == null) return Reply.error(NO_DEVICE, "没有空气净化器");
                String c = r.str("command") == null ? "" : r.str("command");
                if (c.equals("automod")) p.mode = 1;
                else if (c.equals("normalmod")) p.mode = 0;
                else if (c.equals("boot")) p.power(true);
                else if (c.equals("shutdown")) p.power(false);
                else if (c.equals("gearshight")) p.wind = 4;
                else if (c.equals("gearsmiddle")) p.wind = 3;
                else if (c.equals("gearslow")) p.wind = 2;
                else if (c.equals("sleepmod")) p.wind = 1;
                else if (c.equals("timeroff")) p.timer = 0;
                else if (c.matches("timer[248]")) p.timer = c.charAt(5) - '0';
                else return Reply.error(BAD_REQUEST, "未知指令：" + c);
                return Reply.status(200, "指令已发送");
            }
        });
            // ---- monitoring

        // History of one type over [start_time, end_time]: data_list{total_rows, rows[]{doc_id, value}},
        // newest first; value is the JSON text {value,time,type,level}, for body temperature (6) an
        // object {value,time}.
        router.add("/storage/v1/device/get", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Integer type = r.integer("data_type");
                if (b == null || type == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                Long from = seconds(r, "start_time"), to = seconds(r, "end_time");
                List<Object> rows = new ArrayList<>();
                for (Reading x : readings(b.id, type)) {
                    if ((from != null && x.time < from) || (to != null && x.time > to)) continue;
                    Map<String, Object> v = Json.obj("value", x.value, "time", x.time);
                    if (type != 6) {
                        v.put("type", x.type);
                        v.put("level", x.level);
                    }
                    rows.add(Json.obj("doc_id", x.docId, "value", type == 6 ? v : Json.write(v)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data_list", Json.obj("total_rows", rows.size(), "rows", rows));
                return m;
            }
        });

        // Delete one reading by its doc_id (key).
        router.add("/storage/v1/device/delete", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                String key = r.str("key");
                for (Iterator<Reading> it = READINGS.iterator(); it.hasNext(); ) {
                    Reading x = it.next();
                    if (x.docId.equals(key) && member(st, u, x.entityId) != null) {
                        it.remove();
                        return Reply.status(200, "删除成功");
                    }
                }
                return Reply.error(NO_DEVICE, "没有这条数据");
            }
        });

        // Readings entered in the app: value[]{entity_id, type, entry_id, did, value, time}.
        router.add("/storage/v1/device/app_upload_data", new Router.Handler() {
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Object list = r.params.get("value");
                if (!(list instanceof List) || ((List<Object>) list).isEmpty()) return Reply.error(BAD_REQUEST, "没有数据");
                List<Object[]> ok = new ArrayList<>();
                for (Object o : (List<Object>) list) {
                    Map<String, Object> v = o instanceof Map ? (Map<String, Object>) o : null;
                    Baby b = v == null ? null : member(st, u, v.get("entity_id"));
                    if (b == null || v.get("type") == null || v.get("value") == null) return Reply.error(BAD_REQUEST, "数据不完整");
                    ok.add(new Object[] {b.id, v});
                }
                for (Object[] o : ok) {
                    Map<String, Object> v = (Map<String, Object>) o[1];
                    Object time = v.get("time");
                    int type = ((Number) v.get("type")).intValue();
                    // The app sends a height (5) in tenths of a centimetre; it is kept and answered in centimetres.
                    Object value = type == 5 && v.get("value") instanceof Number
                            ? ((Number) v.get("value")).doubleValue() / 10 : v.get("value");
                    add((Integer) o[0], type, num(value),
                            time instanceof Number ? ((Number) time).longValue() : System.currentTimeMillis() / 1000);
                }
                return Reply.status(200, "上传成功");
            }
        });

        // The newest reading of each type: data[]{value, time, type, level}.
        router.add("/storage/v1/device/get_all_real_time_data", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                if (b == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                List<Object> data = new ArrayList<>();
                for (int type = 1; type <= 7; type++) {
                    List<Reading> list = readings(b.id, type);
                    if (list.isEmpty()) continue;
                    Reading x = list.get(0);
                    data.add(Json.obj("value", x.value, "time", String.valueOf(x.time), "type", String.valueOf(type),
                            "level", String.valueOf(x.level)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", data);
                return m;
            }
        });

        // Height auto-upload: set {entity_id, data_type:5, is_receive} / get -> {"data": is_receive == 1}.
        router.add("/storage/v1/device/is_receive_data/set", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Integer on = r.integer("is_receive");
                if (b == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                if (on == null || (on != 0 && on != 1)) return Reply.error(BAD_REQUEST, "is_receive 只能是 0 或 1");
                HEIGHT_RECEIVE.put(b.id, on);
                return Reply.status(200, "设置成功");
            }
        });
        router.add("/storage/v1/device/is_receive_data/get", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                if (b == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Integer.valueOf(1).equals(HEIGHT_RECEIVE.get(b.id)));
                return m;
            }
        });

        // Alert thresholds of a baby and data type: add {max, min}; get_entity_indicator -> config_data.
        router.add("/config/v1/analytic/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Integer type = r.integer("data_type");
                if (b == null || type == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                try {
                    if (Double.parseDouble(r.str("max")) < Double.parseDouble(r.str("min"))) {
                        return Reply.error(BAD_REQUEST, "上限不能低于下限");
                    }
                } catch (RuntimeException e) {
                    return Reply.error(BAD_REQUEST, "阈值不是数字");
                }
                THRESHOLDS.put(b.id + ":" + type, new String[] {r.str("max"), r.str("min")});
                return Reply.status(200, "设置成功");
            }
        });
        router.add("/config/v1/analytic/get_entity_indicator", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                String[] t = b == null ? null : THRESHOLDS.get(b.id + ":" + r.integer("data_type"));
                if (t == null) return Reply.error(NO_DEVICE, "没有设置阈值");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("config_data", Json.obj("max_value", t[0], "min_value", t[1]));
                return m;
            }
        });

        // The quota screen: the newest reading of a type with its normal range and a tip; the chart
        // variant gives the last 7 readings (oldest first) as data_list.rows[].value{value}.
        router.add("/storage/v1/app/get_baby_index", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Integer type = r.integer("data_type");
                if (b == null || type == null || type < 1 || type > 7) return Reply.error(NO_DEVICE, "没有这个宝宝");
                List<Reading> list = readings(b.id, type);
                if (list.isEmpty()) return Reply.error(NO_DEVICE, "暂无数据");
                Reading x = list.get(0);
                String[] t = THRESHOLDS.get(b.id + ":" + type);
                String range = t != null ? t[1] + "~" + t[0] : RANGES[type];
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("normal_range", range, "tips", inRange(x.value, range) ? "宝宝的指标正常" : "宝宝的指标超出设定范围，请留意",
                        "value", x.value));
                return m;
            }
        });
        router.add("/storage/v1/app/get_baby_chart", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Integer type = r.integer("data_type");
                if (b == null || type == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                List<Reading> list = readings(b.id, type);
                List<Object> rows = new ArrayList<>();
                for (int k = Math.min(7, list.size()) - 1; k >= 0; k--) {
                    rows.add(Json.obj("doc_id", list.get(k).docId, "value", Json.obj("value", list.get(k).value)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data_list", Json.obj("total_rows", rows.size(), "rows", rows));
                return m;
            }
        });

        // The underarm thermometer's reminder interval: set {doc_val{is_underarm, alarm_time}} / get.
        router.add("/storage/v1/app/underarm/set", new Router.Handler() {
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                Object doc = r.params.get("doc_val");
                Object t = doc instanceof Map ? ((Map<String, Object>) doc).get("alarm_time") : null;
                if (b == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                if (!(t instanceof Number) || (((Number) t).intValue() != 3600 && ((Number) t).intValue() != 7200)) {
                    return Reply.error(BAD_REQUEST, "提醒间隔只能是 1 或 2 小时");
                }
                UNDERARM.put(b.id, ((Number) t).intValue());
                return Reply.status(200, "设置成功");
            }
        });
        router.add("/storage/v1/app/underarm/get", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                Baby b = member(st, u, r.params.get("entity_id"));
                if (b == null) return Reply.error(NO_DEVICE, "没有这个宝宝");
                Integer t = UNDERARM.get(b.id);
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("is_underarm", t == null ? 0 : 1, "alarm_time", t == null ? 7200 : t));
                return m;
            }
        });

        // Articles for the quota screen by tag text (s=api&c=tags&a=getcontentbytags): the knowledge
        // articles of the diary area whose title or keywords hold one of the tags; every article is
        // about parenting (育儿).
        router.add("/v1/helper", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                if (!"tags".equals(r.str("c")) || !"getcontentbytags".equals(r.str("a"))) return Reply.error(404, "no such action");
                String tags = r.str("tags") == null ? "" : r.str("tags").trim();
                if (tags.isEmpty()) return Reply.error(BAD_REQUEST, "缺少标签");
                List<Object> data = new ArrayList<>();
                for (Object[] a : Diary.ARTICLES) {
                    for (String tag : tags.split("[,，\\s]+")) {
                        if (!tag.isEmpty() && (((String) a[2]).contains(tag) || ((String) a[4]).contains(tag) || tag.equals("育儿"))) {
                            data.add(Diary.article(a));
                            break;
                        }
                    }
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", data);
                return m;
            }
        });
    }

    /** Whether a reading lies in a range such as "110~130次/分钟"; a range without two numbers ("优/良") holds any. */
    static boolean inRange(String value, String range) {
        Matcher m = Pattern.compile("([\\d.]+)~([\\d.]+)").matcher(range);
        try {
            double v = Double.parseDouble(value);
            return !m.find() || (v >= Double.parseDouble(m.group(1)) && v <= Double.parseDouble(m.group(2)));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** A number as the device would send it: integral values without ".0". */
    static String num(Object v) {
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }
}
