package cn.sytalor.dc.db.entitys;

import org.torvebex.activerecord.ActiveRecordBase;

/**
 * 家庭成员：本地表 FAMILY_MANAGEMENT_DATA 的一行
 */
public class FamilyManagementData extends ActiveRecordBase {

	/**成员的用户编号*/
	public String id;
	/**身份证号*/
	public String sfzh;
	/**身份证验证状态*/
	public String validateSfzh;
}
