/*
 * Part of the server replacement (PlatformServer): the remote-monitor messages: the alarms of the
 * doctor's patients, their assessment requests (评估建议, pgjy) and their remote-diagnosis requests (远程诊断, yczd).
 * Registers its handlers in the server's message map. Its data is seeded from stubs/server/seed-monitor.json, whose
 * dates are given in days before today ("daysAgo"); every reply is worked out from that data and the request, and
 * the doctors' answers are kept while it runs.
 *
 * A doctor sees the records of the patients of his team (State.Doctor.teamId). An assessment request belongs to
 * one alarm: serviceStatus 0 未评估, 2 已评估; the advice given is also the alarm's alarmValue (医生建议).
 * A remote-diagnosis request: serviceStatus 0 new (待接诊), 2 finished by serviceProviderAccount with zdjy.
 * Whoever answers first takes the request; a later answer gets resultCode 1 (已被其他医生处理).
 * The case pictures of a remote-diagnosis request are drawn from the seed's colours and put on the file server
 * (/fms/files/...), each with a thumbnail; contents type 1 is a text, type 2 "thumbUrl;fullUrl".
 */
package cn.sytalor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class MonitorMessages {

    static final String SEED = "stubs/server/seed-monitor.json";
    static final int NEW = 0;
    static final int DONE = 2;

    static class Patient {
        String userAccount;
        String userName;
        String mobile;
        String team;
        String userHeadImage;
    }

    /** 一条告警（测量数据超出范围）；alarmValue 为医生建议，空 = 未评估 */
    static class Alarm {
        String id;
        String userAccount;
        int daysAgo;
        String time;
        String atTime;
        String zztjMessageType;
        String messageContent;
        String alarmValue;
    }

    /** 评估建议服务单：一条告警的评估 */
    static class Pgjy {
        String serviceLogId;
        String alarmId;
        int daysAgo;
        String time;
        String applyTime;
        int serviceStatus;
        String pgjy;
        String serviceProviderAccount;
        String serviceProviderName;
    }

    /** 远程诊断服务单 */
    static class Yczd {
        String serviceLogId;
        String userAccount;
        int daysAgo;
        String time;
        String applyTime;
        int serviceStatus;
        String problem;
        List<String> texts = new ArrayList<String>();
        /** 病例图片的颜色（#rrggbb），注册时画成图片放到文件服务器 */
        List<String> pictures = new ArrayList<String>();
        /** 文件服务器上的文件名：原图与缩略图 */
        transient List<String[]> files = new ArrayList<String[]>();
        String zdjy;
        String serviceProviderAccount;
        String serviceProviderName;
    }

    static class Seed {
        List<Patient> patients = new ArrayList<Patient>();
        List<Alarm> alarms = new ArrayList<Alarm>();
        List<Pgjy> pgjy = new ArrayList<Pgjy>();
        List<Yczd> yczd = new ArrayList<Yczd>();
    }

    private final PlatformServer server;
    private final Seed data;

    private MonitorMessages(PlatformServer server, Seed data) throws IOException {
        this.server = server;
        this.data = data;
        for (Alarm a : data.alarms) {
            a.atTime = day(a.daysAgo) + " " + a.time;
        }
        for (Pgjy p : data.pgjy) {
            p.applyTime = day(p.daysAgo) + " " + p.time;
        }
        for (Yczd y : data.yczd) {
            y.applyTime = day(y.daysAgo) + " " + y.time;
            y.files = new ArrayList<String[]>();
            for (int k = 0; k < y.pictures.size(); k++) {
                String name = y.serviceLogId.toLowerCase() + "-" + (k + 1);
                Color color = Color.decode(y.pictures.get(k));
                server.store(name + ".jpg", picture(color, 480, 360));
                server.store(name + "_t.jpg", picture(color, 120, 90));
                y.files.add(new String[] { name + "_t.jpg", name + ".jpg" });
            }
        }
    }

    static void register(PlatformServer server) {
        MonitorMessages m;
        try {
            m = new MonitorMessages(server, PlatformServer.readSeed(SEED, Seed.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.messages.put("/chims/servlet/doctorSearchDealAlarmDataList", m::alarmList);
        server.messages.put("/hrs/servlet/searchPgjyServiceLogsByDoctor", m::pgjyList);
        server.messages.put("/hrs/servlet/getPgjyServiceLogInfoByDoctor", m::pgjyInfo);
        server.messages.put("/hrs/servlet/finishPgjyServiceLogByDoctor", m::finishPgjy);
        server.messages.put("/hrs/servlet/searchYczdNewServiceByDoctor", m::yczdNewList);
        server.messages.put("/hrs/servlet/searchYczdHistoryServiceLogsByDoctor", m::yczdHistoryList);
        server.messages.put("/hrs/servlet/getYczdServiceLogInfo", m::yczdInfo);
        server.messages.put("/hrs/servlet/finishYczdServiceLogByDoctor", m::finishYczd);
    }

    /** 今天之前 days 天的日期 yyyy-MM-dd */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** 一张 w×h 的 JPEG：底色 color，中间一个浅色椭圆（病例照片的替身） */
    private static byte[] picture(Color color, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.brighter().brighter());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bytes);
        return bytes.toByteArray();
    }

    private String fileUrl(String name) {
        return "http://" + PlatformServer.HOST + ":" + server.getPort() + "/fms/files/" + name;
    }

    // ---------------------------------------------------------------- lookups

    private Patient patient(String account) {
        for (Patient p : data.patients) {
            if (p.userAccount.equals(account)) {
                return p;
            }
        }
        return null;
    }

    /** 该病人是否属于医生的团队 */
    private boolean ofTeam(State.Doctor d, String userAccount) {
        Patient p = patient(userAccount);
        return p != null && d.teamId != null && !d.teamId.isEmpty() && d.teamId.equals(p.team);
    }

    private Alarm alarm(String id) {
        for (Alarm a : data.alarms) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Pgjy pgjy(State.Doctor d, String serviceLogId) {
        for (Pgjy p : data.pgjy) {
            if (p.serviceLogId.equals(serviceLogId) && ofTeam(d, alarm(p.alarmId).userAccount)) {
                return p;
            }
        }
        return null;
    }

    private Yczd yczd(State.Doctor d, String serviceLogId) {
        for (Yczd y : data.yczd) {
            if (y.serviceLogId.equals(serviceLogId) && ofTeam(d, y.userAccount)) {
                return y;
            }
        }
        return null;
    }

    private static boolean contains(String s, String key) {
        return s != null && s.contains(key);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Integer intOrNull(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    /** 按时间（yyyy-MM-dd HH:mm:ss 文本）从新到旧 */
    private static <T> void newestFirst(List<T> list, final java.util.function.Function<T, String> time) {
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return time.apply(b).compareTo(time.apply(a));
            }
        });
    }

    /** body 的 pageNum/pageSize 指定的一页，把 pageNum、pageCount、totalCount 写进回复；pageSize 为 0 时全部 */
    private static <T> List<T> page(List<T> all, JsonObject body, JsonObject r) {
        Integer sizeValue = intOrNull(body, "pageSize");
        Integer numValue = intOrNull(body, "pageNum");
        int size = sizeValue == null || sizeValue <= 0 ? Math.max(all.size(), 1) : sizeValue;
        int num = numValue == null || numValue <= 0 ? 1 : numValue;
        r.addProperty("pageNum", num);
        r.addProperty("pageCount", (all.size() + size - 1) / size);
        r.addProperty("totalCount", all.size());
        int from = Math.min((num - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    // ---------------------------------------------------------------- alarms

    /** DoctorSearchDealAlarmDataList: beginTime, endTime（空 = 不限，按 atTime 比较）, 分页 -> list（新的在前） */
    private JsonObject alarmList(State.Doctor d, JsonObject body) {
        String begin = PlatformServer.str(body, "beginTime");
        String end = PlatformServer.str(body, "endTime");
        List<Alarm> found = new ArrayList<Alarm>();
        for (Alarm a : data.alarms) {
            if (ofTeam(d, a.userAccount) && (blank(begin) || a.atTime.compareTo(begin) >= 0)
                    && (blank(end) || a.atTime.compareTo(end) <= 0)) {
                found.add(a);
            }
        }
        newestFirst(found, a -> a.atTime);
        JsonObject r = PlatformServer.ok();
        JsonArray list = new JsonArray();
        for (Alarm a : page(found, body, r)) {
            Patient p = patient(a.userAccount);
            JsonObject row = new JsonObject();
            row.addProperty("id", a.id);
            row.addProperty("userAccount", a.userAccount);
            PlatformServer.put(row, "userName", p.userName);
            PlatformServer.put(row, "mobile", p.mobile);
            PlatformServer.put(row, "messageContent", a.messageContent);
            row.addProperty("atTime", a.atTime);
            PlatformServer.put(row, "zztjMessageType", a.zztjMessageType);
            PlatformServer.put(row, "alarmValue", a.alarmValue);
            list.add(row);
        }
        r.add("list", list);
        return r;
    }

    // ---------------------------------------------------------------- assessments (pgjy)

    /**
     * SearchPgjyServiceLogsByDoctor: serviceStatus（null 不限）, date（申请日 yyyy-MM-dd，null 不限）,
     * keyWords（姓名、账号或告警内容含有，空不限）, 分页 -> list（新的在前）
     */
    private JsonObject pgjyList(State.Doctor d, JsonObject body) {
        Integer status = intOrNull(body, "serviceStatus");
        String date = PlatformServer.str(body, "date");
        String key = PlatformServer.str(body, "keyWords");
        List<Pgjy> found = new ArrayList<Pgjy>();
        for (Pgjy p : data.pgjy) {
            Alarm a = alarm(p.alarmId);
            if (!ofTeam(d, a.userAccount) || (status != null && p.serviceStatus != status)
                    || (!blank(date) && !p.applyTime.startsWith(date))) {
                continue;
            }
            if (!blank(key) && !contains(patient(a.userAccount).userName, key.trim())
                    && !contains(a.userAccount, key.trim()) && !contains(a.messageContent, key.trim())) {
                continue;
            }
            found.add(p);
        }
        newestFirst(found, p -> p.applyTime);
        JsonObject r = PlatformServer.ok();
        JsonArray list = new JsonArray();
        for (Pgjy p : page(found, body, r)) {
            Alarm a = alarm(p.alarmId);
            Patient patient = patient(a.userAccount);
            JsonObject row = new JsonObject();
            row.addProperty("serviceLogId", p.serviceLogId);
            row.addProperty("userAccount", a.userAccount);
            PlatformServer.put(row, "userName", patient.userName);
            PlatformServer.put(row, "userHeadImage", patient.userHeadImage);
            row.addProperty("serviceStatus", p.serviceStatus);
            PlatformServer.put(row, "serviceProviderAccount", p.serviceProviderAccount);
            PlatformServer.put(row, "serviceProviderName", p.serviceProviderName);
            row.addProperty("evaluateStatus", 0);
            row.addProperty("applyTime", p.applyTime);
            PlatformServer.put(row, "alarmInfoText", a.messageContent);
            list.add(row);
        }
        r.add("list", list);
        return r;
    }

    /** GetPgjyServiceLogInfoByDoctor: serviceLogId -> obj */
    private JsonObject pgjyInfo(State.Doctor d, JsonObject body) {
        Pgjy p = pgjy(d, PlatformServer.str(body, "serviceLogId"));
        if (p == null) {
            return PlatformServer.fail("1", "服务单不存在");
        }
        Alarm a = alarm(p.alarmId);
        Patient patient = patient(a.userAccount);
        JsonObject obj = new JsonObject();
        obj.addProperty("serviceLogId", p.serviceLogId);
        obj.addProperty("userAccount", a.userAccount);
        PlatformServer.put(obj, "userName", patient.userName);
        PlatformServer.put(obj, "userMobile", patient.mobile);
        obj.addProperty("serviceStatus", p.serviceStatus);
        obj.addProperty("evaluateStatus", 0);
        obj.addProperty("applyTime", p.applyTime);
        PlatformServer.put(obj, "alarmInfoText", a.messageContent);
        PlatformServer.put(obj, "pgjy", p.pgjy);
        PlatformServer.put(obj, "zztjMessageType", a.zztjMessageType);
        JsonObject r = PlatformServer.ok();
        r.add("obj", obj);
        return r;
    }

    /** GetDoctorDealAlarmData: serviceLogId, pgjy -> resultCode 0（评估完成，建议记到告警上）或 1（已被处理） */
    private JsonObject finishPgjy(State.Doctor d, JsonObject body) {
        Pgjy p = pgjy(d, PlatformServer.str(body, "serviceLogId"));
        String advice = PlatformServer.str(body, "pgjy");
        if (p == null) {
            return PlatformServer.fail("1", "服务单不存在");
        }
        if (blank(advice)) {
            return PlatformServer.fail("1", "建议内容不能为空");
        }
        JsonObject r = PlatformServer.ok();
        if (p.serviceStatus != NEW) {
            r.addProperty("resultCode", 1);
            return r;
        }
        p.serviceStatus = DONE;
        p.pgjy = advice;
        p.serviceProviderAccount = d.userAccount;
        p.serviceProviderName = d.userName;
        alarm(p.alarmId).alarmValue = advice;
        r.addProperty("resultCode", 0);
        return r;
    }

    // ---------------------------------------------------------------- remote diagnosis (yczd)

    private JsonObject yczdRow(Yczd y) {
        Patient patient = patient(y.userAccount);
        JsonObject row = new JsonObject();
        row.addProperty("serviceLogId", y.serviceLogId);
        row.addProperty("userAccount", y.userAccount);
        PlatformServer.put(row, "userName", patient.userName);
        PlatformServer.put(row, "userHeadImage", patient.userHeadImage);
        row.addProperty("serviceStatus", y.serviceStatus);
        PlatformServer.put(row, "serviceProviderAccount", y.serviceProviderAccount);
        PlatformServer.put(row, "serviceProviderName", y.serviceProviderName);
        row.addProperty("evaluateStatus", 0);
        row.addProperty("applyTime", y.applyTime);
        PlatformServer.put(row, "problem", y.problem);
        return row;
    }

    /** SearchYczdNewServiceByDoctor: -> list：团队病人待接诊的申请（新的在前），不分页 */
    private JsonObject yczdNewList(State.Doctor d, JsonObject body) {
        List<Yczd> found = new ArrayList<Yczd>();
        for (Yczd y : data.yczd) {
            if (y.serviceStatus == NEW && ofTeam(d, y.userAccount)) {
                found.add(y);
            }
        }
        newestFirst(found, y -> y.applyTime);
        JsonArray list = new JsonArray();
        for (Yczd y : found) {
            list.add(yczdRow(y));
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /**
     * SearchYczdHistoryServiceLogsByDoctor: serviceStatus（null 不限）, date（申请日，null 不限）,
     * keyWords（姓名、账号或病情含有）, 分页 -> list：本医生处理过的申请（新的在前）
     */
    private JsonObject yczdHistoryList(State.Doctor d, JsonObject body) {
        Integer status = intOrNull(body, "serviceStatus");
        String date = PlatformServer.str(body, "date");
        String key = PlatformServer.str(body, "keyWords");
        List<Yczd> found = new ArrayList<Yczd>();
        for (Yczd y : data.yczd) {
            if (y.serviceStatus == NEW || !d.userAccount.equals(y.serviceProviderAccount)
                    || (status != null && y.serviceStatus != status)
                    || (!blank(date) && !y.applyTime.startsWith(date))) {
                continue;
            }
            if (!blank(key) && !contains(patient(y.userAccount).userName, key.trim())
                    && !contains(y.userAccount, key.trim()) && !contains(y.problem, key.trim())) {
                continue;
            }
            found.add(y);
        }
        newestFirst(found, y -> y.applyTime);
        JsonObject r = PlatformServer.ok();
        JsonArray list = new JsonArray();
        for (Yczd y : page(found, body, r)) {
            list.add(yczdRow(y));
        }
        r.add("list", list);
        return r;
    }

    /** GetYczdServiceLogInfo: serviceLogId -> obj {applyTime, zdjy, serviceStatus, contents[{type, content}]} */
    private JsonObject yczdInfo(State.Doctor d, JsonObject body) {
        Yczd y = yczd(d, PlatformServer.str(body, "serviceLogId"));
        if (y == null) {
            return PlatformServer.fail("1", "服务单不存在");
        }
        JsonArray contents = new JsonArray();
        for (String text : y.texts) {
            JsonObject c = new JsonObject();
            c.addProperty("type", 1);
            c.addProperty("content", text);
            contents.add(c);
        }
        for (String[] f : y.files) {
            JsonObject c = new JsonObject();
            c.addProperty("type", 2);
            c.addProperty("content", fileUrl(f[0]) + ";" + fileUrl(f[1]));
            contents.add(c);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("serviceLogId", y.serviceLogId);
        obj.addProperty("applyTime", y.applyTime);
        PlatformServer.put(obj, "zdjy", y.zdjy);
        obj.addProperty("serviceStatus", y.serviceStatus);
        obj.addProperty("evaluateStatus", 0);
        obj.add("contents", contents);
        JsonObject r = PlatformServer.ok();
        r.add("obj", obj);
        return r;
    }

    /** FinishYczdServiceLogByDoctor: serviceLogId, zdjy -> resultCode 0（本医生接下并完成）或 1（已被处理） */
    private JsonObject finishYczd(State.Doctor d, JsonObject body) {
        Yczd y = yczd(d, PlatformServer.str(body, "serviceLogId"));
        String zdjy = PlatformServer.str(body, "zdjy");
        if (y == null) {
            return PlatformServer.fail("1", "服务单不存在");
        }
        if (blank(zdjy)) {
            return PlatformServer.fail("1", "请输入建议内容");
        }
        JsonObject r = PlatformServer.ok();
        if (y.serviceStatus != NEW) {
            r.addProperty("resultCode", 1);
            return r;
        }
        y.serviceStatus = DONE;
        y.zdjy = zdjy;
        y.serviceProviderAccount = d.userAccount;
        y.serviceProviderName = d.userName;
        r.addProperty("resultCode", 0);
        return r;
    }
}
