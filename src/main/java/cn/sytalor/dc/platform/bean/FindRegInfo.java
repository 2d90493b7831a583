package cn.sytalor.dc.platform.bean;

/**
 * 排班列表（FindRegInfoList回复list）中的一天：上午am、下午pm、晚上night各为一组排班，
 * 每项带typeText（排班类型名称）。
 * 调用者直接用JSONObject读回复原文，不经过这个类，所以这里不声明字段。
 */
public class FindRegInfo {
}
