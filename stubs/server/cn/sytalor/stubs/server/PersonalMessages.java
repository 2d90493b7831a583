/*
 * Part of the server replacement (PlatformServer): the personal centre's messages: user and doctor details, the doctor's diseases, bank cards, incomes, schedule, feedback, mobile and password changes.
 * Registers its handlers in the server's message map. Its own data (card types, bank cards, income
 * records, service logs, week schedule, feedback, the doctors' diseases) is seeded from stubs/server/seed-personal.json
 * and changed as the requests come; the doctors themselves live in the server's State.
 */
package cn.sytalor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class PersonalMessages {

    static final String SEED = "stubs/server/seed-personal.json";

    /** 服务统计的四种服务：评估建议、咨询、远程诊断、免费提问 */
    private static final String[] SERVICE_CODES = {"pgjy", "zx", "yczd", "mftw"};

    /** seed-personal.json 的内容，也是运行中的数据 */
    static class Data {
        List<CardType> cardTypes = new ArrayList<CardType>();
        List<BankCard> bankCards = new ArrayList<BankCard>();
        int nextCardId = 1;
        List<Income> incomes = new ArrayList<Income>();
        List<ServiceLog> serviceLogs = new ArrayList<ServiceLog>();
        List<Duty> schedule = new ArrayList<Duty>();
        List<Feedback> feedback = new ArrayList<Feedback>();
        /** 医生（userAccount）擅长的疾病 */
        Map<String, List<Disease>> doctorStrongIllness = new LinkedHashMap<String, List<Disease>>();
    }

    static class Disease {
        String code;
        String name;
    }

    static class CardType {
        String value;
        String name;
    }

    static class BankCard {
        /** 医生的 userAccount */
        String owner;
        String id;
        String cardType;
        String cardNo;
        String name;
        String sfzh;
        String mobile;
    }

    /** 一条收入（医生完成的一个订单） */
    static class Income {
        String owner;
        String orderNo;
        /** yyyy-MM-dd HH:mm:ss */
        String orderTime;
        String price;
        String serviceName;
    }

    /** 医生做过的一次服务 */
    static class ServiceLog {
        String doctorAccount;
        String serviceCode;
        /** yyyy-MM-dd */
        String date;
    }

    /**
     * 每周排班：weekday 1-7 为周一到周日，period 为 am/pm/night。团队的值班表（ConsultMessages）
     * 也在这张表里：type 为服务编码（zx/yczd/mftw/pgjy，个人的门诊等为 null）；date（yyyy-MM-dd）
     * 不为 null 时只在那一天，否则每周一次，skip 中的日期除外（那天的时段另排了）。
     */
    static class Duty {
        String account;
        int weekday;
        String period;
        String typeText;
        String type;
        String date;
        List<String> skip;

        /** 是否排在 date 这一天（weekday 为这天的星期） */
        boolean on(String date, int weekday) {
            if (this.date != null) {
                return this.date.equals(date);
            }
            return this.weekday == weekday && (skip == null || !skip.contains(date));
        }
    }

    static class Feedback {
        String account;
        String userId;
        String sex;
        String age;
        String msg;
    }

    /** 各服务器实例的数据，供同一张排班表、服务记录的其他部分（ConsultMessages）使用 */
    private static final Map<PlatformServer, Data> DATA = Collections.synchronizedMap(new WeakHashMap<PlatformServer, Data>());

    static Data data(PlatformServer server) {
        return DATA.get(server);
    }

    private final PlatformServer server;
    private final Data data;
    /** 验证码已核对的手机号（更换手机号要先核对验证码） */
    private final Set<String> verifiedMobiles = new HashSet<String>();
    private final Gson gson = new Gson();

    private PersonalMessages(PlatformServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    static void register(PlatformServer server) {
        Data data = PlatformServer.readSeed(SEED, Data.class);
        final PersonalMessages p = new PersonalMessages(server, data);
        DATA.put(server, data);
        Map<String, PlatformServer.Message> m = server.messages;
        m.put("/uums/servlet/updateUserInfoServlet", p::updateUserInfo);
        m.put("/hrs/servlet/saveDoctorInfo", p::saveDoctorInfo);
        m.put("/hrs/servlet/getIllnessForDoc", p::getIllnessForDoc);
        m.put("/hrs/servlet/getBankCardList", p::getBankCardList);
        m.put("/hrs/servlet/getBankCardType", p::getBankCardType);
        m.put("/hrs/servlet/saveBankCard", p::saveBankCard);
        m.put("/hrs/servlet/deleteBankCard", p::deleteBankCard);
        m.put("/hrs/servlet/getDoctorAllOrder", p::getDoctorAllOrder);
        m.put("/hrs/servlet/getDoctorServiceNumCount", p::getDoctorServiceNumCount);
        m.put("/hrs/servlet/findRegInfoList", p::findRegInfoList);
        m.put("/chims/servlet/addUserAdivceRsponseServlet", p::addUserAdvice);
        m.put("/uums/servlet/changeUserPhoneServlet", p::changeUserPhone);
        m.put("/uums/servlet/updateUserPasswordServlet", p::updateUserPassword);
        // 核对验证码照旧由服务器做，这里只记下核对成功的号码
        final PlatformServer.Message check = m.get("/uums/servlet/checkRandomCodeServlet");
        if (check != null) {
            m.put("/uums/servlet/checkRandomCodeServlet", (doctor, body) -> {
                JsonObject r = check.answer(doctor, body);
                if ("1".equals(PlatformServer.str(r, "code"))) {
                    p.verifiedMobiles.add(PlatformServer.str(body, "phone"));
                }
                return r;
            });
        }
    }

    // ---------------------------------------------------------------- user and doctor details

    /** UpdateUserInfo: body obj{birthday, sex, userName, nickName, imagePath, email, sfzh}；带来的字段存到医生上 */
    private JsonObject updateUserInfo(State.Doctor d, JsonObject body) {
        JsonObject obj = body.has("obj") && body.get("obj").isJsonObject() ? body.getAsJsonObject("obj") : body;
        String v;
        if ((v = PlatformServer.str(obj, "birthday")) != null) {
            d.birthday = v;
        }
        if ((v = PlatformServer.str(obj, "sex")) != null) {
            d.sex = v;
        }
        if ((v = PlatformServer.str(obj, "userName")) != null) {
            d.userName = v;
        }
        if ((v = PlatformServer.str(obj, "nickName")) != null) {
            d.nickName = v;
        }
        if ((v = PlatformServer.str(obj, "imagePath")) != null) {
            d.imagePath = v;
        }
        if ((v = PlatformServer.str(obj, "sfzh")) != null && !v.isEmpty()) {
            d.sfzh = v;
        }
        return PlatformServer.ok();
    }

    /** UpdateUserAttatchInfo: body description, expertArea, hospitalName, title, titleText；null 的字段不变 */
    private JsonObject saveDoctorInfo(State.Doctor d, JsonObject body) {
        String v;
        if ((v = PlatformServer.str(body, "description")) != null) {
            d.description = v;
        }
        if ((v = PlatformServer.str(body, "expertArea")) != null) {
            d.expertArea = v;
        }
        if ((v = PlatformServer.str(body, "hospitalName")) != null) {
            d.hospitalName = v;
        }
        if ((v = PlatformServer.str(body, "title")) != null) {
            d.title = v;
        }
        if ((v = PlatformServer.str(body, "titleText")) != null) {
            d.titleText = v;
        }
        return PlatformServer.ok();
    }

    /** GetIllnessForDoc -> doctorStrongIllness：本人擅长的疾病 [{code, name}] */
    private JsonObject getIllnessForDoc(State.Doctor d, JsonObject body) {
        List<Disease> list = data.doctorStrongIllness.get(d.userAccount);
        JsonObject r = PlatformServer.ok();
        r.add("doctorStrongIllness", gson.toJsonTree(list == null ? new ArrayList<Disease>() : list));
        return r;
    }

    // ---------------------------------------------------------------- bank cards

    /** GetBankCardMessage -> cardNum, list（本人的银行卡） */
    private JsonObject getBankCardList(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        for (BankCard c : data.bankCards) {
            if (c.owner.equals(d.userAccount)) {
                list.add(cardJson(c));
            }
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("cardNum", list.size());
        r.add("list", list);
        return r;
    }

    private JsonObject cardJson(BankCard c) {
        JsonObject o = new JsonObject();
        PlatformServer.put(o, "id", c.id);
        PlatformServer.put(o, "cardType", c.cardType);
        CardType type = cardType(c.cardType);
        PlatformServer.put(o, "cardTypeName", type == null ? "" : type.name);
        PlatformServer.put(o, "cardNo", c.cardNo);
        PlatformServer.put(o, "name", c.name);
        PlatformServer.put(o, "sfzh", c.sfzh);
        PlatformServer.put(o, "mobile", c.mobile);
        return o;
    }

    private CardType cardType(String value) {
        for (CardType t : data.cardTypes) {
            if (t.value.equals(value)) {
                return t;
            }
        }
        return null;
    }

    /** 银行卡类型 -> list of {name, value} */
    private JsonObject getBankCardType(State.Doctor d, JsonObject body) {
        JsonObject r = PlatformServer.ok();
        r.add("list", gson.toJsonTree(data.cardTypes));
        return r;
    }

    /** SaveBankCardMessage: body id（空为新增）, cardNo, cardType, name, sfzh, mobile */
    private JsonObject saveBankCard(State.Doctor d, JsonObject body) {
        String cardType = PlatformServer.str(body, "cardType");
        String cardNo = PlatformServer.str(body, "cardNo");
        if (cardType(cardType) == null) {
            return PlatformServer.fail("001", "不支持的银行卡类型");
        }
        if (cardNo == null || cardNo.isEmpty()) {
            return PlatformServer.fail("001", "卡号不能为空");
        }
        String id = PlatformServer.str(body, "id");
        BankCard card = null;
        if (id != null && !id.isEmpty()) {
            card = card(d, id);
            if (card == null) {
                return PlatformServer.fail("001", "银行卡不存在");
            }
        } else {
            card = new BankCard();
            card.owner = d.userAccount;
            card.id = "C" + data.nextCardId++;
            data.bankCards.add(card);
        }
        card.cardType = cardType;
        card.cardNo = cardNo;
        card.name = PlatformServer.str(body, "name");
        card.sfzh = PlatformServer.str(body, "sfzh");
        card.mobile = PlatformServer.str(body, "mobile");
        return PlatformServer.ok();
    }

    private BankCard card(State.Doctor d, String id) {
        for (BankCard c : data.bankCards) {
            if (c.owner.equals(d.userAccount) && c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** DeleteBankCardMessage: body ids（逗号分隔）；只删本人的卡 */
    private JsonObject deleteBankCard(State.Doctor d, JsonObject body) {
        String ids = PlatformServer.str(body, "ids");
        if (ids == null) {
            return PlatformServer.fail("001", "没有要删除的银行卡");
        }
        for (String id : ids.split(",")) {
            BankCard c = card(d, id.trim());
            if (c != null) {
                data.bankCards.remove(c);
            }
        }
        return PlatformServer.ok();
    }

    // ---------------------------------------------------------------- incomes and service counts

    /**
     * GetDoctorOrderCount: body month（"yyyy-MM"，null 为全部）, pageSize, pageNum（从 1 起）->
     * totalPrice（该月份全部收入之和）, serviceRecordList（新的在前），以及 pageNum、pageCount、totalCount。
     */
    private JsonObject getDoctorAllOrder(State.Doctor d, JsonObject body) {
        String month = PlatformServer.str(body, "month");
        List<Income> found = new ArrayList<Income>();
        BigDecimal total = BigDecimal.ZERO;
        for (Income i : data.incomes) {
            if (i.owner.equals(d.userAccount) && (month == null || month.isEmpty() || i.orderTime.startsWith(month))) {
                found.add(i);
                total = total.add(new BigDecimal(i.price));
            }
        }
        Collections.sort(found, new Comparator<Income>() {
            @Override
            public int compare(Income a, Income b) {
                return b.orderTime.compareTo(a.orderTime);
            }
        });
        int pageSize = intOf(body, "pageSize", 20);
        int pageNum = Math.max(1, intOf(body, "pageNum", 1));
        int pageCount = pageSize <= 0 ? 1 : Math.max(1, (found.size() + pageSize - 1) / pageSize);
        List<Income> page = pageSize <= 0 ? found
                : found.subList(Math.min(found.size(), (pageNum - 1) * pageSize),
                        Math.min(found.size(), pageNum * pageSize));
        JsonArray list = new JsonArray();
        for (Income i : page) {
            JsonObject o = new JsonObject();
            PlatformServer.put(o, "orderTime", i.orderTime);
            PlatformServer.put(o, "orderNo", i.orderNo);
            PlatformServer.put(o, "price", i.price);
            PlatformServer.put(o, "serviceName", i.serviceName);
            list.add(o);
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("pageNum", pageNum);
        r.addProperty("pageCount", pageCount);
        r.addProperty("totalCount", found.size());
        r.addProperty("totalPrice", total.setScale(2).toPlainString());
        r.add("serviceRecordList", list);
        return r;
    }

    private static int intOf(JsonObject body, String key, int def) {
        String v = PlatformServer.str(body, key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /**
     * GetDoctorServiceNumCount: body startTime, endTime（"yyyy-MM-dd"，null 为不限）, doctorAccount（空为全部）
     * -> docSerLogCountList：本人所在团队的成员（不在团队只有本人）各种服务在这段时间内的次数。
     */
    private JsonObject getDoctorServiceNumCount(State.Doctor d, JsonObject body) {
        String start = PlatformServer.str(body, "startTime");
        String end = PlatformServer.str(body, "endTime");
        String only = PlatformServer.str(body, "doctorAccount");
        Map<String, String> doctors = new LinkedHashMap<String, String>();
        State.Team team = server.state.team(d.teamId);
        if (team != null) {
            for (State.Member member : team.members) {
                doctors.put(member.account, member.name);
            }
        } else {
            doctors.put(d.userAccount, d.userName);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> doctor : doctors.entrySet()) {
            if (only != null && !only.isEmpty() && !only.equals(doctor.getKey())) {
                continue;
            }
            JsonArray numbers = new JsonArray();
            for (String code : SERVICE_CODES) {
                int n = 0;
                for (ServiceLog log : data.serviceLogs) {
                    if (log.doctorAccount.equals(doctor.getKey()) && log.serviceCode.equals(code)
                            && (start == null || start.isEmpty() || log.date.compareTo(start) >= 0)
                            && (end == null || end.isEmpty() || log.date.compareTo(end) <= 0)) {
                        n++;
                    }
                }
                JsonObject number = new JsonObject();
                number.addProperty("serviceCode", code);
                number.addProperty("serviceNumber", String.valueOf(n));
                numbers.add(number);
            }
            JsonObject o = new JsonObject();
            PlatformServer.put(o, "doctorAccount", doctor.getKey());
            PlatformServer.put(o, "doctorName", doctor.getValue());
            o.add("doctorSerNumList", numbers);
            list.add(o);
        }
        JsonObject r = PlatformServer.ok();
        r.add("docSerLogCountList", list);
        return r;
    }

    // ---------------------------------------------------------------- schedule

    /**
     * FindRegInfoList: body beginDate, endDate（"yyyy-MM-dd"）, type, account（null 为本人）->
     * list：从 beginDate 到 endDate 每天一项 {date, am, pm, night}，每个时段是 [{typeText}]。
     */
    private JsonObject findRegInfoList(State.Doctor d, JsonObject body) {
        String account = PlatformServer.str(body, "account");
        if (account == null || account.isEmpty()) {
            account = d.userAccount;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        try {
            day.setTime(format.parse(PlatformServer.str(body, "beginDate")));
            last.setTime(format.parse(PlatformServer.str(body, "endDate")));
        } catch (ParseException | NullPointerException e) {
            return PlatformServer.fail("001", "日期格式错误");
        }
        JsonArray list = new JsonArray();
        while (!day.after(last)) {
            // Calendar 的周日为 1；这里周一为 1、周日为 7
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            JsonObject o = new JsonObject();
            o.addProperty("date", format.format(day.getTime()));
            for (String period : new String[] {"am", "pm", "night"}) {
                JsonArray duties = new JsonArray();
                for (Duty duty : data.schedule) {
                    if (duty.account.equals(account) && duty.on(o.get("date").getAsString(), weekday)
                            && duty.period.equals(period)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("typeText", duty.typeText);
                        duties.add(item);
                    }
                }
                o.add(period, duties);
            }
            list.add(o);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    // ---------------------------------------------------------------- feedback

    /** UserAdivceRsponse: body userId, sex, age, msg；存下 */
    private JsonObject addUserAdvice(State.Doctor d, JsonObject body) {
        String msg = PlatformServer.str(body, "msg");
        if (msg == null || msg.trim().isEmpty()) {
            return PlatformServer.fail("001", "反馈内容不能为空");
        }
        Feedback f = new Feedback();
        f.account = d.userAccount;
        f.userId = PlatformServer.str(body, "userId");
        f.sex = PlatformServer.str(body, "sex");
        f.age = PlatformServer.str(body, "age");
        f.msg = msg;
        data.feedback.add(f);
        return PlatformServer.ok();
    }

    // ---------------------------------------------------------------- mobile and password

    /**
     * UpdateMoblieNum: body phone, password -> code：0 成功，1 密码错误，2 号码已被注册，3 号码为空，
     * 5 号码没有核对过验证码。成功时手机号换成新号码，以手机号登录的账号也换成新号码。
     */
    private JsonObject changeUserPhone(State.Doctor d, JsonObject body) {
        String phone = PlatformServer.str(body, "phone");
        if (!d.password.equals(PlatformServer.str(body, "password"))) {
            return PlatformServer.code(PlatformServer.ok(), "1");
        }
        if (phone == null || phone.isEmpty()) {
            return PlatformServer.code(PlatformServer.ok(), "3");
        }
        State.Doctor other = server.state.doctorByMobile(phone);
        if (other == null) {
            other = server.state.doctorByAccount(phone);
        }
        if (other != null) {
            return PlatformServer.code(PlatformServer.ok(), "2");
        }
        if (!verifiedMobiles.remove(phone)) {
            return PlatformServer.code(PlatformServer.ok(), "5");
        }
        if (d.account.equals(d.mobile)) {
            d.account = phone;
        }
        d.mobile = phone;
        return PlatformServer.code(PlatformServer.ok(), "0");
    }

    /** ModifyPassword: body oldPassword, newPassword -> code：1 成功，0 原密码错误 */
    private JsonObject updateUserPassword(State.Doctor d, JsonObject body) {
        String newPassword = PlatformServer.str(body, "newPassword");
        if (!d.password.equals(PlatformServer.str(body, "oldPassword"))) {
            return PlatformServer.code(PlatformServer.fail("0", "原密码错误"), "0");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return PlatformServer.code(PlatformServer.fail("0", "新密码不能为空"), "0");
        }
        d.password = newPassword;
        return PlatformServer.code(PlatformServer.ok(), "1");
    }
}
