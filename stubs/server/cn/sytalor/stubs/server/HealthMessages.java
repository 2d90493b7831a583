/*
 * Part of the server replacement (PlatformServer): the patients' health data: self-test
 * measurements of every kind, alarms, case records with their pictures and the basic health
 * archive. Registers its handlers in the server's message map.
 *
 * Seeded from stubs/server/seed-health.json: the patients and their archives, one rule per
 * patient and kind of measurement (every n-th day over so many days counting back from
 * yesterday, at fixed times, values taken in turn from a short list) and the case records (dated
 * so many days ago). The measurements are generated from the rules when the server starts; an
 * alarm is made for every measurement the rule marks as out of range. The files that the players
 * download are made at start too and published on the file server: the ECG recordings (device
 * records, com.creative.filemanage.ECGFile, turned into the app's MyECGFile and serialized as the
 * app reads them), a short fetal-heart WAV with its .bpm per recording, and the case records'
 * pictures (PNG with a thumbnail).
 */
package cn.sytalor.stubs.server;

import com.creative.filemanage.ECGFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.sytalor.smartmedical.util.ecg.MyECGFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class HealthMessages {

    static final String SEED = "stubs/server/seed-health.json";
    /** 文件服务器上文件的路径（同 PlatformServer） */
    private static final String FILES_PATH = "/fms/files/";

    /** 心电文件的采样率（每秒点数），与 App 播放速度（每点 5 ms）一致 */
    private static final int ECG_RATE = 200;
    /** 每个心电文件的时长（秒） */
    private static final int ECG_SECONDS = 10;
    /** 胎音 WAV 的采样率与时长 */
    private static final int WAV_RATE = 8000;
    private static final int WAV_SECONDS = 3;

    /** seed-health.json 的内容 */
    static class Data {
        List<Patient> patients = new ArrayList<Patient>();
        /** 体检类型（zztjMessageType）-> 名称、告警文字模板、医生建议 */
        Map<String, Kind> kinds = new LinkedHashMap<String, Kind>();
        List<Rule> measurements = new ArrayList<Rule>();
        List<Record> records = new ArrayList<Record>();
    }

    static class Patient {
        String account;
        String name;
        /** 1 男 2 女 */
        String sex;
        String sfzh;
        /** "1" 身份证已验证 */
        String validateSfzh;
        /** 健康档案（UserDetailInfo 的字段） */
        JsonObject archive;
    }

    static class Kind {
        String name;
        /** 告警内容，{sp} {dp} {hr} 换成测量值 */
        String alarmText;
        String advice;
    }

    /** 一个患者一种测量：从昨天往前 days 天中每 every 天一次，每次在 slots 的各时刻各测一次 */
    static class Rule {
        String account;
        String type;
        int days;
        int every;
        /** 胎音：今天的孕天数 */
        int pregnantDays;
        List<Slot> slots = new ArrayList<Slot>();
        /** 依次取用的测量值 */
        List<Value> values = new ArrayList<Value>();
    }

    static class Slot {
        String time;
        /** 血糖的时段 kf/zch/wcq/wch/wacq/wach/sq */
        String code;
    }

    static class Value {
        String sp;
        String dp;
        String hr;
        String httpUrl;
        /** 心电：文件数和分析结果（MyECGFile.analysisResults 的编号） */
        int files;
        int analysis;
        /** 超出正常范围：zzType "1"，并产生一条告警 */
        boolean alarm;
    }

    /** 一份病历 */
    static class Record {
        String account;
        String id;
        /** 1 门诊病历、2 检查报告（本人上传，带图片），3 住院病历（医院，带医嘱） */
        String type;
        int daysAgo;
        /** HH:mm，"00:00" 为没有时间 */
        String time;
        String typeName;
        String hospitalName;
        String diagName;
        List<JsonObject> yzlist;
        /** 图片的标题，每个一张图片 */
        List<String> attachments;
        /** 图片在文件服务器上的路径：原图、缩略图 */
        transient List<String[]> attachPaths = new ArrayList<String[]>();
    }

    /** 生成的一条测量（ZztjEntity） */
    static class Measurement {
        String id;
        Patient patient;
        String type;
        String atTime;
        String sp;
        String dp;
        String hr;
        String code;
        String zzType;
        /** 文件服务器上的路径，回复时加上地址；尿液为检测值 */
        List<String> files = new ArrayList<String>();
        String httpUrl;
    }

    /** 生成的一条告警（ZztjAlarmInfo） */
    static class Alarm {
        String id;
        Measurement measurement;
        String status;
        String title;
        String content;
        String advice;
    }

    private final PlatformServer server;
    private final Data data;
    private final List<Measurement> measurements = new ArrayList<Measurement>();
    private final Map<String, Measurement> measurementById = new HashMap<String, Measurement>();
    private final List<Alarm> alarms = new ArrayList<Alarm>();
    private final Map<String, Alarm> alarmById = new HashMap<String, Alarm>();
    /** 生成数据的日子：测量与病历的日期从这天往前数 */
    private LocalDate today;

    private HealthMessages(PlatformServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    static void register(PlatformServer server) {
        Data data = PlatformServer.readSeed(SEED, Data.class);
        final HealthMessages h = new HealthMessages(server, data);
        try {
            h.generate(LocalDate.now());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, PlatformServer.Message> m = server.messages;
        m.put("/chims/servlet/doctorSearchDataList", h::searchData);
        m.put("/chims/servlet/doctorSearchFriendDataList", h::searchFriendData);
        m.put("/chims/servlet/doctorSearchAlarmDataList", h::searchAlarms);
        m.put("/chims/servlet/doctorSearchFriendAlarmDataList", h::searchFriendAlarms);
        m.put("/hrs/servlet/findUserBlListByDefault", h::findRecords);
        m.put("/hrs/servlet/findUserBlListByIds", h::findRecordsByIds);
        m.put("/hrs/servlet/getUserBlInfo", h::getRecord);
        m.put("/chims/servlet/viewPatientCaseJKDA", h::viewArchive);
    }

    // ---------------------------------------------------------------- generated data

    private void generate(LocalDate today) throws IOException {
        this.today = today;
        for (Rule rule : data.measurements) {
            Patient p = patient(rule.account);
            Kind kind = data.kinds.get(rule.type);
            // 从最早的一天到昨天，按时间先后
            for (int d = rule.days; d >= 1; d--) {
                if (d % rule.every != 0) {
                    continue;
                }
                String date = today.minusDays(d).toString();
                for (int s = 0; s < rule.slots.size(); s++) {
                    Slot slot = rule.slots.get(s);
                    // 取哪个值只由日子和时刻决定，同一天的数据每次启动都一样
                    Value v = rule.values.get((d * rule.slots.size() + s) % rule.values.size());
                    Measurement m = new Measurement();
                    m.id = "zz" + rule.type + "-" + rule.account + "-" + d + "-" + s;
                    m.patient = p;
                    m.type = rule.type;
                    m.atTime = date + " " + slot.time;
                    m.code = slot.code;
                    m.sp = v.sp;
                    m.dp = v.dp;
                    m.hr = v.hr;
                    m.httpUrl = v.httpUrl;
                    m.zzType = v.alarm ? "1" : "0";
                    if ("9".equals(rule.type)) {
                        // 胎音：dp 孕周，sp 天
                        int days = rule.pregnantDays - d;
                        m.dp = String.valueOf(days / 7);
                        m.sp = String.valueOf(days % 7);
                        String name = "fetus-" + m.id;
                        m.files.add(publish(name + ".wav", fetalWav(Integer.parseInt(v.hr))));
                        m.files.add(publish(name + ".bpm", bpm(Integer.parseInt(v.hr))));
                    } else if ("10".equals(rule.type)) {
                        for (int f = 0; f < v.files; f++) {
                            String time = date + " " + addSeconds(slot.time, f * ECG_SECONDS);
                            m.files.add(publish("ecg-" + m.id + "-" + f + ".ecg",
                                    ecgFile(Integer.parseInt(v.hr), v.analysis, f, time)));
                        }
                    }
                    measurements.add(m);
                    measurementById.put(m.id, m);
                    if (v.alarm) {
                        Alarm a = new Alarm();
                        a.id = "gj-" + m.id;
                        a.measurement = m;
                        // 一周前的告警算已读
                        a.status = d > 7 ? "1" : "0";
                        a.title = kind.name + "异常";
                        a.content = kind.alarmText.replace("{sp}", String.valueOf(m.sp))
                                .replace("{dp}", String.valueOf(m.dp)).replace("{hr}", String.valueOf(m.hr));
                        a.advice = kind.advice;
                        alarms.add(a);
                        alarmById.put(a.id, a);
                    }
                }
            }
        }
        Collections.sort(measurements, new Comparator<Measurement>() {
            @Override
            public int compare(Measurement a, Measurement b) {
                return a.atTime.compareTo(b.atTime);
            }
        });
        // 告警列表最新的在前
        Collections.sort(alarms, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                return b.measurement.atTime.compareTo(a.measurement.atTime);
            }
        });
        for (Record r : data.records) {
            r.attachPaths = new ArrayList<String[]>();
            if (r.attachments == null) {
                continue;
            }
            for (int i = 0; i < r.attachments.size(); i++) {
                String name = "bl-" + r.id + "-" + i;
                byte[][] images = picture(r, i);
                r.attachPaths.add(new String[] {publish(name + ".png", images[0]),
                        publish(name + "_t.png", images[1])});
            }
        }
        Collections.sort(data.records, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return a.daysAgo - b.daysAgo;
            }
        });
    }

    /** 把生成的文件放到文件服务器上，返回它的路径 */
    private String publish(String name, byte[] content) throws IOException {
        server.store(name, content);
        return FILES_PATH + name;
    }

    private static String addSeconds(String time, int seconds) {
        int t = Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(3, 5)) * 60
                + Integer.parseInt(time.substring(6, 8)) + seconds;
        return String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
    }

    /**
     * 一段心电记录：基线 2048，按心率每拍一个 P 波、QRS 波群和 T 波。设备记录 ECGFile 经
     * MyECGFile(ECGFile) 转换后按 App 读取的方式序列化。
     */
    private static byte[] ecgFile(int hr, int analysis, int index, String time) throws IOException {
        ECGFile device = new ECGFile();
        device.ecgData = new ArrayList<Integer>();
        int beat = ECG_RATE * 60 / hr;
        for (int i = 0; i < ECG_RATE * ECG_SECONDS; i++) {
            double t = (double) (i % beat) / ECG_RATE;
            double v = 60 * bump(t, 0.10, 0.025) - 60 * bump(t, 0.18, 0.008) + 520 * bump(t, 0.20, 0.010)
                    - 110 * bump(t, 0.22, 0.008) + 130 * bump(t, 0.42, 0.045);
            device.ecgData.add(2048 + (int) Math.round(v));
        }
        device.nAnalysis = analysis;
        device.nAverageHR = hr;
        device.nGain = 2;
        device.nIndex = index;
        device.nMeasureMode = 1;
        device.nSmoothingMode = 0x80;
        device.time = time;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new MyECGFile(device));
        out.close();
        return bytes.toByteArray();
    }

    private static double bump(double t, double center, double width) {
        double x = (t - center) / width;
        return Math.exp(-x * x);
    }

    /** 单声道 8 位 PCM WAV：按胎心率的心跳声（低频的“咚”声） */
    private static byte[] fetalWav(int bpm) {
        int n = WAV_RATE * WAV_SECONDS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, WAV_RATE);
        writeInt(out, WAV_RATE);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, n);
        double beat = 60.0 / bpm;
        for (int i = 0; i < n; i++) {
            double t = (double) i / WAV_RATE;
            double inBeat = t % beat;
            double v = Math.exp(-inBeat * 40) * Math.sin(2 * Math.PI * 90 * inBeat);
            out.write(128 + (int) Math.round(100 * v));
        }
        return out.toByteArray();
    }

    /** 胎心率记录：每半秒一个值，一行一个 */
    private static byte[] bpm(int bpm) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WAV_SECONDS * 2; i++) {
            sb.append(bpm + (i % 3) - 1).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /** 病历的一张图片（一页报告的样子）和它的缩略图，PNG */
    private static byte[][] picture(Record r, int index) throws IOException {
        BufferedImage img = new BufferedImage(400, 560, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 560);
        g.setColor(new Color(0x2a, 0x6f, 0xb5));
        g.fillRect(0, 0, 400, 60);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(r.id + " #" + (index + 1), 20, 40);
        g.setColor(Color.GRAY);
        for (int y = 100; y < 520; y += 30) {
            g.fillRect(30, y, 120 + (y * 7 + index * 50) % 220, 10);
        }
        g.dispose();
        BufferedImage thumb = new BufferedImage(100, 140, BufferedImage.TYPE_INT_RGB);
        Graphics2D t = thumb.createGraphics();
        t.drawImage(img, 0, 0, 100, 140, null);
        t.dispose();
        return new byte[][] {png(img), png(thumb)};
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- messages

    /**
     * GetHealthZztjMessage: body userId（患者账号）, zztjMessageType, beginTime, endTime, pageNum,
     * pageSize -> userName, normalCount, alarmCount（整个时间段）, list（按时间先后的一页）
     */
    private JsonObject searchData(State.Doctor d, JsonObject body) {
        Patient p = patient(PlatformServer.str(body, "userId"));
        if (p == null) {
            return PlatformServer.fail("001", "没有这个用户：" + PlatformServer.str(body, "userId"));
        }
        String type = PlatformServer.str(body, "zztjMessageType");
        String begin = PlatformServer.str(body, "beginTime");
        String end = PlatformServer.str(body, "endTime");
        List<JsonObject> all = new ArrayList<JsonObject>();
        int alarm = 0;
        for (Measurement m : measurements) {
            if (m.patient == p && m.type.equals(type) && inPeriod(m.atTime, begin, end)) {
                all.add(entity(m));
                if ("1".equals(m.zzType)) {
                    alarm++;
                }
            }
        }
        JsonObject r = page(all, body);
        PlatformServer.put(r, "userName", p.name);
        r.addProperty("normalCount", all.size() - alarm);
        r.addProperty("alarmCount", alarm);
        return r;
    }

    /** GetHealthFriendZztjMessage: body list [{id}] -> list（这些编号的测量） */
    private JsonObject searchFriendData(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        for (String id : ids(body)) {
            Measurement m = measurementById.get(id);
            if (m != null) {
                list.add(entity(m));
            }
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /** GetHealthAlarmMessage: body userId, beginTime, endTime, pageNum, pageSize -> list（最新的在前） */
    private JsonObject searchAlarms(State.Doctor d, JsonObject body) {
        Patient p = patient(PlatformServer.str(body, "userId"));
        if (p == null) {
            return PlatformServer.fail("001", "没有这个用户：" + PlatformServer.str(body, "userId"));
        }
        String begin = PlatformServer.str(body, "beginTime");
        String end = PlatformServer.str(body, "endTime");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Alarm a : alarms) {
            if (a.measurement.patient == p && inPeriod(a.measurement.atTime, begin, end)) {
                all.add(alarm(a));
            }
        }
        return page(all, body);
    }

    /** GetHealthFriendAlarmMessage: body list [{id}] -> list */
    private JsonObject searchFriendAlarms(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        for (String id : ids(body)) {
            Alarm a = alarmById.get(id);
            if (a != null) {
                list.add(alarm(a));
            }
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /** GetHealthRecordsMessage: body userAccount, pageNum, pageSize -> defaultUserName, validateSfzh, list（最新的在前） */
    private JsonObject findRecords(State.Doctor d, JsonObject body) {
        Patient p = patient(PlatformServer.str(body, "userAccount"));
        if (p == null) {
            return PlatformServer.fail("001", "没有这个用户：" + PlatformServer.str(body, "userAccount"));
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (Record rec : data.records) {
            if (rec.account.equals(p.account)) {
                all.add(recordRow(rec));
            }
        }
        JsonObject r = page(all, body);
        PlatformServer.put(r, "defaultUserName", p.name);
        PlatformServer.put(r, "validateSfzh", p.validateSfzh);
        return r;
    }

    /** GetHealthFriendRecordsMessage: body ids（以 ";" 分隔）-> list */
    private JsonObject findRecordsByIds(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        String ids = PlatformServer.str(body, "ids");
        if (ids != null) {
            for (String id : ids.split(";")) {
                Record rec = record(id);
                if (rec != null) {
                    list.add(recordRow(rec));
                }
            }
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /**
     * GetUserBlInfo: body blId, type -> obj。住院病历（"3"）带医嘱 yzlist，其他带图片 attachList
     * （thumPath 缩略图、attchPath 原图）。
     */
    private JsonObject getRecord(State.Doctor d, JsonObject body) {
        Record rec = record(PlatformServer.str(body, "blId"));
        if (rec == null || !rec.type.equals(PlatformServer.str(body, "type"))) {
            return PlatformServer.fail("001", "没有这份病历：" + PlatformServer.str(body, "blId"));
        }
        JsonObject obj = new JsonObject();
        PlatformServer.put(obj, "id", rec.id);
        PlatformServer.put(obj, "type", rec.type);
        PlatformServer.put(obj, "hospitalName", rec.hospitalName);
        PlatformServer.put(obj, "operDate", operDate(rec));
        PlatformServer.put(obj, "typeName", rec.typeName);
        PlatformServer.put(obj, "diagName", rec.diagName);
        if ("3".equals(rec.type)) {
            JsonArray yz = new JsonArray();
            if (rec.yzlist != null) {
                for (JsonObject item : rec.yzlist) {
                    yz.add(item);
                }
            }
            obj.add("yzlist", yz);
        } else {
            JsonArray attach = new JsonArray();
            for (String[] paths : rec.attachPaths) {
                JsonObject a = new JsonObject();
                a.addProperty("attchPath", url(paths[0]));
                a.addProperty("thumPath", url(paths[1]));
                attach.add(a);
            }
            obj.add("attachList", attach);
        }
        JsonObject r = PlatformServer.ok();
        r.add("obj", obj);
        return r;
    }

    /** BaseInfoMessage: body sfzh -> 健康档案的各字段（在回复的顶层） */
    private JsonObject viewArchive(State.Doctor d, JsonObject body) {
        String sfzh = PlatformServer.str(body, "sfzh");
        for (Patient p : data.patients) {
            if (p.sfzh.equalsIgnoreCase(String.valueOf(sfzh))) {
                JsonObject r = PlatformServer.ok();
                for (Map.Entry<String, JsonElement> e : p.archive.entrySet()) {
                    r.add(e.getKey(), e.getValue());
                }
                return r;
            }
        }
        return PlatformServer.fail("001", "没有该身份证号的健康档案");
    }

    // ---------------------------------------------------------------- helpers

    private Patient patient(String account) {
        for (Patient p : data.patients) {
            if (p.account.equals(account)) {
                return p;
            }
        }
        return null;
    }

    private Record record(String id) {
        for (Record r : data.records) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** 时间都是 yyyy-MM-dd HH:mm:ss，按文字比较即按时间比较 */
    private static boolean inPeriod(String atTime, String begin, String end) {
        return (begin == null || atTime.compareTo(begin) >= 0) && (end == null || atTime.compareTo(end) <= 0);
    }

    /** body.list 里的 id */
    private static List<String> ids(JsonObject body) {
        List<String> ids = new ArrayList<String>();
        if (body.has("list") && body.get("list").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("list")) {
                if (e.isJsonObject()) {
                    String id = PlatformServer.str(e.getAsJsonObject(), "id");
                    if (id != null) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    /** body 中 pageNum/pageSize 指定的一页，带 pageNum、pageCount、totalCount；pageSize 为 0 时全部 */
    private static JsonObject page(List<JsonObject> all, JsonObject body) {
        long size = body.has("pageSize") ? body.get("pageSize").getAsLong() : 0;
        long num = body.has("pageNum") ? body.get("pageNum").getAsLong() : 1;
        if (size <= 0) {
            size = Math.max(1, all.size());
        }
        if (num < 1) {
            num = 1;
        }
        long pageCount = (all.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (long i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            list.add(all.get((int) i));
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("pageNum", num);
        r.addProperty("pageCount", pageCount);
        r.addProperty("totalCount", all.size());
        r.add("list", list);
        return r;
    }

    private String url(String path) {
        return "http://" + PlatformServer.HOST + ":" + server.getPort() + path;
    }

    private JsonObject entity(Measurement m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("userName", m.patient.name);
        o.addProperty("sfzh", m.patient.sfzh);
        o.addProperty("sex", m.patient.sex);
        o.addProperty("zztjMessageType", m.type);
        o.addProperty("atTime", m.atTime);
        o.addProperty("zzType", m.zzType);
        if (m.sp != null) {
            o.addProperty("sp", m.sp);
        }
        if (m.dp != null) {
            o.addProperty("dp", m.dp);
        }
        if (m.hr != null) {
            o.addProperty("hr", m.hr);
        }
        if (m.code != null) {
            o.addProperty("code", m.code);
        }
        if ("9".equals(m.type)) {
            // 胎音："wav地址;bpm地址"
            o.addProperty("httpUrl", url(m.files.get(0)) + ";" + url(m.files.get(1)));
        } else if ("10".equals(m.type)) {
            // 心电：各文件地址以 "," 分隔
            StringBuilder sb = new StringBuilder();
            for (String f : m.files) {
                sb.append(sb.length() > 0 ? "," : "").append(url(f));
            }
            o.addProperty("httpUrl", sb.toString());
        } else if (m.httpUrl != null) {
            o.addProperty("httpUrl", m.httpUrl);
        }
        return o;
    }

    private static JsonObject alarm(Alarm a) {
        Measurement m = a.measurement;
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("normalId", m.id);
        o.addProperty("userId", m.patient.account);
        o.addProperty("userName", m.patient.name);
        o.addProperty("sfzh", m.patient.sfzh);
        o.addProperty("atTime", m.atTime);
        o.addProperty("status", a.status);
        o.addProperty("spliValue", m.sp);
        o.addProperty("messageTitle", a.title);
        o.addProperty("messageContent", a.content);
        o.addProperty("alarmValue", a.advice);
        return o;
    }

    private JsonObject recordRow(Record rec) {
        JsonObject o = new JsonObject();
        o.addProperty("id", rec.id);
        o.addProperty("type", rec.type);
        o.addProperty("typeName", rec.typeName);
        o.addProperty("hospitalName", rec.hospitalName);
        o.addProperty("operDate", operDate(rec));
        o.addProperty("diagName", rec.diagName);
        o.addProperty("idenno", patient(rec.account).sfzh);
        return o;
    }

    /** yyyy-MM-dd HH:mm；没有时间的为 "00:00" */
    private String operDate(Record rec) {
        return today.minusDays(rec.daysAgo) + " " + rec.time;
    }
}
