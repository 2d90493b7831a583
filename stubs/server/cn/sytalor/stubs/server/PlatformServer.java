/*
 * Stands in for the platform's HTTP API (the servlets under /uums and /hrs that
 * AsyncHttpClientUtils posts to) and for its file server (/fms/imagesUpload, /fms/filesUpload
 * and the uploaded files) and for the help pages (/chims/andoird_dc_help/index.jsp?img=..., topics from
 * stubs/server/help.json). Server replacement, test scope: binds to 127.0.0.1 only, keeps its
 * state in a State seeded from stubs/server/seed.json and works every reply out of that state
 * and the request.
 *
 * Request: POST {"header":{"token","time_stamp"},"body":{...}}.
 * Reply: {"result","reason", payload fields...}; result "0" 成功, "001" 请求格式错误,
 * "002" token 错误, "003" token 过期, "004" 未知接口, "005" 服务器错误.
 */
package cn.sytalor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PlatformServer {

    public static final String HOST = "127.0.0.1";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** 帮助页：每个 img 参数一个主题（标题和几行说明） */
    static final String HELP = "stubs/server/help.json";
    private static final String HELP_PAGE = "/chims/andoird_dc_help/index.jsp";
    /** 上传文件的访问路径 */
    private static final String FILES_PATH = "/fms/files/";
    /** 对讲 SIP 端口：本机没有 SIP 服务（对讲引擎是替身），给出 SIP 的标准端口 */
    private static final int SIP_PORT = 5060;
    private static final int THUMB_SIZE = 200;

    /** 一个平台接口：doctor 是 token 的主人（不需要 token 的接口为 null），body 是请求体 */
    interface Message {
        JsonObject answer(State.Doctor doctor, JsonObject body);
    }

    private static class Session {
        final State.Doctor doctor;
        long expiresAt;

        Session(State.Doctor doctor, long expiresAt) {
            this.doctor = doctor;
            this.expiresAt = expiresAt;
        }
    }

    /** help.json 中的一个主题 */
    private static class HelpTopic {
        String title;
        List<String> lines;
    }

    private final Gson gson = new Gson();
    final State state;
    private final Map<String, HelpTopic> helpTopics;
    final Map<String, Message> messages = new HashMap<String, Message>();
    /** 不检查 token 的接口 */
    final Set<String> openPaths = new HashSet<String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, File> uploads = new HashMap<String, File>();
    /** 每个手机号最近一次发出的验证码（短信本身不发送） */
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    /** 每个手机号最近一次找回密码时发出的新密码（短信本身不发送） */
    private final Map<String, String> lastPasswords = new HashMap<String, String>();
    private final Random random = new Random();
    private final File uploadDir;
    private long tokenLifetimeMillis = 2 * 60 * 60 * 1000L;
    private int xmppPort = 5222;
    private HttpServer server;
    final ChatMessages chat;
    private final XmppServer xmpp;
    /** 收到的平台接口请求数 */
    private int requestCount;

    public PlatformServer() throws IOException {
        this(new File(DEFAULT_SEED));
    }

    public PlatformServer(File seed) throws IOException {
        state = readSeed(seed.getPath(), State.class);
        Reader in = new InputStreamReader(new FileInputStream(HELP), StandardCharsets.UTF_8);
        try {
            helpTopics = gson.fromJson(in, new TypeToken<Map<String, HelpTopic>>() { }.getType());
        } finally {
            in.close();
        }
        uploadDir = Files.createTempDirectory("dc-fms").toFile();
        uploadDir.deleteOnExit();

        openPaths.add("/uums/servlet/userLoginServlet");
        messages.put("/uums/servlet/userLoginServlet", this::userLogin);
        messages.put("/hrs/servlet/setLoginModeByDoctor", this::setLoginModeByDoctor);
        messages.put("/uums/servlet/searchUserInfoServlet", this::searchUserInfo);
        messages.put("/hrs/servlet/fetchDoctorInfo", this::fetchDoctorInfo);
        messages.put("/hrs/servlet/getDoctorGroupList", this::getDoctorGroupList);
        messages.put("/hrs/servlet/searchZyTypeObjecList", this::searchZyTypeObjecList);
        messages.put("/uums/servlet/getAllConfigsServlet", this::getAllConfigs);
        // 注册、找回密码在登录之前
        openPaths.add("/uums/servlet/getRandomCodeServlet");
        messages.put("/uums/servlet/getRandomCodeServlet", this::getRandomCode);
        openPaths.add("/uums/servlet/getRandomCodeForPasswordServlet");
        messages.put("/uums/servlet/getRandomCodeForPasswordServlet", this::getRandomCodeForPassword);
        openPaths.add("/uums/servlet/checkRandomCodeServlet");
        messages.put("/uums/servlet/checkRandomCodeServlet", this::checkRandomCode);
        openPaths.add("/uums/servlet/findPasswordServlet");
        messages.put("/uums/servlet/findPasswordServlet", this::findPassword);
        openPaths.add("/uums/servlet/addNewUserServlet");
        messages.put("/uums/servlet/addNewUserServlet", this::addNewUser);
        messages.put("/hrs/servlet/docOauthInfoServlet", this::docOauthInfo);
        // 地区表是公共数据
        openPaths.add("/chims/servlet/getProCityAreaTown");
        messages.put("/chims/servlet/getProCityAreaTown", this::getProCityAreaTown);

        OrderMessages.register(this);
        ServiceMessages.register(this);
        PersonalMessages.register(this);
        MonitorMessages.register(this);
        HealthMessages.register(this);
        chat = ChatMessages.register(this);
        ConsultMessages.register(this);
        xmpp = new XmppServer(this);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        server.createContext("/", this::platform);
        server.createContext("/fms/", this::fileServer);
        server.createContext(HELP_PAGE, this::helpPage);
        server.start();
        try {
            xmpp.start(0);
        } catch (Exception e) {
            throw new IOException("XMPP server did not start", e);
        }
        xmppPort = xmpp.getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        xmpp.stop();
    }

    /** 同时运行的 XMPP 服务器，其端口由 GetAllConfigs 交给客户端 */
    public XmppServer getXmppServer() {
        return xmpp;
    }

    /** token 的有效时长，对此后签发的 token 生效 */
    public void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** GetAllConfigs 回给客户端的 XMPP 端口 */
    public void setXmppPort(int port) {
        xmppPort = port;
    }

    /** 让 token 立即过期：之后用它的请求得到 "003" */
    public synchronized void expireToken(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            s.expiresAt = 0;
        }
    }

    /** 作废 token：之后用它的请求得到 "002" */
    public synchronized void invalidateToken(String token) {
        sessions.remove(token);
    }

    /** 最近一次发给该手机号的验证码，没有为 null */
    public synchronized String getLastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** 最近一次找回密码时发给该手机号的新密码，没有为 null */
    public synchronized String getLastPassword(String mobile) {
        return lastPasswords.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PlatformServer s = args.length > 1 ? new PlatformServer(new File(args[1])) : new PlatformServer();
        s.start(port);
        System.out.println("PlatformServer listening on " + HOST + ":" + s.getPort() + ", XMPP on port " + s.xmppPort);
    }

    // ---------------------------------------------------------------- platform API

    private void platform(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = answer(ex.getRequestURI().getPath(),
                    new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("005", "服务器错误：" + e);
        }
        send(ex, 200, reply);
    }

    /** 到目前为止收到的平台接口请求数 */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    synchronized JsonObject answer(String path, String request) {
        requestCount++;
        Message message = messages.get(path);
        if (message == null) {
            return fail("004", "未知的接口：" + path);
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(request).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("001", "请求格式错误");
        }
        JsonObject body = req.has("body") && req.get("body").isJsonObject()
                ? req.getAsJsonObject("body") : new JsonObject();
        State.Doctor doctor = null;
        if (!openPaths.contains(path)) {
            JsonObject header = req.has("header") && req.get("header").isJsonObject()
                    ? req.getAsJsonObject("header") : new JsonObject();
            Session session = sessions.get(str(header, "token"));
            if (session == null) {
                return fail("002", "token错误，请重新登录");
            }
            if (session.expiresAt <= System.currentTimeMillis()) {
                return fail("003", "token已过期，请重新登录");
            }
            doctor = session.doctor;
        }
        return message.answer(doctor, body);
    }

    /** UserLogin: body account, password -> token, userAccount */
    private JsonObject userLogin(State.Doctor none, JsonObject body) {
        State.Doctor d = state.doctorByAccount(str(body, "account"));
        JsonObject r;
        if (d == null || !d.password.equals(str(body, "password"))) {
            r = fail("0", "账号或密码错误");
            put(r, "token", "");
            put(r, "userAccount", "");
            return r;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(d, System.currentTimeMillis() + tokenLifetimeMillis));
        r = ok();
        put(r, "token", token);
        put(r, "userAccount", d.userAccount);
        return r;
    }

    /**
     * SetLoginModeByDoctor: body mode. 上班（"1"）要求医生在团队中：code "0" 带 doctorId、doctorCode，
     * 否则 code "1"；自由（"2"）回认证状态：code "2" 带 oauthStatus、noCheckReason。
     */
    private JsonObject setLoginModeByDoctor(State.Doctor d, JsonObject body) {
        String mode = str(body, "mode");
        if (!"1".equals(mode) && !"2".equals(mode)) {
            return fail("001", "登录模式错误：" + mode);
        }
        d.loginMode = mode;
        JsonObject r = ok();
        put(r, "mode", mode);
        if ("1".equals(mode)) {
            if (state.team(d.teamId) != null) {
                put(r, "code", "0");
                put(r, "doctorId", d.doctorId);
                put(r, "doctorCode", d.doctorCode);
            } else {
                put(r, "code", "1");
                r.addProperty("reason", "您还未加入任何团队");
            }
        } else {
            put(r, "code", "2");
            put(r, "oauthStatus", d.oauthStatus);
            put(r, "noCheckReason", d.noCheckReason);
        }
        return r;
    }

    /** SearchUserInformation -> obj */
    private JsonObject searchUserInfo(State.Doctor d, JsonObject body) {
        JsonObject obj = new JsonObject();
        put(obj, "userId", d.userId);
        put(obj, "userName", d.userName);
        put(obj, "recommendCode", d.recommendCode);
        put(obj, "nickName", d.nickName);
        put(obj, "mobile", d.mobile);
        put(obj, "sex", d.sex);
        put(obj, "birthday", d.birthday);
        put(obj, "sfzh", d.sfzh);
        put(obj, "imagePath", d.imagePath);
        put(obj, "userAccount", d.userAccount);
        JsonObject r = ok();
        r.add("obj", obj);
        return r;
    }

    /** GetfetchDoctorInfo -> data; 类型与职称的文字从 zyTypes 表得出，"0" 时用医生自填的文字 */
    private JsonObject fetchDoctorInfo(State.Doctor d, JsonObject body) {
        State.ZyType type = state.zyType(d.zyType);
        String typeText = "0".equals(d.zyType) || type == null ? d.zyTypeText : type.name;
        String titleText = d.titleText;
        if (!"0".equals(d.title) && type != null) {
            for (State.Title t : type.titles) {
                if (t.value.equals(d.title)) {
                    titleText = t.name;
                }
            }
        }
        JsonObject data = new JsonObject();
        put(data, "description", d.description);
        put(data, "expertArea", d.expertArea);
        put(data, "hospitalName", d.hospitalName);
        put(data, "deptName", d.deptName);
        put(data, "zyType", d.zyType);
        put(data, "zyTypeText", typeText);
        put(data, "title", d.title);
        put(data, "titleText", titleText);
        JsonObject r = ok();
        r.add("data", data);
        return r;
    }

    /** GetDoctorGroupList -> list：医生所在团队的成员，未加入团队为空 */
    private JsonObject getDoctorGroupList(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        State.Team team = state.team(d.teamId);
        if (team != null) {
            for (State.Member m : team.members) {
                list.add(gson.toJsonTree(m));
            }
        }
        JsonObject r = ok();
        r.add("list", list);
        return r;
    }

    /** DoctorJobType -> list of {value, name, titles} */
    private JsonObject searchZyTypeObjecList(State.Doctor d, JsonObject body) {
        JsonObject r = ok();
        r.add("list", gson.toJsonTree(state.zyTypes));
        return r;
    }

    /** GetAllConfigs -> accounts（本人的对讲账号）, serverConfigs（本程序的地址与端口） */
    private JsonObject getAllConfigs(State.Doctor d, JsonObject body) {
        JsonArray accounts = new JsonArray();
        if (d.sipAccount != null && !d.sipAccount.isEmpty()) {
            JsonObject a = new JsonObject();
            put(a, "serviceCode", "talkback");
            put(a, "registerAccount", d.userAccount);
            put(a, "deviceAccount", d.sipAccount);
            put(a, "devicePassword", d.sipPassword);
            accounts.add(a);
        }
        JsonArray configs = new JsonArray();
        config(configs, "outerOpenfireIp", HOST);
        config(configs, "outerOpenfirePort", String.valueOf(xmppPort));
        config(configs, "outerTalkbackSipIp", HOST);
        config(configs, "outerTalkbackSipPort", String.valueOf(SIP_PORT));
        config(configs, "outerTalkbackSipDomain", HOST);
        config(configs, "fileServerUrl", baseUrl());
        JsonObject r = ok();
        r.add("accounts", accounts);
        r.add("serverConfigs", configs);
        return r;
    }

    /** GetRandomCode（注册、更换手机号）: body phone。号码已被使用 code "0"，否则发验证码 code "1" */
    private JsonObject getRandomCode(State.Doctor none, JsonObject body) {
        String phone = str(body, "phone");
        if (state.doctorByAccount(phone) != null || state.doctorByMobile(phone) != null) {
            return code(fail("0", "该手机号码已被注册"), "0");
        }
        return sendCode(phone);
    }

    /** GetRandomCode（找回密码）: body phone。号码未注册 code "0"，否则发验证码 code "1" */
    private JsonObject getRandomCodeForPassword(State.Doctor none, JsonObject body) {
        String phone = str(body, "phone");
        if (state.doctorByMobile(phone) == null) {
            return code(fail("0", "该手机号码未注册"), "0");
        }
        return sendCode(phone);
    }

    /** 生成 4 位验证码并记为发给 phone 的最后一条 */
    private JsonObject sendCode(String phone) {
        lastCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        return code(ok(), "1");
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(lastCodes.get(phone));
    }

    /** CheckRandomCode（注册）: body phone, code。与最后发出的验证码相同 code "1"，否则 "0" */
    private JsonObject checkRandomCode(State.Doctor none, JsonObject body) {
        if (!codeMatches(str(body, "phone"), str(body, "code"))) {
            return code(fail("0", "验证码错误"), "0");
        }
        return code(ok(), "1");
    }

    /**
     * CheckRandomCode（找回密码）: body phone, code。无此用户 code "2"，验证码不对 "0"；
     * 对则把密码换成新的随机密码，以短信发给该号码（记下，不真发），验证码作废，code "1"。
     */
    private JsonObject findPassword(State.Doctor none, JsonObject body) {
        String phone = str(body, "phone");
        State.Doctor d = state.doctorByMobile(phone);
        if (d == null) {
            return code(fail("0", "该用户不存在"), "2");
        }
        if (!codeMatches(phone, str(body, "code"))) {
            return code(fail("0", "验证码错误"), "0");
        }
        d.password = newPassword();
        lastPasswords.put(phone, d.password);
        lastCodes.remove(phone);
        return code(ok(), "1");
    }

    /** 6 位字母数字，首位是字母（与注册时的规则一样：不全为数字） */
    private String newPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyz";
        String chars = letters + "23456789";
        StringBuilder sb = new StringBuilder();
        sb.append(letters.charAt(random.nextInt(letters.length())));
        for (int i = 1; i < 6; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * AddNewUser: body phone, password, nickName。号码已被使用 code "1"；否则以手机号为账号
     * 建一个新医生（不在团队，认证状态 "3" 未认证，自由模式），code "0"。
     */
    private JsonObject addNewUser(State.Doctor none, JsonObject body) {
        String phone = str(body, "phone");
        if (state.doctorByAccount(phone) != null || state.doctorByMobile(phone) != null) {
            return code(fail("0", "该手机号码已被注册"), "1");
        }
        int id = 1000;
        for (State.Doctor other : state.doctors) {
            id = Math.max(id, Integer.parseInt(other.userId));
        }
        id++;
        State.Doctor d = new State.Doctor();
        d.account = phone;
        d.password = str(body, "password");
        d.userId = String.valueOf(id);
        d.userAccount = "doc" + id;
        d.userName = "";
        d.nickName = str(body, "nickName");
        d.mobile = phone;
        d.sex = "";
        d.birthday = "";
        d.sfzh = "";
        d.imagePath = "";
        d.recommendCode = "";
        d.teamId = "";
        d.doctorId = "";
        d.doctorCode = "";
        d.oauthStatus = "3";
        d.noCheckReason = "";
        d.loginMode = "2";
        d.description = "";
        d.expertArea = "";
        d.hospitalName = "";
        d.deptName = "";
        d.zyType = "";
        d.zyTypeText = "";
        d.title = "";
        d.titleText = "";
        d.sipAccount = "";
        d.sipPassword = "";
        state.doctors.add(d);
        return code(ok(), "0");
    }

    /**
     * DoctorAuthMessage: 12 个字段。身份证号已属另一个医生 uniqueSfzh false；否则存下资料，
     * 姓名、性别、身份证号、执业类型记到医生上，认证状态改为 "0"（认证中），uniqueSfzh true。
     */
    private JsonObject docOauthInfo(State.Doctor d, JsonObject body) {
        State.AuthRequest a = gson.fromJson(body, State.AuthRequest.class);
        for (State.Doctor other : state.doctors) {
            if (other != d && a.sfzh != null && a.sfzh.equalsIgnoreCase(other.sfzh)) {
                JsonObject r = fail("0", "该身份证号已被其他医生认证");
                r.addProperty("uniqueSfzh", false);
                return r;
            }
        }
        d.authRequest = a;
        d.userName = a.name;
        d.sex = a.sex;
        d.sfzh = a.sfzh;
        d.zyType = a.zyType;
        d.zyTypeText = a.zyTypeText;
        d.oauthStatus = "0";
        d.noCheckReason = "";
        JsonObject r = ok();
        r.addProperty("uniqueSfzh", true);
        return r;
    }

    /** GetProCityAreaTown: body code -> list（下一级地区的 code、name；"0086" 为省份） */
    private JsonObject getProCityAreaTown(State.Doctor none, JsonObject body) {
        JsonArray list = new JsonArray();
        List<State.Area> children = state.childAreas(str(body, "code"));
        if (children != null) {
            for (State.Area a : children) {
                JsonObject item = new JsonObject();
                item.addProperty("code", a.code);
                item.addProperty("name", a.name);
                list.add(item);
            }
        }
        JsonObject r = ok();
        r.add("list", list);
        return r;
    }

    private static void config(JsonArray configs, String key, String value) {
        JsonObject c = new JsonObject();
        c.addProperty("key", key);
        c.addProperty("value", value);
        configs.add(c);
    }

    // ---------------------------------------------------------------- help pages

    /** GET index.jsp?img=<主题>：该主题的 HTML 页面，未知主题 404 */
    private void helpPage(HttpExchange ex) throws IOException {
        String img = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("img=")) {
                    img = URLDecoder.decode(pair.substring(4), "UTF-8");
                }
            }
        }
        HelpTopic topic = img == null ? null : helpTopics.get(img);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">");
        int status;
        if (topic == null) {
            status = 404;
            html.append("<title>404</title></head><body><p>没有这个帮助主题：")
                    .append(escapeHtml(String.valueOf(img))).append("</p>");
        } else {
            status = 200;
            html.append("<title>").append(escapeHtml(topic.title)).append("</title></head><body><h2>")
                    .append(escapeHtml(topic.title)).append("</h2>");
            for (String line : topic.lines) {
                html.append("<p>").append(escapeHtml(line)).append("</p>");
            }
        }
        html.append("</body></html>\n");
        byte[] bytes = html.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- file server

    private void fileServer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/fms/imagesUpload") || path.equals("/fms/filesUpload")) {
            upload(ex, path.equals("/fms/imagesUpload"));
        } else if (path.startsWith(FILES_PATH)) {
            File f;
            synchronized (this) {
                f = uploads.get(path.substring(FILES_PATH.length()));
            }
            if (f == null) {
                send(ex, 404, fail("004", "文件不存在：" + path));
                return;
            }
            byte[] bytes = Files.readAllBytes(f.toPath());
            String type = URLConnection.guessContentTypeFromName(f.getName());
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } else {
            send(ex, 404, fail("004", "未知的接口：" + path));
        }
    }

    /**
     * 存下 multipart 请求里的第一个文件。图片回 {list:[{o_path, t_path}]}（t_path 为缩略图，
     * 不是图片时同 o_path），其他文件回 {list:[{path}]}；路径是本服务器上的完整 URL。
     */
    private void upload(HttpExchange ex, boolean image) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Part part = contentType == null ? null : firstFilePart(body, contentType);
        if (part == null) {
            send(ex, 400, fail("001", "没有上传文件"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        int dot = part.fileName.lastIndexOf('.');
        String name = id + (dot >= 0 ? part.fileName.substring(dot) : "");
        File file = store(name, part.content);
        JsonObject item = new JsonObject();
        if (image) {
            item.addProperty("o_path", baseUrl() + FILES_PATH + name);
            String thumb = thumbnail(file, id + "_t.jpg");
            item.addProperty("t_path", baseUrl() + FILES_PATH + (thumb != null ? thumb : name));
        } else {
            item.addProperty("path", baseUrl() + FILES_PATH + name);
        }
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject r = ok();
        r.add("list", list);
        send(ex, 200, r);
    }

    File store(String name, byte[] content) throws IOException {
        File file = new File(uploadDir, name);
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
        synchronized (this) {
            uploads.put(name, file);
        }
        return file;
    }

    /** 把图片缩到 THUMB_SIZE 以内存为 name，返回 name；读不出图片时返回 null */
    private String thumbnail(File file, String name) throws IOException {
        BufferedImage img = ImageIO.read(file);
        if (img == null) {
            return null;
        }
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale));
        int h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", bytes);
        store(name, bytes.toByteArray());
        return name;
    }

    private static class Part {
        String fileName;
        byte[] content;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data 中第一个带 filename 的部分 */
    private static Part firstFilePart(byte[] body, String contentType) {
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // 第一个分隔符前没有 CRLF：从 delimiter 的第 2 个字节找起
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return null;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                return null;
            }
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher f = FILE_NAME.matcher(headers);
            if (f.find()) {
                Part part = new Part();
                part.fileName = f.group(1);
                part.content = Arrays.copyOfRange(body, headersEnd + 4, next);
                return part;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private String baseUrl() {
        return "http://" + HOST + ":" + getPort();
    }

    static JsonObject code(JsonObject r, String code) {
        r.addProperty("code", code);
        return r;
    }

    /** 读入一个种子数据文件（JSON） */
    static <T> T readSeed(String path, Class<T> type) {
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject ok() {
        return fail("0", "");
    }

    static JsonObject fail(String result, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("reason", reason);
        return r;
    }

    /** 空值回空串 */
    static void put(JsonObject o, String key, String value) {
        o.addProperty(key, value == null ? "" : value);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
