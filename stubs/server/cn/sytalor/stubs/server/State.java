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

    Doctor doctorByAccount(String account) {
        for (Doctor d : doctors) {
            if (d.account.equals(account)) {
                return d;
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
