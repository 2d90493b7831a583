/*
 * Hosts a two-page service management screen: a ViewPager holds a single-service list fragment at
 * index 0 and a service-package list fragment at index 1, and two title-bar buttons act as its
 * tabs. Tapping a button selects its page, while swiping fires the page listener, which marks the
 * matching button. Both paths go through setBtnBgMethod, which sets one button selected and the
 * other unselected. The pager and listeners are set up in onViewCreated, once the layout exists.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/***
 * 服务管理
 */
public class ServiceManagementFragment extends BaseFragment implements View.OnClickListener {
   /**
    * Its page index is what the title-bar buttons and the page listener keep in step.
    */
   @InjectView(R.id.vPager)
   private  ViewPager vPager ;                                  //页卡内容

    @InjectView(R.id.fragment_title_bar_left_button_id)
    private TextView titleBarleftBtn;

    @InjectView(R.id.fragment_title_bar_right_button_id)
    private TextView titleBarRightBtn;

    /**
     * Both ids serve as switch case labels in onClick and setBtnBgMethod, and as the argument
     * passed to setBtnBgMethod.
     */
    private final int TITLE_BAR_TYPE_LEFT = R.id.fragment_title_bar_left_button_id;  //标题栏左侧按钮ID

    private final int TITLE_BAR_TYPE_RIGHT = R.id.fragment_title_bar_right_button_id;  //标题栏右侧按钮ID

    private  BaseServiceFragment baseServiceListFragment;   //单项服务ListFragment
    private  PackageServiceFragment packageServiceListFragment;  //服务包ListFragment

    /**
     * Order fixes page indexes: element 0 is the single-service page and element 1 the package
     * page, matching setCurrentItem(0) and setCurrentItem(1) in onClick.
     */
    private ArrayList<Fragment> fragmentsList;                  //存储Fragment的集合



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View homeLayout = inflater.inflate(R.layout.service_fragment_layout, container, false);
        return homeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFragments();
        registerListener();
        // Starts with the left button selected to match page 0 chosen in initFragments.
        setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
    }

    /*** 初始化服务模块的各个fragment*/
    private void initFragments(){
        
        baseServiceListFragment = new BaseServiceFragment();
        packageServiceListFragment = new PackageServiceFragment();
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(baseServiceListFragment);
        fragmentsList.add(packageServiceListFragment);

        // The child fragment manager is used because the pages are nested inside this fragment, so
        // their lifecycle follows this one.
        vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        vPager.setCurrentItem(0);
        // Keeps the buttons in step when the user swipes instead of tapping.
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    private void registerListener() {
        /*** 设置标题栏左侧按钮被选中*/
        setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
        titleBarleftBtn.setOnClickListener(this);
        titleBarRightBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each tab sets the button state, then moves the pager; when the page actually changes,
        // onPageSelected sets the same state again.
        switch (v.getId()) {
            case TITLE_BAR_TYPE_LEFT: {
                /*** 设置标题栏左侧按钮被选中状态*/
                setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
                vPager.setCurrentItem(0);
            }
            break;
            case TITLE_BAR_TYPE_RIGHT: {
                /*** 设置标题栏右侧按钮被选中状态*/
                setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
                vPager.setCurrentItem(1);
            }
            break;
            default:break;
        }
    }

    /** 设置标题栏左。右侧按钮被选中、未被选中状态 */
    private void setBtnBgMethod(int typeId) {
        // Any id other than the two title-bar ids leaves both buttons unchanged.
        switch (typeId) {
            case TITLE_BAR_TYPE_LEFT: {
                titleBarleftBtn.setSelected(true);
                titleBarRightBtn.setSelected(false);

            }
            break;
            case TITLE_BAR_TYPE_RIGHT: {
                titleBarleftBtn.setSelected(false);
                titleBarRightBtn.setSelected(true);
            }
            break;
            default:break;
        }
    }

    //声明一个OnPageChangeListener
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With two fragments only positions 0 and 1 exist; any other position changes nothing.
            switch (position) {
                case 0:
                    setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
                    break;
                case 1:
                    setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
