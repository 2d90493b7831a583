/*
 * Shows a menu of nine self-test entries, each opening its own activity. onCreate reads
 * userAccount from the launching intent and registers the activity as the click listener for every
 * entry view. onClick maps the clicked view id to a target activity class and passes userAccount
 * on unchanged, so each target screen gets the same account this screen received.
 */
package cn.sytalor.dc.activity.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.fetus.FetusListActivity;

import roboguice.inject.InjectView;

/**
 * 个人自测
 */
public class SelfExaminationActivity extends BaseActivity{
    @InjectView(R.id.blood_pressure)
    TextView bloodPressure;
    @InjectView(R.id.blood_glucose)
    TextView bloodGlucose;
    @InjectView(R.id.blood_coagulation)
    TextView bloodCoagulation;
    @InjectView(R.id.uric_acid)
    TextView uricAcid;
    @InjectView(R.id.cholesterol)
    TextView cholesterol;
    @InjectView(R.id.body_temperature)
    TextView bodyTempreature;

    @InjectView(R.id.urine_analysis)
    TextView urineAnalysis;
    @InjectView(R.id.ecg_monitoring)
    TextView ecgMonitoring;
    @InjectView(R.id.fetal_heart_beat)
    TextView tvFetalHeartBeat;
    private String userAccount;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_health_self_examination);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_self_examination);

        // May be null if the launching intent has no "userAccount" extra. It is forwarded as is.
        userAccount = getIntent().getStringExtra("userAccount");

        // Every view registered here needs a matching case in onClick, otherwise tapping it falls
        // to the default branch and does nothing.
        bloodPressure.setOnClickListener(this);
        bloodGlucose.setOnClickListener(this);
        bloodCoagulation.setOnClickListener(this);
        uricAcid.setOnClickListener(this);
        cholesterol.setOnClickListener(this);
        urineAnalysis.setOnClickListener(this);
        ecgMonitoring.setOnClickListener(this);
        bodyTempreature.setOnClickListener(this);
        tvFetalHeartBeat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One Intent is built per click. Only its target class changes between cases, and every
        // case adds the same "userAccount" extra.
        Intent intent = new Intent();
        // The case order differs from the registration order in onCreate. Matching is by view id,
        // so the order has no effect.
        switch (v.getId()) {
            case R.id.blood_pressure:
                intent.setClass(this, BloodPressureActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.blood_glucose:
                intent.setClass(this, BloodGlucoseActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.blood_coagulation:
                intent.setClass(this, BloodCoagulationActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.cholesterol:
                intent.setClass(this, CholesterolActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.uric_acid:
                intent.setClass(this, UricAcidActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.body_temperature:
                intent.setClass(this, TemperatureActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.urine_analysis:
                intent.setClass(this, UrineAnalysisActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            case R.id.ecg_monitoring:
                intent.setClass(this, ECGMonitoringActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            // The fetal heart beat entry opens an activity from the fetus package rather than this
            // health package, and gets the same userAccount extra as the rest.
            case R.id.fetal_heart_beat:
                intent.setClass(this, FetusListActivity.class);
                intent.putExtra("userAccount", userAccount);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
