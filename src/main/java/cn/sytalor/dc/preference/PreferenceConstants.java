package cn.sytalor.dc.preference;

public class PreferenceConstants {

    public static String SYS_TEST_FLAG = "Y";

    /** 设置成前后台模式 */
    public static final String TICKER = "TICKER";// notify是否显示 Ticker
    public static final String TITLE = "TITLE";// notify Title
    public static final String TITLE_TEXT = "TITLE_TEXT";// notify内容
    public static final String WARN_VIBRATION = "warn_vibration";// 是否振动提示
    public static final String WARN_RINGTONE = "warn_ringtone";// 是否铃声提示
    public static final String WARN_LED = "warn_led";// LED提示

    /*********************** xmpp config ************************/
    /**
     * boolean 配置 <br />
     * 如果用户已经登录则自动登录
     */
    public static final String XMPP_AUTO_LOGIN = "auto_login";

    /** boolean 配置 <br/> 如果登录失败则自动重连 */
    public static final String XMPP_AUTO_RECONNECT = "auto_reconnect";

    /** boolean 配置 <br/> 是否启用SSL */
    public static final String XMPP_SSL = "xmpp_ssl";

    /** boolean 配置 <br/> debug模式，xmppTask输出debug信息 */
    public static final String XMPP_DEBUG = "xmpp_debug";

    /** string 配置 <br/> xmpp服务器地址 */
    public static final String XMPP_SERVER = "xmpp_server";

    /** string 配置 <br/> xmpp服务器端口 */
    public static final String XMPP_PORT = "xmpp_port";

    /********************** user info **************************/
    /** string 配置 <br/> 用户名、登录帐号、手机号码 */
    public static final String ACCOUNT = "ACCOUNT";

    /** string 配置 <br/> 用户密码 */
    public static final String PASSWORD = "PASSWORD";

    /** string 配置 <br/> 资源标识 */
    public static final String IMEI = "IMEI";

    /** string 配置 <br/> 姓名 */
    public static final String NAME = "NAME";

    /** string 配置 <br/> 昵称 */
    public static final String NICKNAME = "NICKNAME";

    /** string 配置 <br/> 身份证号 */
    public static final String SFZH = "SFZH";

    /** string 配置 <br/> 手机号码 */
    public static final String MOBILE = "MOBILE";

    /** string 配置 <br/> 医院名称 */
    public static final String HOSPITAL_NAME = "HOSPITAL_NAME";

    /** string 配置 <br/> 科室名称 */
    public static final String HOSPITAL_DEPT_NAME = "deptName";

    // 用户账号标识
    public static final String USER_ACCOUNT = "USER_ACCOUNT";

    /** string 配置 <br/> 用户ID (跟自己的所有会话都记录此标识) */
    public static final String USER_ID = "USER_ID";

    /** string 配置 <br/> 用户口令 */
    public static final String TOKEN = "TOKEN";

    /** boolean 配置 <br/> 是否修改过用户信息 */
    public static final String IS_REGISTER = "IS_REGISTER";

    /** boolean 配置 <br/> 是否首次登录 */
    public static final String IS_NEW_REGISTER = "IS_NEW_REGISTER";

    /** boolean 配置 <br/> 是否记住密码 */
    public static final String REMEMBER_PWD = "REMEMBER_PWD";

    /** String 配置 <br/> 最后一次版本更新检测时间 */
    public static final String LAST_CHECK_UPDATE_TIME = "LAST_CHECK_UPDATE_TIME";

    /** boolean 配置 <br/> 最后一次获取用户具体信息的时间 */
    public static final String GET_USER_INFO_TIME = "GET_USER_INFO_TIME";
    /** boolean 配置 <br/> 最后一次获取用户关联信息（病例等）的时间 */
    public static final String GET_USER_RELATIVE_INFO_TIME = "GET_USER_RELATIVE_INFO_TIME";

    /** 修改个人信息字段 */
    public static final String GENDER = "GENDER"; // 性别
    public static final String EXPERT_AREA = "EXPERT_AREA"; // 专长
    public static final String BIRTHDAY = "BIRTHDAY"; // 生日
    public static final String DESCRIPTION = "DESCRIPTION"; // 描述
    public static final String IS_GESTURE_PWD_ON = "IS_GESTURE_PWD_ON"; // 是否开启手势密码
    public static final String IS_FIRST_SET_GESTURE_PWD = "IS_FIRST_SET_GESTURE_PWD"; // 是否初次设置手势密码
    public static final String IS_NOTIFY_ON = "IS_NOTIFY_ON"; // 提示音和铃声
    public static final String LAST_NOTIFY_V1_TIME = "LAST_NOTIFY_V1_TIME"; // 上次提示V1医生（原版本医生）的时间

    /** String 配置 <br/> 用户头像地址 **/
    public static final String USER_AVATAR_URL = "USER_AVATAR_URL";

    /** boolean 配置 <br/> 用户头像刷新时间 **/
    public static final String AVATAR_REFRESH_TIME = "AVATAR_REFRESH_TIME";

    /********************** activity extras *********************/
    /** 注册页面传过来的手机号码 */
    public static final String BUNDLE_REGISTER_PHONE = "registerPhone";

    /** 注册页面传过来的用户名 */
    public static final String BUNDLE_REGISTER_USER_NAME = "registerUserName";

    /** 用户失败原因返回值 */
    public static final String BUNDLE_FAIL_REASON = "failReason";

    /** 医生认证失败原因返回值 */
    public static final String BUNDLE_DOCTOR_AUTHENTICATIONFAIL_REASON = "doctorAuthenticationReason";

    /** 跳转到登录方式页面的类型 */
    public static final String BUNDLE_LOGIN_MODE = "dcLoginMode";

    /** 跳转到登录方式页面回到首页的登录成功消息 */
    public static final String BUNDLE_LOGIN_MODE_RESULT_CODE = "loginModeResultCode";

    /** 认证状态字符串 */
    public static final String BUNDLE_STATUS_STR = "statusStr";

    // 系统用到的临时文件存储名称
    public static final String SYS_GENERAL_IMAGE_TEMP_FILE_NAME = "generalImage";
    public static final String SYS_HEAD_IMAGE_TEMP_FILE_NAME = "headImage";

    /** String 配置 <br/> 分享的医生ID */
    public static final String SHARE_DOCTOR_ID = "doctorId";

    /** string 配置 <br/> 所在专科类型（即擅长的专科） **/
    public static final String ZY_TYPE = "ZY_TYPE";

    /** string 配置 <br/> 所在专科类型文本描述（即擅长的专科） **/
    public static final String ZY_TYPE_TEXT = "ZY_TYPE_TEXT";

    /** 认证状态 */
    public static final String AUTH_STATE = "AUTH_STATE";

    /**
     * 分享的医生编码
     */
    public static final String SHARE_DOCTOR_CODE = "doctorCode";
    /**
     * string 配置 <br/> 注册的时候上个页面传的推荐码
     */
    public static final String RECOMMEND_CODE = "recommendCode";

    // 服务器相关:HTTP
    public static final String HTTP_DEFAULT_SCHEME = "http";
    public static final String HTTP_DEFAULT_SERVER = "www.clinic-platform.example";
    public static final String HTTP_DEFAULT_PORT = "80";

    public static final String HTTP_SCHEME = "HTTP_SCHEME";
    public static final String HTTP_SERVER = "HTTP_SERVER";
    public static final String HTTP_PORT = "HTTP_PORT";

    // 用于对讲机的的配置信息
    public static final String TALKBACK_ACCOUNT = "outerTalkbackSipAccount";
    public static final String TALKBACK_PASSWROD = "outerTalkbackSipPassword";
    public static final String TALKBACK_DOMAIN = "outerTalkbackSipDomain";
    public static final String TALKBACK_IP = "outerTalkbackSipIp";
    public static final String TALKBACK_PORT = "outerTalkbackSipPort";


    public static final String FILESERVER_URL = "fileServerUrl";
}
