/*
 * Stands in for the platform's database behind the HTTP API (server replacement, test scope).
 * Loaded from stubs/server/seed.json with Gson; PlatformServer reads and changes it while it runs.
 */
package cn.sytalor.stubs.server;

import java.util.ArrayList;
import java.util.List;

public class State {

    public List<Doctor> doctors = new ArrayList<Doctor>();
    public List<Team> teams = new ArrayList<Team>();
    /** 医生执业类型（zyType）及其职称（title）；value "0" 为自填文字 */
    public List<ZyType> zyTypes = new ArrayList<ZyType>();
    /** 地区树：省 - 市 - 区县 - 乡镇街道（全国的代码为 "0086"，它的下一级是 areas） */
    public List<Area> areas = new ArrayList<Area>();

    /** 一个医生账号：登录、个人信息、附加信息、团队与认证状态 */
    public static class Doctor {
        public String account;
        public String password;
        public String userId;
        public String userAccount;
        public String userName;
        public String nickName;
        public String mobile;
        public String sex;
        public String birthday;
        public String sfzh;
        public String imagePath;
        public String recommendCode;
        /** 所在团队，空 = 未加入团队 */
        public String teamId;
        public String doctorId;
        public String doctorCode;
        /** 认证状态 0-待认证 1-成功 2-驳回 3-未认证 */
        public String oauthStatus;
        public String noCheckReason;
        /** 登录模式 1-上班 2-自由 */
        public String loginMode;
        public String description;
        public String expertArea;
        public String hospitalName;
        public String deptName;
        public String zyType;
        /** 只在 zyType 为 "0" 时使用 */
        public String zyTypeText;
        public String title;
        /** 只在 title 为 "0" 时使用 */
        public String titleText;
        /** 对讲（SIP）设备账号，空 = 没有 */
        public String sipAccount;
        public String sipPassword;
        /** 最近一次提交的认证资料，未提交为 null */
        public AuthRequest authRequest;
    }

    /** 医生认证（docOauthInfoServlet）提交的资料，字段同请求体 */
    public static class AuthRequest {
        public String sfzPositive;
        public String sfzContrary;
        public String sex;
        public String zyType;
        public String name;
        public String sfzh;
        public String zyTypeText;
        public String zyzgzPositive;
        public String zyzgzContrary;
        /** 推荐人的推荐码 */
        public String recommendCode;
        public String docAddressId;
        public String docAddr;
    }

    public static class Team {
        public String teamId;
        public String name;
        public List<Member> members = new ArrayList<Member>();
    }

    public static class Member {
        public String account;
        public String name;
        public String phone;
        public String gender;
        public String picUrl;
        public String code;
    }

    public static class ZyType {
        public String value;
        public String name;
        public List<Title> titles = new ArrayList<Title>();
    }

    public static class Title {
        public String value;
        public String name;
    }

    public static class Area {
        public String code;
        public String name;
        public List<Area> children = new ArrayList<Area>();
    }

    Doctor doctorByAccount(String account) {
        for (Doctor d : doctors) {
            if (d.account.equals(account)) {
                return d;
            }
        }
        return null;
    }

    Doctor doctorByMobile(String mobile) {
        for (Doctor d : doctors) {
            if (d.mobile.equals(mobile)) {
                return d;
            }
        }
        return null;
    }

    /** 下一级地区；"0086" 为省份，不认识的代码为 null */
    List<Area> childAreas(String code) {
        return "0086".equals(code) ? areas : childAreas(areas, code);
    }

    private static List<Area> childAreas(List<Area> level, String code) {
        for (Area a : level) {
            if (a.code.equals(code)) {
                return a.children;
            }
            List<Area> found = childAreas(a.children, code);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Team team(String teamId) {
        for (Team t : teams) {
            if (t.teamId.equals(teamId)) {
                return t;
            }
        }
        return null;
    }

    ZyType zyType(String value) {
        for (ZyType z : zyTypes) {
            if (z.value.equals(value)) {
                return z;
            }
        }
        return null;
    }
}
