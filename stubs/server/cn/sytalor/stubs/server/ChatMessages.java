/*
 * Part of the server replacement (PlatformServer): the chat area's platform messages (user
 * profiles looked up by account) and the chat seed data that the XMPP server replacement
 * (XmppServer) serves: the patients' and colleagues' accounts, the rosters in groups and earlier
 * chat logs, from stubs/server/seed-chat.json. Doctors themselves live in the server's State. Also
 * the notices (ads) a doctor sends to chosen patients (SendNoticesForYs, GetNoticesForYs,
 * ViewNoticesForYs), kept with the seed's notices.
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
        List<Notice> notices = new ArrayList<Notice>();
    }

    /** 医生发出的通知（广告）：接收人帐号，sendATMe "1" 为同时发给关注我的人 */
    static class Notice {
        String id;
        String sender;
        String title;
        String content;
        String sendTime;
        String sendATMe;
        List<String> accounts = new ArrayList<String>();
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
        server.messages.put("/hrs/servlet/sendNoticesForYs", c::sendNotices);
        server.messages.put("/hrs/servlet/getNoticesForYs", c::getNotices);
        server.messages.put("/hrs/servlet/viewNoticesForYs", c::viewNotice);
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

    /** SendNoticesForYs: body title, content, list [{userAccount}], sendATMe "1"/"0"；标题、内容不能为空，须有接收人 */
    private JsonObject sendNotices(State.Doctor doctor, JsonObject body) {
        String title = PlatformServer.str(body, "title");
        String content = PlatformServer.str(body, "content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return PlatformServer.fail("1", "标题和内容不能为空");
        }
        Notice n = new Notice();
        n.sender = doctor.userAccount;
        n.title = title;
        n.content = content;
        n.sendATMe = "1".equals(PlatformServer.str(body, "sendATMe")) ? "1" : "0";
        n.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (body.has("list") && body.get("list").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("list")) {
                String account = PlatformServer.str(e.getAsJsonObject(), "userAccount");
                if (account != null && profile(account, false) != null && !n.accounts.contains(account)) {
                    n.accounts.add(account);
                }
            }
        }
        if (n.accounts.isEmpty() && !"1".equals(n.sendATMe)) {
            return PlatformServer.fail("1", "请选择接收人");
        }
        synchronized (data.notices) {
            n.id = "N" + (1001 + data.notices.size());
            data.notices.add(n);
        }
        return PlatformServer.ok();
    }

    /** GetNoticesForYs: body pageSize, pageNum（从 1 起）→ 本人发出的通知，新的在前；分页字段 */
    private JsonObject getNotices(State.Doctor doctor, JsonObject body) {
        List<Notice> mine = new ArrayList<Notice>();
        synchronized (data.notices) {
            for (Notice n : data.notices) {
                if (n.sender.equals(doctor.userAccount)) {
                    mine.add(0, n);
                }
            }
        }
        String size = PlatformServer.str(body, "pageSize");
        String num = PlatformServer.str(body, "pageNum");
        int pageSize = size == null ? 20 : Integer.parseInt(size);
        int pageNum = num == null ? 1 : Math.max(1, Integer.parseInt(num));
        JsonArray list = new JsonArray();
        for (Notice n : mine.subList(Math.min(mine.size(), (pageNum - 1) * pageSize), Math.min(mine.size(), pageNum * pageSize))) {
            JsonObject item = new JsonObject();
            PlatformServer.put(item, "id", n.id);
            PlatformServer.put(item, "title", n.title);
            PlatformServer.put(item, "content", n.content);
            PlatformServer.put(item, "sendTime", n.sendTime);
            list.add(item);
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("totalCount", mine.size());
        r.addProperty("pageNum", pageNum);
        r.addProperty("pageCount", (mine.size() + pageSize - 1) / pageSize);
        r.add("list", list);
        return r;
    }

    /** ViewNoticesForYs: body id → 本人这条通知的标题、内容、时间、sendATMe 和接收人 list [{userAccount}] */
    private JsonObject viewNotice(State.Doctor doctor, JsonObject body) {
        String id = PlatformServer.str(body, "id");
        synchronized (data.notices) {
            for (Notice n : data.notices) {
                if (n.id.equals(id) && n.sender.equals(doctor.userAccount)) {
                    JsonObject r = PlatformServer.ok();
                    PlatformServer.put(r, "title", n.title);
                    PlatformServer.put(r, "content", n.content);
                    PlatformServer.put(r, "sendTime", n.sendTime);
                    PlatformServer.put(r, "sendATMe", n.sendATMe);
                    JsonArray list = new JsonArray();
                    for (String account : n.accounts) {
                        JsonObject item = new JsonObject();
                        item.addProperty("userAccount", account);
                        list.add(item);
                    }
                    r.add("list", list);
                    return r;
                }
            }
        }
        return PlatformServer.fail("1", "通知不存在");
    }
}
