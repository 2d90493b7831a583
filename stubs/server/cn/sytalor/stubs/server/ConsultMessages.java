/*
 * Part of the server replacement (PlatformServer): consults (zx), free questions (mftw), the team's
 * members, the duty roster and evaluations. Registers its handlers in the server's
 * message map. Its own data (the service logs of the seed patients with their evaluations, the
 * doctors' on-duty switch) is seeded from stubs/server/seed-consult.json and changed as the
 * requests come. The team and its members are the server's State (seed.json's teams); the duty
 * roster is the personal centre's week schedule (PersonalMessages), to which the seed's duties are
 * added, so that a slot saved here shows in the doctor's own week view; a finished consult or
 * question is counted in the personal centre's service logs. Patients' names come from the chat
 * data (ChatMessages).
 */
package cn.sytalor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class ConsultMessages {

    static final String SEED = "stubs/server/seed-consult.json";

    /** 状态：0 新（排队中 / 待抢答），1 服务中，2 已结束 */
    static final String NEW = "0";
    static final String TAKEN = "1";
    static final String FINISHED = "2";

    /** 服务编码与名称（评价记录按名称筛选） */
    private static final Map<String, String> SERVICE_NAMES = new LinkedHashMap<String, String>();
    static {
        SERVICE_NAMES.put("zx", "咨询");
        SERVICE_NAMES.put("yczd", "远程诊断");
        SERVICE_NAMES.put("mftw", "免费提问");
        SERVICE_NAMES.put("pgjy", "评估建议");
    }

    /** 时段：timeFlag 1 上午，2 下午，3 晚上 */
    private static final String[] PERIODS = {"am", "pm", "night"};

    /** 每人咨询约用的分钟数（排队的预计等待时间） */
    private static final int MINUTES_PER_CONSULT = 10;

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ACCOUNT = Pattern.compile("^[0-9a-zA-Z]{3,10}$");

    /** seed-consult.json 的内容，serviceLogs、regOn 也是运行中的数据 */
    static class Data {
        List<ServiceLog> serviceLogs = new ArrayList<ServiceLog>();
        /** 医生 userAccount → "1" 上班 / "0" 休假（没有记录为休假） */
        Map<String, String> regOn = new LinkedHashMap<String, String>();
        /** 值班表的种子：启动时加入个人中心的排班表 */
        List<SeedDuty> duties = new ArrayList<SeedDuty>();
    }

    /** 一次咨询或免费提问（或其他服务的一次记录，用于评价） */
    static class ServiceLog {
        String serviceLogId;
        /** zx / mftw / yczd / pgjy */
        String type;
        String userAccount;
        /** 服务的医生；免费提问未被抢答时为空 */
        String doctorAccount;
        String status;
        /** 种子中的相对时间，启动时换成 applyTime / endTime */
        int applyMinutesAgo;
        Integer endMinutesAgo;
        String applyTime;
        String endTime;
        String illnessTypeId;
        String illnessTypeName;
        String problem;
        /** 评价："1".."5"，未评价为 null */
        String evaluationStar;
        String evaluationContent;
        String evaluationTime;
    }

    static class SeedDuty {
        String account;
        String type;
        int weekday;
        String period;
    }

    private final PlatformServer server;
    private final Data data;
    private final PersonalMessages.Data personal;
    private final Gson gson = new Gson();

    private ConsultMessages(PlatformServer server, Data data, PersonalMessages.Data personal) {
        this.server = server;
        this.data = data;
        this.personal = personal;
    }

    /** 在 PersonalMessages.register 之后调用：值班表就是它的排班表 */
    static void register(PlatformServer server) {
        Data data = PlatformServer.readSeed(SEED, Data.class);
        long now = System.currentTimeMillis();
        for (ServiceLog log : data.serviceLogs) {
            log.applyTime = time(now - log.applyMinutesAgo * 60000L);
            if (log.endMinutesAgo != null) {
                log.endTime = time(now - log.endMinutesAgo * 60000L);
                if (log.evaluationStar != null) {
                    log.evaluationTime = log.endTime;
                }
            }
        }
        PersonalMessages.Data personal = PersonalMessages.data(server);
        for (SeedDuty s : data.duties) {
            PersonalMessages.Duty duty = new PersonalMessages.Duty();
            duty.account = s.account;
            duty.type = s.type;
            duty.typeText = SERVICE_NAMES.get(s.type);
            duty.weekday = s.weekday;
            duty.period = s.period;
            personal.schedule.add(duty);
        }
        final ConsultMessages c = new ConsultMessages(server, data, personal);
        Map<String, PlatformServer.Message> m = server.messages;
        m.put("/hrs/servlet/getServiceLogQueueListByDoctor", c::getServiceLogQueueList);
        m.put("/hrs/servlet/executeHealthServiceLog", c::executeHealthServiceLog);
        m.put("/hrs/servlet/finishHealthServiceLog", c::finishHealthServiceLog);
        m.put("/hrs/servlet/searchHistoryServiceLogsByDoctor", c::searchHistoryServiceLogs);
        m.put("/hrs/servlet/getServiceLogEvaluate", c::getServiceLogEvaluate);
        m.put("/hrs/servlet/findNewFreeAskLogsByDoctor", c::findNewFreeAskLogs);
        m.put("/hrs/servlet/searchFreeAskServiceLogsByDoctor", c::searchFreeAskServiceLogs);
        m.put("/hrs/servlet/operateDoctorGroup", c::operateDoctorGroup);
        m.put("/hrs/servlet/checkIsDeleteDoctor", c::checkIsDeleteDoctor);
        m.put("/hrs/servlet/getRegOn", c::getRegOn);
        m.put("/hrs/servlet/changeRegOn", c::changeRegOn);
        m.put("/hrs/servlet/getGroupMembersInfo", c::getGroupMembersInfo);
        m.put("/hrs/servlet/saveRegInfoList", c::saveRegInfoList);
        m.put("/hrs/servlet/getDoctorEvaluate", c::getDoctorEvaluate);
        m.put("/hrs/servlet/getDocSerCommList", c::getDocSerCommList);
        // 个人中心的周排班（不带服务编码）照旧由 PersonalMessages 回答，带服务编码的是团队的值班表
        final PlatformServer.Message personalWeek = m.get("/hrs/servlet/findRegInfoList");
        m.put("/hrs/servlet/findRegInfoList", (doctor, body) -> {
            String type = PlatformServer.str(body, "type");
            return type == null || type.isEmpty() ? personalWeek.answer(doctor, body) : c.findRoster(doctor, body);
        });
    }

    // ---------------------------------------------------------------- consults (zx)

    /**
     * GetServiceLogQueueListByDoctor: body serviceType -> 本人该类服务服务中和排队中的记录（按申请时间），
     * servicedPeopleCount（今天结束的）、waitingPeopleCount、hasServicingServiceLog（服务中的个数）。
     */
    private JsonObject getServiceLogQueueList(State.Doctor d, JsonObject body) {
        String type = PlatformServer.str(body, "serviceType");
        List<ServiceLog> queue = new ArrayList<ServiceLog>();
        int served = 0;
        int waiting = 0;
        int servicing = 0;
        String today = time(System.currentTimeMillis()).substring(0, 10);
        for (ServiceLog log : data.serviceLogs) {
            if (!log.type.equals(type) || !d.userAccount.equals(log.doctorAccount)) {
                continue;
            }
            if (FINISHED.equals(log.status)) {
                if (log.endTime != null && log.endTime.startsWith(today)) {
                    served++;
                }
            } else {
                queue.add(log);
                if (NEW.equals(log.status)) {
                    waiting++;
                } else {
                    servicing++;
                }
            }
        }
        sortByApplyTime(queue, false);
        JsonArray list = new JsonArray();
        int ahead = servicing;
        int number = 0;
        for (ServiceLog log : queue) {
            JsonObject o = logJson(log);
            o.addProperty("serviceStatus", Integer.parseInt(log.status));
            o.addProperty("evaluateStatus", log.evaluationStar == null ? 0 : 1);
            if (NEW.equals(log.status)) {
                number++;
                o.addProperty("queueNum", number);
                o.addProperty("waitTime", ahead * MINUTES_PER_CONSULT);
                ahead++;
            } else {
                o.addProperty("queueNum", 0);
                o.addProperty("waitTime", 0);
            }
            list.add(o);
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("servicedPeopleCount", served);
        r.addProperty("waitingPeopleCount", waiting);
        r.addProperty("hasServicingServiceLog", servicing);
        r.add("queueList", list);
        return r;
    }

    /**
     * ExecuteHealthServiceLog: body serviceLogId, serviceLogType -> resultCode 与 reason（都要有）。
     * 咨询：本人排队中的一条开始服务，"0"；已有服务中的咨询 "2"。免费提问：待抢答的归本人，"0"；
     * 已被抢答 "1"（被本人抢答的也是 "1"：不能再抢）。找不到的记录 "3"。
     */
    private JsonObject executeHealthServiceLog(State.Doctor d, JsonObject body) {
        ServiceLog log = log(PlatformServer.str(body, "serviceLogId"), PlatformServer.str(body, "serviceLogType"));
        if (log == null) {
            return resultCode("3", "服务记录不存在");
        }
        if ("mftw".equals(log.type)) {
            if (!NEW.equals(log.status)) {
                return resultCode("1", "该问题已被其他医生抢答");
            }
            log.doctorAccount = d.userAccount;
            log.status = TAKEN;
            return resultCode("0", "抢答成功");
        }
        if (!d.userAccount.equals(log.doctorAccount) || !NEW.equals(log.status)) {
            return resultCode("3", "该咨询不在您的排队中");
        }
        for (ServiceLog other : data.serviceLogs) {
            if (other.type.equals(log.type) && d.userAccount.equals(other.doctorAccount) && TAKEN.equals(other.status)) {
                return resultCode("2", "请先结束上一个咨询服务");
            }
        }
        log.status = TAKEN;
        return resultCode("0", "开始服务");
    }

    /**
     * FinishHealthServiceLog: body serviceLogId, serviceLogType。本人服务中的记录结束（记下结束时间，
     * 算作个人中心的一次服务）；否则 result "001"。
     */
    private JsonObject finishHealthServiceLog(State.Doctor d, JsonObject body) {
        ServiceLog log = log(PlatformServer.str(body, "serviceLogId"), PlatformServer.str(body, "serviceLogType"));
        if (log == null || !d.userAccount.equals(log.doctorAccount) || !TAKEN.equals(log.status)) {
            return PlatformServer.fail("001", "没有服务中的该记录");
        }
        log.status = FINISHED;
        log.endTime = time(System.currentTimeMillis());
        PersonalMessages.ServiceLog counted = new PersonalMessages.ServiceLog();
        counted.doctorAccount = d.userAccount;
        counted.serviceCode = log.type;
        counted.date = log.endTime.substring(0, 10);
        personal.serviceLogs.add(counted);
        return PlatformServer.ok();
    }

    /**
     * SearchHistoryServiceLogsByDoctor: body serviceType, date（yyyy-MM-dd 的申请日，空为全部）, keyWords
     * （患者姓名或账号中的字），pageNum（从 1 起）, pageSize -> list（服务中 1、已结束 2，新的在前），
     * totalCount、pageNum、pageCount。
     */
    private JsonObject searchHistoryServiceLogs(State.Doctor d, JsonObject body) {
        List<ServiceLog> found = answered(d, PlatformServer.str(body, "serviceType"), PlatformServer.str(body, "date"),
                PlatformServer.str(body, "keyWords"));
        int pageSize = intOf(body, "pageSize", 20);
        int pageNum = Math.max(1, intOf(body, "pageNum", 1));
        JsonArray list = new JsonArray();
        for (ServiceLog log : page(found, pageNum, pageSize)) {
            JsonObject o = logJson(log);
            o.addProperty("serviceStatus", Integer.parseInt(log.status));
            o.addProperty("evaluateStatus", log.evaluationStar == null ? 0 : 1);
            PlatformServer.put(o, "serviceStartTime", log.applyTime);
            PlatformServer.put(o, "serviceEndTime", log.endTime);
            list.add(o);
        }
        JsonObject r = paged(found.size(), pageNum, pageSize);
        r.add("list", list);
        return r;
    }

    /** GetServiceLogEvaluate: body serviceLogId -> obj {evaluateStatus（0 未评价）, evaluationContent, evaluationStar} */
    private JsonObject getServiceLogEvaluate(State.Doctor d, JsonObject body) {
        ServiceLog log = log(PlatformServer.str(body, "serviceLogId"), null);
        if (log == null) {
            return PlatformServer.fail("001", "服务记录不存在");
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("evaluateStatus", log.evaluationStar == null ? 0 : 1);
        PlatformServer.put(obj, "evaluationContent", log.evaluationContent);
        PlatformServer.put(obj, "evaluationStar", log.evaluationStar == null ? "0" : log.evaluationStar);
        JsonObject r = PlatformServer.ok();
        r.add("obj", obj);
        return r;
    }

    // ---------------------------------------------------------------- free questions (mftw)

    /** FindNewFreeAskLogsByDoctor -> list：所有待抢答的免费提问（新的在前），每项 13 个字段都是字符串 */
    private JsonObject findNewFreeAskLogs(State.Doctor d, JsonObject body) {
        List<ServiceLog> found = new ArrayList<ServiceLog>();
        for (ServiceLog log : data.serviceLogs) {
            if ("mftw".equals(log.type) && NEW.equals(log.status)) {
                found.add(log);
            }
        }
        sortByApplyTime(found, true);
        JsonArray list = new JsonArray();
        for (ServiceLog log : found) {
            list.add(freeAskJson(log));
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /**
     * SearchFreeAskServiceLogsByDoctor: body pageSize, pageNum（从 1 起）, date, keyWords -> 本人抢答的
     * 免费提问（服务中 1、已结束 2，新的在前），字段都是字符串；pageCount 为页数。
     */
    private JsonObject searchFreeAskServiceLogs(State.Doctor d, JsonObject body) {
        List<ServiceLog> found = answered(d, "mftw", PlatformServer.str(body, "date"), PlatformServer.str(body, "keyWords"));
        int pageSize = intOf(body, "pageSize", 10);
        int pageNum = Math.max(1, intOf(body, "pageNum", 1));
        JsonArray list = new JsonArray();
        for (ServiceLog log : page(found, pageNum, pageSize)) {
            list.add(freeAskJson(log));
        }
        JsonObject r = paged(found.size(), pageNum, pageSize);
        r.add("list", list);
        return r;
    }

    private JsonObject freeAskJson(ServiceLog log) {
        JsonObject o = logJson(log);
        PlatformServer.put(o, "serviceStatus", log.status);
        PlatformServer.put(o, "evaluateStatus", log.evaluationStar == null ? "0" : "1");
        String provider = log.doctorAccount == null ? "" : log.doctorAccount;
        PlatformServer.put(o, "serviceProviderAccount", provider);
        State.Doctor doctor = doctorByUserAccount(provider);
        PlatformServer.put(o, "serviceProviderName", doctor == null ? "" : doctor.userName);
        PlatformServer.put(o, "serviceProviderHeadImage", doctor == null ? "" : doctor.imagePath);
        PlatformServer.put(o, "illnessTypeId", log.illnessTypeId);
        PlatformServer.put(o, "illnessTypeName", log.illnessTypeName);
        PlatformServer.put(o, "problem", log.problem);
        return o;
    }

    // ---------------------------------------------------------------- team members

    /**
     * OperateDoctorGroup: body account, flag（1 新增，2 修改，3 删除）, name, phone, picUrl, gender（"1" 男 / "0" 女）。
     * 新增时账号或手机号已被团队成员或医生使用：uniqueAccount false；账号、手机号格式不对或缺姓名：
     * result "001"。修改不改账号和手机号；删除同时删去该成员的值班，不能删自己。
     */
    private JsonObject operateDoctorGroup(State.Doctor d, JsonObject body) {
        State.Team team = server.state.team(d.teamId);
        if (team == null) {
            return PlatformServer.fail("001", "您还未加入任何团队");
        }
        String account = PlatformServer.str(body, "account");
        String flag = PlatformServer.str(body, "flag");
        State.Member member = member(team, account);
        if ("3".equals(flag)) {
            if (member == null) {
                return PlatformServer.fail("001", "该成员不在团队中");
            }
            if (member.account.equals(d.userAccount)) {
                return PlatformServer.fail("001", "不能删除自己");
            }
            team.members.remove(member);
            for (Iterator<PersonalMessages.Duty> it = personal.schedule.iterator(); it.hasNext();) {
                PersonalMessages.Duty duty = it.next();
                if (duty.type != null && duty.account.equals(account)) {
                    it.remove();
                }
            }
            return unique(true);
        }
        String name = PlatformServer.str(body, "name");
        String gender = PlatformServer.str(body, "gender");
        if (name == null || name.trim().isEmpty()) {
            return PlatformServer.fail("001", "请输入姓名");
        }
        if ("1".equals(flag)) {
            String phone = PlatformServer.str(body, "phone");
            if (account == null || !ACCOUNT.matcher(account).matches()) {
                return PlatformServer.fail("001", "账号必须为3~10位字母或数字");
            }
            if (phone == null || !MOBILE.matcher(phone).matches()) {
                return PlatformServer.fail("001", "手机号码格式不正确");
            }
            for (State.Member other : team.members) {
                if (other.account.equals(account) || phone.equals(other.phone)) {
                    return unique(false);
                }
            }
            for (State.Doctor other : server.state.doctors) {
                if (account.equals(other.userAccount) || account.equals(other.account) || phone.equals(other.mobile)) {
                    return unique(false);
                }
            }
            member = new State.Member();
            member.account = account;
            member.phone = phone;
            member.code = account.toUpperCase(Locale.ROOT);
            team.members.add(member);
        } else if ("2".equals(flag)) {
            if (member == null) {
                return PlatformServer.fail("001", "该成员不在团队中");
            }
        } else {
            return PlatformServer.fail("001", "不支持的操作：" + flag);
        }
        member.name = name.trim();
        member.gender = "0".equals(gender) ? "0" : "1";
        String picUrl = PlatformServer.str(body, "picUrl");
        if (picUrl != null) {
            member.picUrl = picUrl;
        }
        if (member.picUrl == null) {
            member.picUrl = "";
        }
        return unique(true);
    }

    private static JsonObject unique(boolean unique) {
        JsonObject r = unique ? PlatformServer.ok() : PlatformServer.fail("0", "账号或手机号已存在");
        r.addProperty("uniqueAccount", unique);
        return r;
    }

    /** CheckIsDeleteDoctor: body account -> flag "0" 该成员今天起还有值班，"1" 没有 */
    private JsonObject checkIsDeleteDoctor(State.Doctor d, JsonObject body) {
        String account = PlatformServer.str(body, "account");
        String today = time(System.currentTimeMillis()).substring(0, 10);
        boolean hasDuty = false;
        for (PersonalMessages.Duty duty : personal.schedule) {
            if (duty.type != null && duty.account.equals(account) && (duty.date == null || duty.date.compareTo(today) >= 0)) {
                hasDuty = true;
            }
        }
        JsonObject r = PlatformServer.ok();
        r.addProperty("flag", hasDuty ? "0" : "1");
        return r;
    }

    // ---------------------------------------------------------------- duty roster

    /** GetRegOn -> isOn "1" 上班 / "0" 休假 */
    private JsonObject getRegOn(State.Doctor d, JsonObject body) {
        String isOn = data.regOn.get(d.userAccount);
        JsonObject r = PlatformServer.ok();
        r.addProperty("isOn", isOn == null ? "0" : isOn);
        return r;
    }

    /** ChangeRegOn: body isOn（"1" / "0"） */
    private JsonObject changeRegOn(State.Doctor d, JsonObject body) {
        String isOn = PlatformServer.str(body, "isOn");
        if (!"1".equals(isOn) && !"0".equals(isOn)) {
            return PlatformServer.fail("001", "isOn 只能为 1 或 0");
        }
        data.regOn.put(d.userAccount, isOn);
        return PlatformServer.ok();
    }

    /**
     * FindRegInfoList（带服务编码 type）: body beginDate, endDate, type, account（空为全体）-> list：每天一项
     * {date, am, pm, night}，每个时段是该服务值班的团队成员 [{doctName, doctAccount, typeText}]。
     */
    private JsonObject findRoster(State.Doctor d, JsonObject body) {
        String type = PlatformServer.str(body, "type");
        String account = PlatformServer.str(body, "account");
        Calendar day = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        try {
            day.setTime(dayFormat().parse(PlatformServer.str(body, "beginDate")));
            last.setTime(dayFormat().parse(PlatformServer.str(body, "endDate")));
        } catch (ParseException | NullPointerException e) {
            return PlatformServer.fail("001", "日期格式错误");
        }
        State.Team team = server.state.team(d.teamId);
        JsonArray list = new JsonArray();
        while (!day.after(last)) {
            String date = dayFormat().format(day.getTime());
            JsonObject o = new JsonObject();
            o.addProperty("date", date);
            for (String period : PERIODS) {
                JsonArray members = new JsonArray();
                for (PersonalMessages.Duty duty : slot(type, date, weekday(day), period)) {
                    State.Member member = team == null ? null : member(team, duty.account);
                    if (member != null && (account == null || account.isEmpty() || account.equals(duty.account))) {
                        JsonObject item = new JsonObject();
                        PlatformServer.put(item, "doctName", member.name);
                        PlatformServer.put(item, "doctAccount", member.account);
                        PlatformServer.put(item, "typeText", duty.typeText);
                        members.add(item);
                    }
                }
                o.add(period, members);
            }
            list.add(o);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /** GetGroupMembersInfo: body type, regDate, timeFlag -> list：该时段值班的团队成员 {name, account, code} */
    private JsonObject getGroupMembersInfo(State.Doctor d, JsonObject body) {
        String type = PlatformServer.str(body, "type");
        String period = period(PlatformServer.str(body, "timeFlag"));
        Calendar day = day(PlatformServer.str(body, "regDate"));
        if (period == null || day == null) {
            return PlatformServer.fail("001", "日期或时段错误");
        }
        State.Team team = server.state.team(d.teamId);
        JsonArray list = new JsonArray();
        for (PersonalMessages.Duty duty : slot(type, dayFormat().format(day.getTime()), weekday(day), period)) {
            State.Member member = team == null ? null : member(team, duty.account);
            if (member != null) {
                JsonObject item = new JsonObject();
                PlatformServer.put(item, "name", member.name);
                PlatformServer.put(item, "account", member.account);
                PlatformServer.put(item, "code", member.code);
                list.add(item);
            }
        }
        JsonObject r = PlatformServer.ok();
        r.add("list", list);
        return r;
    }

    /**
     * SaveRegInfo: body type, regDate, timeFlag, list[{account, ...}]（空列表为清空该时段）-> flag "0" 已保存；
     * 日期已过、不是团队成员、服务编码或时段不对：flag "1" 和 reason。这一天这个时段的值班换成 list 中的
     * 成员（每周固定的值班在这一天让出）。
     */
    private JsonObject saveRegInfoList(State.Doctor d, JsonObject body) {
        String type = PlatformServer.str(body, "type");
        String period = period(PlatformServer.str(body, "timeFlag"));
        Calendar day = day(PlatformServer.str(body, "regDate"));
        if (!SERVICE_NAMES.containsKey(type) || period == null || day == null) {
            return flag("1", "服务、日期或时段错误");
        }
        String date = dayFormat().format(day.getTime());
        if (date.compareTo(time(System.currentTimeMillis()).substring(0, 10)) < 0) {
            return flag("1", "日期已过期，不能进行排班");
        }
        State.Team team = server.state.team(d.teamId);
        List<String> accounts = new ArrayList<String>();
        JsonElement items = body.get("list");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                String account = PlatformServer.str(item.getAsJsonObject(), "account");
                if (team == null || member(team, account) == null) {
                    return flag("1", account + " 不是团队成员");
                }
                if (!accounts.contains(account)) {
                    accounts.add(account);
                }
            }
        }
        int weekday = weekday(day);
        for (Iterator<PersonalMessages.Duty> it = personal.schedule.iterator(); it.hasNext();) {
            PersonalMessages.Duty duty = it.next();
            if (type.equals(duty.type) && period.equals(duty.period) && duty.on(date, weekday)) {
                if (duty.date != null) {
                    it.remove();
                } else {
                    if (duty.skip == null) {
                        duty.skip = new ArrayList<String>();
                    }
                    duty.skip.add(date);
                }
            }
        }
        for (String account : accounts) {
            PersonalMessages.Duty duty = new PersonalMessages.Duty();
            duty.account = account;
            duty.type = type;
            duty.typeText = SERVICE_NAMES.get(type);
            duty.weekday = weekday;
            duty.period = period;
            duty.date = date;
            personal.schedule.add(duty);
        }
        return flag("0", "");
    }

    /** 某服务某天某时段的值班（按排班表中的顺序） */
    private List<PersonalMessages.Duty> slot(String type, String date, int weekday, String period) {
        List<PersonalMessages.Duty> found = new ArrayList<PersonalMessages.Duty>();
        for (PersonalMessages.Duty duty : personal.schedule) {
            if (type != null && type.equals(duty.type) && period.equals(duty.period) && duty.on(date, weekday)) {
                found.add(duty);
            }
        }
        return found;
    }

    private static JsonObject flag(String flag, String reason) {
        JsonObject r = PlatformServer.ok();
        r.addProperty("flag", flag);
        r.addProperty("reason", reason);
        return r;
    }

    // ---------------------------------------------------------------- evaluations

    /**
     * GetDoctorEvaluate -> doctorEvaluateResultList：团队每个成员（不在团队只有本人）收到的评价按等级计数
     * （great 5、good 4、general 3、notGood 2、soBad 1），satisfaction 为满意以上所占的百分比。
     */
    private JsonObject getDoctorEvaluate(State.Doctor d, JsonObject body) {
        JsonArray list = new JsonArray();
        for (State.Member member : teamOrSelf(d)) {
            int[] counts = new int[6];
            int total = 0;
            for (ServiceLog log : data.serviceLogs) {
                if (member.account.equals(log.doctorAccount) && log.evaluationStar != null) {
                    counts[Integer.parseInt(log.evaluationStar)]++;
                    total++;
                }
            }
            JsonObject o = new JsonObject();
            PlatformServer.put(o, "doctorAccount", member.account);
            PlatformServer.put(o, "doctorName", member.name);
            PlatformServer.put(o, "doctorPicUrl", member.picUrl);
            PlatformServer.put(o, "satisfaction",
                    total == 0 ? "0%" : Math.round((counts[5] + counts[4]) * 100.0 / total) + "%");
            String[] keys = {null, "soBad", "notGood", "general", "good", "great"};
            for (int grade = 1; grade <= 5; grade++) {
                JsonObject g = new JsonObject();
                g.addProperty("evaluateGrade", String.valueOf(grade));
                g.addProperty("evaluateGradeNumber", counts[grade]);
                o.add(keys[grade], g);
            }
            list.add(o);
        }
        JsonObject r = PlatformServer.ok();
        r.add("doctorEvaluateResultList", list);
        return r;
    }

    /** GetDocSerCommList: body doctorAccount -> doctorEvaluateList：该医生收到的评价（新的在前） */
    private JsonObject getDocSerCommList(State.Doctor d, JsonObject body) {
        String account = PlatformServer.str(body, "doctorAccount");
        List<ServiceLog> found = new ArrayList<ServiceLog>();
        for (ServiceLog log : data.serviceLogs) {
            if (log.evaluationStar != null && log.doctorAccount != null && log.doctorAccount.equals(account)) {
                found.add(log);
            }
        }
        Collections.sort(found, new Comparator<ServiceLog>() {
            @Override
            public int compare(ServiceLog a, ServiceLog b) {
                return b.evaluationTime.compareTo(a.evaluationTime);
            }
        });
        JsonArray list = new JsonArray();
        for (ServiceLog log : found) {
            JsonObject o = new JsonObject();
            PlatformServer.put(o, "evaluateComments", log.evaluationContent);
            PlatformServer.put(o, "evaluateGrade", log.evaluationStar);
            PlatformServer.put(o, "evaluationTime", log.evaluationTime);
            PlatformServer.put(o, "evaluator", userName(log.userAccount));
            PlatformServer.put(o, "serviceCode", log.type);
            PlatformServer.put(o, "serviceName", SERVICE_NAMES.get(log.type));
            list.add(o);
        }
        JsonObject r = PlatformServer.ok();
        r.add("doctorEvaluateList", list);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject resultCode(String code, String reason) {
        JsonObject r = PlatformServer.ok();
        r.addProperty("resultCode", code);
        r.addProperty("reason", reason);
        return r;
    }

    /** type 为 null 时不看类型 */
    private ServiceLog log(String id, String type) {
        for (ServiceLog log : data.serviceLogs) {
            if (log.serviceLogId.equals(id) && (type == null || log.type.equals(type))) {
                return log;
            }
        }
        return null;
    }

    /** 本人服务中、已结束的某类记录，按申请日和关键字筛选，新的在前 */
    private List<ServiceLog> answered(State.Doctor d, String type, String date, String keyWords) {
        List<ServiceLog> found = new ArrayList<ServiceLog>();
        for (ServiceLog log : data.serviceLogs) {
            if (log.type.equals(type) && d.userAccount.equals(log.doctorAccount) && !NEW.equals(log.status)
                    && (date == null || date.isEmpty() || log.applyTime.startsWith(date))
                    && (keyWords == null || keyWords.isEmpty() || userName(log.userAccount).contains(keyWords)
                            || log.userAccount.contains(keyWords))) {
                found.add(log);
            }
        }
        sortByApplyTime(found, true);
        return found;
    }

    /** 患者的 serviceLogId、serviceLogType、userAccount、userName、userHeadImage、applyTime、serviceProviderAccount */
    private JsonObject logJson(ServiceLog log) {
        JsonObject o = new JsonObject();
        PlatformServer.put(o, "serviceLogId", log.serviceLogId);
        PlatformServer.put(o, "serviceLogType", log.type);
        PlatformServer.put(o, "userAccount", log.userAccount);
        PlatformServer.put(o, "userName", userName(log.userAccount));
        JsonObject profile = server.chat.profile(log.userAccount, false);
        PlatformServer.put(o, "userHeadImage", profile == null ? "" : PlatformServer.str(profile, "imagePath"));
        PlatformServer.put(o, "serviceProviderAccount", log.doctorAccount);
        PlatformServer.put(o, "applyTime", log.applyTime);
        return o;
    }

    private String userName(String account) {
        JsonObject profile = server.chat.profile(account, false);
        return profile == null ? account : PlatformServer.str(profile, "userName");
    }

    private State.Doctor doctorByUserAccount(String account) {
        for (State.Doctor doctor : server.state.doctors) {
            if (doctor.userAccount.equals(account)) {
                return doctor;
            }
        }
        return null;
    }

    private static State.Member member(State.Team team, String account) {
        for (State.Member m : team.members) {
            if (m.account.equals(account)) {
                return m;
            }
        }
        return null;
    }

    private List<State.Member> teamOrSelf(State.Doctor d) {
        State.Team team = server.state.team(d.teamId);
        if (team != null) {
            return team.members;
        }
        State.Member self = new State.Member();
        self.account = d.userAccount;
        self.name = d.userName;
        self.picUrl = d.imagePath;
        return Collections.singletonList(self);
    }

    private static void sortByApplyTime(List<ServiceLog> logs, final boolean newestFirst) {
        Collections.sort(logs, new Comparator<ServiceLog>() {
            @Override
            public int compare(ServiceLog a, ServiceLog b) {
                return newestFirst ? b.applyTime.compareTo(a.applyTime) : a.applyTime.compareTo(b.applyTime);
            }
        });
    }

    private static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        return all.subList(Math.min(all.size(), (pageNum - 1) * pageSize), Math.min(all.size(), pageNum * pageSize));
    }

    /** 分页的公共字段：totalCount 为条数，pageCount 为页数（没有记录为 0） */
    private static JsonObject paged(int total, int pageNum, int pageSize) {
        JsonObject r = PlatformServer.ok();
        r.addProperty("totalCount", total);
        r.addProperty("pageNum", pageNum);
        r.addProperty("pageCount", pageSize <= 0 ? (total > 0 ? 1 : 0) : (total + pageSize - 1) / pageSize);
        return r;
    }

    private static int intOf(JsonObject body, String key, int def) {
        String v = PlatformServer.str(body, key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** timeFlag "1"/"2"/"3" → am/pm/night，其他为 null */
    private static String period(String timeFlag) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (String.valueOf(i + 1).equals(timeFlag)) {
                return PERIODS[i];
            }
        }
        return null;
    }

    private static Calendar day(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(dayFormat().parse(date));
            return c;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** 周一为 1、周日为 7（与个人中心的排班表相同） */
    private static int weekday(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        f.setLenient(false);
        return f;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
