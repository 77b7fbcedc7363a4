package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.State.Baby;
import stub.backend.State.User;

/**
 * Stand-in backend, baby and family-circle area: the babies whose circle holds the user, each with
 * the user's own relation to it.
 */
public class Family {

    public static void register(Router router) {
        final State st = State.get();

        // {"status":{"code":200},"entities":[{id,uid,name,relation,gender,birthday,flag,blood_type,birth_time,avatar,created_at}]}
        router.add("/entity/v1/entityring/get_entity_info", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                List<Object> entities = new ArrayList<>();
                for (Baby b : st.babies.values()) {
                    if (b.relations.containsKey(u.uid)) entities.add(entity(b, b.relations.get(u.uid)));
                }
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("entities", entities);
                return m;
            }
        });
    }

    static Map<String, Object> entity(Baby b, String relation) {
        return Json.obj("id", b.id, "uid", b.uid, "name", b.name, "relation", relation, "gender", b.gender,
                "birthday", b.birthday, "flag", b.flag, "blood_type", b.bloodType, "birth_time", b.birthTime,
                "avatar", b.avatar, "created_at", b.createdAt);
    }
}
