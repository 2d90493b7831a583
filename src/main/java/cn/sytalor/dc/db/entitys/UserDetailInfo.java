package cn.sytalor.dc.db.entitys;

import org.torvebex.activerecord.ActiveRecordBase;

/**
 * Active-record entity of user profile fields. Every field, including dates such as csrq and
 * rqJdrq, is a String stored as supplied.
 */
public class UserDetailInfo extends ActiveRecordBase {
	
	/**性别**/
	public String xb;
	/**生日**/
	public String csrq;
	/**证件类型**/
	public String hjlb;
	/**身份证号**/
	public String sfzh;
	/**荣获信息**/
	public String rhxx;
	/**现居住地*/
	public String xxdzXzj;
	/**籍贯**/
	public String xxdzCjl;
	/**通信地址*/
	public String xxhzdz;
	/**工作单位**/
	public String gzdw;
	/**职业*/
	public String zy;
	/**学历*/
	public String whcd;
	/**同意转诊医生**/
	public String ysZrys;
	/**第一次就诊医生**/
	public String ysJdys;
	/**第一次就诊日期**/
	public String rqJdrq;
	/**联络人姓名**/
	public String jhr;
	/**联络人联系方式**/
	public String jhrdh;
	/**档案编号**/
	public String dabh;
	/**档案状态**/
	public String dazt;
	/**用户名**/
	public String xm;
	/**手机号**/
	public String phone;
	/**就诊机构名称**/
	public String jkdajgmc;
	/**医疗证号**/
	public String ylzh;
	/**现住址**/
	public String xxdzZrc;
	//信息
	public String xx;
}
