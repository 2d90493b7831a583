/*
 * Shows one health alarm that arrives as a Serializable ZztjAlarmInfo under the extra key
 * "alarmInfo". It fills the title, time and message, and the doctor's advice when present.
 */
package cn.sytalor.dc.activity.health;

import android.os.Bundle;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.db.entitys.ZztjAlarmInfo;

import roboguice.inject.InjectView;

public class AlarmDetailActivity extends BaseActivity {
    @InjectView(R.id.alarm_detail_title)
    TextView alarmTitle;   //告警类型
    @InjectView(R.id.alarm_detail_time)
    TextView alarmTime; //告警时间
    @InjectView(R.id.alarm_detail_msg)
    TextView alarmMsg;  //告警信息
    @InjectView(R.id.alarm_detail_value)
    TextView alarmValue;//医生建议
    private ZztjAlarmInfo alarmInfo;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_health_alarm_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_mssage_activity_title);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is filled, and the text views keep their layout defaults.
        if (bundle != null){
            alarmInfo = (ZztjAlarmInfo) bundle.getSerializable("alarmInfo");
            initView(alarmInfo);
        }
    }

    private void initView(ZztjAlarmInfo alarmInfo) {
        if (alarmInfo != null){
            alarmTitle.setText(alarmInfo.getMessageTitle());
            alarmTime.setText(alarmInfo.getAtTime());
            // The user name is joined directly in front of the message content, with no separator.
            alarmMsg.setText(alarmInfo.getUserName() + alarmInfo.getMessageContent());
            // The advice view is filled only when the alarm value has non-whitespace text, with
            // the localized doctor's-advice label placed before it.
            if (alarmInfo.getAlarmValue() != null && !alarmInfo.getAlarmValue().trim().isEmpty()){
                String docAdvice = getResources().getString(R.string.doctor_advise);
                alarmValue.setText(docAdvice + alarmInfo.getAlarmValue());
            }
        }
    }
}
