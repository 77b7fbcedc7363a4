/*
 * Registers account handlers on a Router; each one reads fields from a Request and answers with
 * maps built by Reply and Json. The handlers share the one State from State.get(), so users,
 * sessions, SMS codes and OAuth bindings stay in place across calls within a run, while push ids
 * and feedback are kept in this class's static collections.
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.State.User;

/**
 * Stand-in backend, account area: register with an SMS code, log in and out, the user profile,
 * password change and reset, third-party binding, push registration, online time, version check,
 * feedback and the detail of a message sent to the user. Success codes as the app's code checks them:
 * login/binding 1211, get 1212, update/update_pwd/reset_pwd 1213, logout 1233, add 1235, SMS sent
 * 1237; check_identifier 3201 taken / 3211 free; wrong SMS code 3191.
 */
public class Account {

    public static void register(Router router) {
        final State st = State.get();

        router.add("/v1/user/check_identifier", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                return st.userByPhone(r.str("identifier")) != null
                        ? Reply.status(3201, "该手机号已注册")
                        : Reply.status(3211, "该手机号未注册");
            }
        });

        router.add("/v1/user/request_sms_validation", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                String phone = State.phone(r.str("mobile_number"));
                if (phone == null || phone.isEmpty()) return Reply.status(3181, "手机号码不能为空");
                System.out.println("SMS to " + phone + ": " + st.newSmsCode(phone));
                return Reply.status(1237, "验证码已发送");
            }
        });

        router.add("/v1/user/validate_sms_code", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                return st.smsCodeMatches(r.str("phone"), r.str("sms_code"))
                        ? Reply.status(200, "验证成功")
                        : Reply.status(3191, "验证码错误");
            }
        });

        router.add("/v1/user/add", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                String phone = r.str("username");
                String password = r.str("password");
                if (phone == null || State.phone(phone).isEmpty()) return Reply.status(3181, "手机号码不能为空");
                if (st.userByPhone(phone) != null) return Reply.status(3201, "该手机号已注册");
                if (!st.smsCodeMatches(phone, r.str("sms_code"))) return Reply.status(3191, "验证码错误");
                if (password == null || password.isEmpty()) return Reply.status(3231, "密码不能为空");
                st.smsCodes.remove(State.phone(phone));
                User u = st.addUser(phone, password);
                Reminders.welcome(u);
                Map<String, Object> m = Reply.status(1235, "注册成功");
                m.put("user", Json.obj("uid", u.uid, "phone", u.phone));
                return m;
            }
        });

        router.add("/v1/user/login", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.userByPhone(r.str("username"));
                if (u == null) return Reply.status(3211, "该手机号未注册");
                if (!u.password.equals(r.str("password"))) return Reply.status(3231, "用户名或密码错误");
                return loggedIn(st, u, 1211, "登录成功");
            }
        });

        router.add("/v1/user/oauth/binding", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                String phone = r.str("username");
                String password = r.str("password");
                if (phone == null || State.phone(phone).isEmpty()) return Reply.status(3181, "手机号码不能为空");
                if (password == null || password.isEmpty()) return Reply.status(3231, "密码不能为空");
                User u = st.userByPhone(phone);
                if (u == null) {
                    // A new phone is proven by its SMS code, a registered one by its password.
                    if (!st.smsCodeMatches(phone, r.str("sms_code"))) return Reply.status(3191, "验证码错误");
                    st.smsCodes.remove(State.phone(phone));
                    u = st.addUser(phone, password);
                } else if (!u.password.equals(password)) return Reply.status(3231, "密码错误");
                if (r.has("platform") && r.has("openid")) st.oauth.put(r.str("platform") + ":" + r.str("openid"), u.uid);
                return loggedIn(st, u, 1211, "绑定成功");
            }
        });

        // Not called by existing code: the third-party sign-in asks whether its openid is bound (1211 = bound, logged in).
        router.add("/v1/user/oauth/login", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                Integer uid = st.oauth.get(r.str("platform") + ":" + r.str("openid"));
                if (uid == null) return Reply.status(3211, "该账号未绑定手机号");
                return loggedIn(st, st.users.get(uid), 1211, "登录成功");
            }
        });

        router.add("/v1/user/logout", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                Integer uid = r.integer("uid");
                if (uid == null || !st.users.containsKey(uid)) return Reply.status(3211, "用户不存在");
                for (Iterator<Integer> it = st.sessions.values().iterator(); it.hasNext(); ) {
                    if (it.next().intValue() == uid) it.remove();
                }
                return Reply.status(1233, "退出成功");
            }
        });

        router.add("/v1/user/get", new Router.Handler() {
            @SuppressWarnings("unchecked")
            public Map<String, Object> handle(Request r) {
                User me = st.session(r);
                if (me == null) return Reply.expired();
                Integer uid = r.integer("uid");
                User u = uid == null ? me : st.users.get(uid);
                if (u == null) return Reply.status(3211, "用户不存在");
                Map<String, Object> m = Reply.status(1212, "获取成功");
                Map<String, Object> user = profile(u);
                user.put("is_invited", u.isInvited);
                user.put("app_id", u.appId);
                user.put("accept_baby_msg", u.acceptBabyMsg);
                ((Map<String, Object>) m.get("status")).put("user", user);
                return m;
            }
        });

        router.add("/v1/user/update", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                if (r.has("nickname")) u.nickname = r.str("nickname");
                if (r.has("gender")) u.gender = r.str("gender");
                if (r.has("province")) u.province = r.str("province");
                if (r.has("area")) u.area = r.str("area");
                if (r.has("image")) u.image = r.str("image");
                if (r.has("is_invited")) u.isInvited = r.str("is_invited");
                if (r.has("app_id")) u.appId = r.str("app_id");
                if (r.has("accept_baby_msg")) u.acceptBabyMsg = r.str("accept_baby_msg");
                return Reply.status(1213, "更新成功");
            }
        });

        router.add("/v1/user/update_pwd", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.userByPhone(r.str("username"));
                if (u == null) return Reply.status(3211, "用户不存在");
                if (!u.password.equals(r.str("old_password"))) return Reply.status(3231, "原密码错误");
                String pwd = r.str("new_password");
                if (pwd == null || pwd.isEmpty()) return Reply.status(3231, "新密码不能为空");
                u.password = pwd;
                return Reply.status(1213, "密码修改成功");
            }
        });

        router.add("/v1/user/reset_pwd", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                String phone = r.str("username");
                User u = st.userByPhone(phone);
                if (u == null) return Reply.status(3211, "该手机号未注册");
                if (!st.smsCodeMatches(phone, r.str("code"))) return Reply.status(3191, "验证码错误");
                String pwd = r.str("new_password");
                if (pwd == null || pwd.isEmpty()) return Reply.status(3231, "新密码不能为空");
                st.smsCodes.remove(State.phone(phone));
                u.password = pwd;
                return Reply.status(1213, "密码重置成功");
            }
        });

        // The push service's ids of each user's device (channelId:userId), set when the app binds push.
        router.add("/message/v1/set_push_account", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                String pushId = r.str("push_id");
                if (pushId == null || pushId.isEmpty() || pushId.contains("null")) return Reply.status(3181, "push_id不能为空");
                PUSH_IDS.put(u.uid, pushId);
                return Reply.status(200, "设置成功");
            }
        });

        // {"_status":{"_code":200}}; validation is uid + md5hex(uid + token), onLineTime in seconds.
        router.add("/entity/v1/OnlineTime/addUserOnlineTime", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                if (!(u.uid + md5(u.uid + r.str("token"))).equals(r.str("validation"))) return Reply.error(403, "校验失败");
                Integer entityId = r.integer("entity_id");
                Integer seconds = r.integer("onLineTime");
                if (entityId == null || !st.babies.containsKey(entityId) || seconds == null || seconds < 0) {
                    return Reply.error(404, "没有这个宝宝");
                }
                Map<Integer, Long> byUser = st.onlineSeconds.get(entityId);
                if (byUser == null) st.onlineSeconds.put(entityId, byUser = new LinkedHashMap<>());
                Long before = byUser.get(u.uid);
                byUser.put(u.uid, (before == null ? 0 : before) + seconds);
                return Reply.underscore(200, "上传成功");
            }
        });

        // GET ?version=<versionCode>&plat=2: {"status":{"code":200},"data":{new_version 1/0, version, download}}
        router.add("/v1/vesion/check_vesion", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                Integer version = r.integer("version");
                if (version == null) return Reply.status(3181, "版本号不能为空");
                Map<String, Object> m = Reply.status(200, "获取成功");
                m.put("data", Json.obj("new_version", version < latestVersion ? 1 : 0, "version", latestVersion,
                        "download", version < latestVersion ? "http://update.example/apk/babycare-" + latestVersion + ".apk" : ""));
                return m;
            }
        });

        router.add("/v1/feedback/add_feedback", new Router.Handler() {
            public Map<String, Object> handle(Request r) {
                User u = st.owner(r);
                if (u == null) return Reply.expired();
                String content = r.str("content");
                if (content == null || content.trim().isEmpty()) return Reply.status(3181, "反馈内容不能为空");
                FEEDBACK.add(u.uid + ": " + content.trim());
                return Reply.status(200, "反馈成功");
            }
        });
    }

    /** The newest app version the update server offers (the app's manifest has versionCode 1). */
    public static int latestVersion = 1;
    /** uid -> push id (channelId:userId) */
    public static final Map<Integer, String> PUSH_IDS = new HashMap<>();
    /** "uid: content" of each feedback received */
    public static final List<String> FEEDBACK = new ArrayList<>();

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user fields the app's screens read (phone without country code, as the app stores it). */
    static Map<String, Object> profile(User u) {
        return Json.obj("uid", u.uid, "phone", u.phone, "nickname", u.nickname,
                "gender", u.gender, "province", u.province, "area", u.area, "image", u.image, "reg_time", u.regTime);
    }

    /** A new session: {"status":{code,message},"user":{...,"global_session":{"token"}}}. */
    static Map<String, Object> loggedIn(State st, User u, int code, String message) {
        Map<String, Object> m = Reply.status(code, message);
        Map<String, Object> user = profile(u);
        user.put("global_session", Json.obj("token", st.newToken(u.uid)));
        m.put("user", user);
        return m;
    }
}
