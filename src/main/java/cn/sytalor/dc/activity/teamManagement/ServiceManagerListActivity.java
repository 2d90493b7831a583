/*
 * Scheduling screen where four rows each open DutyManagementActivity for one service code, and a
 * checkbox switches the doctor between on duty and on leave on the server. onCreate queries the
 * current state, and the response sets the checkbox and shows or hides the service rows. Changing
 * the checkbox stores "1" or "0" in isOn and posts a change request. When that request succeeds,
 * the state is queried again, so the screen reflects the value the server reports.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.ChangeRegOn;
import cn.sytalor.dc.platform.GetRegOn;
import cn.sytalor.dc.platform.GetRegOn.GetRegOnResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.util.GsonUtil;

import roboguice.inject.InjectView;

/**
 *团队管理
 */
public class ServiceManagerListActivity extends BaseActivity implements PlatformExecuteListener {

    @InjectView(R.id.zx_layout_id)
    RelativeLayout zxLayout;
    @InjectView(R.id.yczd_layout_id)
    RelativeLayout yczdLayout;
    @InjectView(R.id.mftw_layout_id)
    RelativeLayout mftwLayout;
    @InjectView(R.id.pgjy_layout_id)
    RelativeLayout pgjyLayout;
    @InjectView(R.id.work_checkbox)
    CheckBox workCheckBox;//1上班；0休假
    @InjectView(R.id.service_layout_id)
    LinearLayout mBaseServiceLayout;
    /**
     * Tags used to route responses in onPlatformExecuted.
     */
    private final String GET_REG_ON = "getRegOn";
    private final String CHANGE_REG_ON = "changeRegOn";
    /**
     * Last state chosen with the checkbox, "1" for on duty and "0" for leave; changeRegOn reads
     * it, so it must be set before that call.
     */
    private String isOn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.service_manager_list_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("排班管理");
        zxLayout.setOnClickListener(this);
        yczdLayout.setOnClickListener(this);
        mftwLayout.setOnClickListener(this);
        pgjyLayout.setOnClickListener(this);
        // The query is asynchronous; its response sets the checkbox and the service rows.
        getRegOn();
        workCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle posts a change immediately.
                if(isChecked){//1上班；0休假
                    isOn = "1";
                    changeRegOn();
                }else{
                    isOn = "0";
                    changeRegOn();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One intent serves all four rows, and it is started only for the four known ids.
        Intent intent = new Intent(ServiceManagerListActivity.this, DutyManagementActivity.class);
        //进入该界面中转获得的参数有：
        //serviceCode`服务类型
        //serviceName`服务名称
        switch (v.getId()) {
            // Each row passes a service code together with its display name.
            case R.id.zx_layout_id:
                intent.putExtra("serviceCode", "zx");
                intent.putExtra("serviceName", "咨询");
                startActivity(intent);
                break;
            case R.id.yczd_layout_id:
                intent.putExtra("serviceCode", "yczd");
                intent.putExtra("serviceName", "远程诊断");
                startActivity(intent);
                break;
            case R.id.mftw_layout_id:
                intent.putExtra("serviceCode", "mftw");
                intent.putExtra("serviceName", "免费提问");
                startActivity(intent);
                break;
            case R.id.pgjy_layout_id:
                intent.putExtra("serviceCode", "pgjy");
                intent.putExtra("serviceName", "评估建议");
                startActivity(intent);
                break;
        }
    }

    public void getRegOn(){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, "正在处理，请稍后");
        // The query carries no arguments.
        GetRegOn data = new GetRegOn();
        clientUtils.httpPost(GET_REG_ON, "/hrs/servlet/getRegOn", data);
    }

    public void changeRegOn(){
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, "正在处理，请稍后");
        // Sends the value stored in isOn.
        ChangeRegOn data = new ChangeRegOn(isOn);
        clientUtils.httpPost(CHANGE_REG_ON, "/hrs/servlet/changeRegOn", data);
    }

    @Override
    public void onPlatformExecuted(boolean succss, String api, String result, PagingResult page) {
        if(succss){
            if(api.equals(GET_REG_ON)){//查询医生接单在线状态
                GetRegOnResponse rsp = GsonUtil.json2bean(result, GetRegOnResponse.class);
                String isOpen = rsp.getIsOn();
                // Values other than "1" and "0" leave the checkbox and the service rows unchanged.
                if(isOpen.equals("1")){// 1：上班；0:休假
                    workCheckBox.setChecked(true);
                    mBaseServiceLayout.setVisibility(View.VISIBLE);
                }else if(isOpen.equals("0")){
                    workCheckBox.setChecked(false);
                    mBaseServiceLayout.setVisibility(View.GONE);
                }
            }else if(api.equals(CHANGE_REG_ON)){//切换排班状态
                // Queries the server again instead of trusting the local checkbox state.
                getRegOn();
            }
        }
    }

    /**
     * Errors are ignored, and nothing is reverted here.
     */
    @Override
    public void onPlatformException(String exceptionApi, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String api) {

    }

}
