package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: all server state, in memory, shared by every area (users, sessions, SMS codes,
 * third-party bindings, babies with their family circle, gateways). The Router runs handlers while
 * holding this object's lock.
 */
public class State {
    private static final State INSTANCE = new State();

    public static State get() {
        return INSTANCE;
    }

    public static class User {
        public int uid;
        public String phone;
        public String password;
        public String nickname = "";
        public String gender = "1";
        public String province = "";
        public String area = "";
        public String image = "";
        public long regTime = System.currentTimeMillis() / 1000;
        public String isInvited = "1";
        public String appId = "1";
        public String acceptBabyMsg = "1";
    }

    /** A baby profile (an "entity"); uid is the creator, relations the circle: member uid -> relation. */
    public static class Baby {
        public int id;
        public int uid;
        public String name;
        public int gender;
        public String birthday;
        public String bloodType = "O";
        public String birthTime = "00:00";
        public String avatar = "";
        public int flag = 1;
        public long createdAt = System.currentTimeMillis() / 1000;
        public final Map<Integer, String> relations = new LinkedHashMap<>();
    }

    /** A gateway/camera bound to a baby. */
    public static class Gateway {
        public String gid;
        public int entityId;
        public int uid;
        public String p2pUid = "";
        public String p2pId = "admin";
        public String p2pPwd = "";
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Integer> oauth = new HashMap<>();
    public final Map<Integer, Baby> babies = new LinkedHashMap<>();
    public final List<Gateway> gateways = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;
    private int nextId = 200001;

    /** The account name as stored: spaces removed and a leading +86 (or 0086) dropped. */
    public static String phone(String s) {
        if (s == null) return null;
        String p = s.replace(" ", "").replace("-", "").trim();
        if (p.startsWith("+86")) p = p.substring(3);
        else if (p.startsWith("0086")) p = p.substring(4);
        return p;
    }

    public User userByPhone(String any) {
        String p = phone(any);
        for (User u : users.values()) {
            if (u.phone.equals(p)) return u;
        }
        return null;
    }

    public User addUser(String phone, String password) {
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone(phone);
        u.password = password;
        users.put(u.uid, u);
        return u;
    }

    /** A new id for babies, gateways and other records. */
    public int newId() {
        return nextId++;
    }

    public String newToken(int uid) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 16; k++) b.append(String.format("%02x", random.nextInt(256)));
        sessions.put(b.toString(), uid);
        return b.toString();
    }

    /** The code last "texted", which the run launcher types for $sms. */
    public volatile String lastSmsCode;

    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone(phone), code);
        lastSmsCode = code;
        return code;
    }

    public boolean smsCodeMatches(String phone, String code) {
        String c = smsCodes.get(phone(phone));
        return c != null && code != null && c.equals(code.trim());
    }

    /** The user whose session the request's token is, or null. */
    public User session(Request r) {
        Integer uid = r.str("token") == null ? null : sessions.get(r.str("token"));
        return uid == null ? null : users.get(uid);
    }

    /** The session's user when the request's token belongs to the uid it names (any uid when none named), else null. */
    public User owner(Request r) {
        User u = session(r);
        Integer uid = r.integer("uid");
        return u != null && (uid == null || uid == u.uid) ? u : null;
    }

    // ---- account area: online time ----

    /** Seconds each member spent online per baby: entity id -> (uid -> seconds), added by OnlineTime/addUserOnlineTime. */
    public final Map<Integer, Map<Integer, Long>> onlineSeconds = new LinkedHashMap<>();
}
