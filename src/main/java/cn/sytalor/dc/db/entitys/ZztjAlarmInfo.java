/*
 * Alarm record used both as an ActiveRecord row in ZZTJ_ALARM_INFO and as a Serializable object;
 * its data lives in public fields, and the getters and setAlarmState are plain accessors.
 */
package cn.sytalor.dc.db.entitys;

import java.io.Serializable;

import org.torvebex.activerecord.ActiveRecordBase;

/**
 * 告警信息：服务器告警列表的一行，也是本地表 ZZTJ_ALARM_INFO 的一行
 */
public class ZztjAlarmInfo extends ActiveRecordBase implements Serializable {

	/**
	 * A fixed id keeps Java serialization from deriving a new one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**信息编号*/
	public String id;
	/**对应诊疗数据的编号（ZztjEntity.id）*/
	public String normalId;
	/**身份证*/
	public String sfzh;
	/**用户名称*/
	public String userName;
	/**用户账号*/
	public String userId;
	/**告警时间*/
	public String atTime;
	/**状态："0" 未读，"1" 已读*/
	public String status;
	/**本地告警状态，新保存的告警为 "0"*/
	public String alarmState;
	/**SPLI_VALUE 列*/
	public String spliValue;
	/**信息标题*/
	public String messageTitle;
	/**信息内容*/
	public String messageContent;
	/**医生建议*/
	public String alarmValue;

	public void setAlarmState(String alarmState) {
		this.alarmState = alarmState;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getAtTime() {
		return atTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getAlarmValue() {
		return alarmValue;
	}
}
