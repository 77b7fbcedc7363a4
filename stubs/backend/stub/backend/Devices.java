package stub.backend;

import java.util.Map;

import stub.backend.State.Baby;
import stub.backend.State.Gateway;
import stub.backend.State.User;

/**
 * Stand-in backend, devices area: the gateway (camera) bound to a baby. Ids go out as strings
 * because the screens cast them to String.
 */
public class Devices {
    /** No gateway is bound to the baby (any code but 200 means "none" to the app). */
    public static final int NO_DEVICE = 1404;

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
                for (Gateway g : st.gateways) {
                    if (g.entityId == b.id) {
                        Map<String, Object> m = Reply.status(200, "获取成功");
                        m.put("gid", g.gid);
                        m.put("p2p_uid", g.p2pUid);
                        m.put("p2p_id", g.p2pId);
                        m.put("p2p_pwd", g.p2pPwd);
                        m.put("entity_id", String.valueOf(b.id));
                        return m;
                    }
                }
                return Reply.error(NO_DEVICE, "该宝宝没有绑定设备");
            }
        });
    }
}
