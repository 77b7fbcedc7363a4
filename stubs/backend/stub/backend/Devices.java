package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.State.Baby;
import stub.backend.State.Gateway;
import stub.backend.State.User;

/**
 * Stand-in backend, devices area: the gateway (camera) bound to a baby, the devices paired with it
 * (type 187 camera, 191 band, 188 scale, 172 air purifier) and the air purifier's state. Ids go out
 * as strings because the screens cast them to String; a gid is numeric because some screens parse it.
 * A gateway comes online through {@link #online}, which the device calls once it has the Wi-Fi data
 * the app sent it (by sound, BLE or QR code) and has joined that network.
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
    }
}
