/*
 * Part of the server replacement (PlatformServer): the chat area's platform messages (user
 * profiles looked up by account) and the chat seed data that the XMPP server replacement
 * (XmppServer) serves: the patients' and colleagues' accounts, the rosters in groups and earlier
 * chat logs, from stubs/server/seed-chat.json. Doctors themselves live in the server's State.
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatMessages {

    static final String SEED = "stubs/server/seed-chat.json";

    /** seed-chat.json 的内容 */
    static class Data {
        List<User> users = new ArrayList<User>();
        /** 花名册：帐号 → 分组名 → 联系人帐号 */
        Map<String, Map<String, List<String>>> rosters = new LinkedHashMap<String, Map<String, List<String>>>();
        List<SeedLog> logs = new ArrayList<SeedLog>();
    }

    /** 医生以外的帐号（患者、团队成员） */
    static class User {
        String userAccount;
        String password;
        String userName;
        String nickName;
        String sex;
        String birthday;
        String email;
        String mobile;
        String imagePath;
    }

    /** 种子聊天记录，时间为若干分钟之前 */
    static class SeedLog {
        String from;
        String to;
        String type;
        String message;
        int minutesAgo;
        String serviceLogId;
        String serviceType;
    }

    private final PlatformServer server;
    final Data data;

    private ChatMessages(PlatformServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    static ChatMessages register(PlatformServer server) {
        Data data = PlatformServer.readSeed(SEED, Data.class);
        ChatMessages c = new ChatMessages(server, data);
        server.messages.put("/uums/servlet/viewUserInfoServlet", c::viewUserInfo);
        server.messages.put("/uums/servlet/searchAllUserInfoServlet", c::searchAllUserInfo);
        return c;
    }

    /** 帐号（或 type "1" 搜索好友时的手机号）对应的用户资料，医生和其他用户同样对待 */
    JsonObject profile(String key, boolean byMobile) {
        for (State.Doctor d : server.state.doctors) {
            if (key.equals(d.userAccount) || byMobile && key.equals(d.mobile)) {
                return profile(d.userAccount, d.userName, d.nickName, d.imagePath, d.birthday, "", d.sex);
            }
        }
        for (User u : data.users) {
            if (key.equals(u.userAccount) || byMobile && key.equals(u.mobile)) {
                return profile(u.userAccount, u.userName, u.nickName, u.imagePath, u.birthday, u.email, u.sex);
            }
        }
        return null;
    }

    private static JsonObject profile(String account, String name, String nick, String image, String birthday, String email,
            String sex) {
        JsonObject o = PlatformServer.ok();
        PlatformServer.put(o, "userAccount", account);
        PlatformServer.put(o, "userName", name);
        PlatformServer.put(o, "nickName", nick);
        PlatformServer.put(o, "imagePath", image);
        PlatformServer.put(o, "birthday", birthday);
        PlatformServer.put(o, "email", email);
        PlatformServer.put(o, "sex", sex);
        return o;
    }

    private JsonObject viewUserInfo(State.Doctor doctor, JsonObject body) {
        String account = PlatformServer.str(body, "userAccount");
        JsonObject p = account == null ? null : profile(account, "1".equals(PlatformServer.str(body, "type")));
        return p != null ? p : PlatformServer.fail("1", "用户不存在");
    }

    /** userAccounts 为逗号分隔的帐号，不存在的帐号略去 */
    private JsonObject searchAllUserInfo(State.Doctor doctor, JsonObject body) {
        String accounts = PlatformServer.str(body, "userAccounts");
        JsonArray list = new JsonArray();
        for (String account : accounts == null ? new String[0] : accounts.split(",")) {
            JsonObject p = profile(account.trim(), false);
            if (p != null) {
                JsonObject item = new JsonObject();
                item.add("userAccount", p.get("userAccount"));
                item.add("nickName", p.get("nickName"));
                item.add("imagePath", p.get("imagePath"));
                list.add(item);
            }
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }
}
