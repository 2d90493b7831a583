/*
 * Team tab with two entry rows: the management row opens TeamManagerListActivity and the
 * work-group row opens ServiceManagerListActivity.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;

import roboguice.inject.InjectView;

/**
 * 团队页面
 */
public class TeamMangerFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.team_frament_management_layout_id)
    RelativeLayout teamFramentManagement;
    @InjectView(R.id.team_frament_work_layout_id)
    RelativeLayout teamFramentWork;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeLayout = inflater.inflate(R.layout.team_fragment_layout, container, false);
        return homeLayout;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // Listeners are set after super.onViewCreated, once the view exists; both rows route to
       // this fragment's onClick.
       teamFramentManagement.setOnClickListener(this);
        teamFramentWork.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's id; any other id does nothing.
        switch (v.getId()) {

            //  成员管理
            case R.id.team_frament_management_layout_id:
                startActivity(TeamManagerListActivity.class);
                break;

            //  工作群
            case R.id.team_frament_work_layout_id:
                startActivity(ServiceManagerListActivity.class);
                break;

            default:
                break;
        }
    }
}
