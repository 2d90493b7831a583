/*
 * Hosts two pages in a ViewPager, a new-quiz page at index 0 and the history page at index 1, with
 * a title button for each. Button clicks and swipes both go through setBtnBgMethod. It highlights
 * the chosen title, shows that title's icon and asks that child fragment to load its data. Outside
 * callers push updates in through getBroadcastReceiver or updateFreeQuizList, which forward to the
 * children.
 */
package cn.sytalor.dc.activity.freeQuiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class MFTWFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "FreeQuizActivity";
    /**
     * These hold view ids, so setBtnBgMethod can switch on them the same way onClick switches on
     * clicked ids.
     */
    private final int TITLE_BAR_TYPE_LEFT = R.id.new_quiz_btn;
    private final int TITLE_BAR_TYPE_RIGHT = R.id.historcal_data_btn;
    //滑动页面控件
    @InjectView(R.id.vPager)
    private ViewPager vPager;
    @InjectView(R.id.new_quiz_btn)
    private TextView newQuizBtn;
    @InjectView(R.id.historcal_data_btn)
    private TextView historcalDataBtn;
    @InjectView(R.id.new_image_icon_id)
    private ImageView newImageIcon;
    @InjectView(R.id.history_image_icon_id)
    private ImageView historyImageIcon;
    private HistoricalDataFragment historicalDataFragment;
    private NewQuizFragment newQuizFragment;
    /**
     * The order of adds fixes the page indices: 0 is the new-quiz page and 1 is the history page.
     */
    private ArrayList<Fragment> fragmentsList;
    protected Handler chatObserverhandler = new Handler();
    boolean isRefreshingChat = false;
    String messageList = null;
    String tagId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mftw_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragments();
    }

    private void initFragments() {
        historicalDataFragment = new HistoricalDataFragment();
        newQuizFragment = new NewQuizFragment();
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(newQuizFragment);
        fragmentsList.add(historicalDataFragment);
        vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        vPager.setCurrentItem(0);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Page 0 is already current when the adapter is set, so no page-selected callback fires
        // for it. This call highlights the first tab and starts its load.
        setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
        newQuizBtn.setOnClickListener(this);
        historcalDataBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_quiz_btn:
                // When the page actually changes, setCurrentItem also fires onPageSelected, so
                // setBtnBgMethod runs a second time for the same tab.
                setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
                vPager.setCurrentItem(0);
                break;
            case R.id.historcal_data_btn:
                setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
                vPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void setBtnBgMethod(int typeId) {
        switch (typeId) {
            case R.id.new_quiz_btn:
                newQuizBtn.setTextColor(getActivity().getResources().getColor(R.color.title_bar_bg));
                historcalDataBtn.setTextColor(getActivity().getResources().getColor(R.color.select_payment_attribute_values_text_color));
                newImageIcon.setVisibility(View.VISIBLE);
                historyImageIcon.setVisibility(View.GONE);
                if (newQuizFragment != null) {
                    newQuizFragment.getDataToQuiz();
                }
                break;
            case R.id.historcal_data_btn:
                historcalDataBtn.setTextColor(getActivity().getResources().getColor(R.color.title_bar_bg));
                newQuizBtn.setTextColor(getActivity().getResources().getColor(R.color.select_payment_attribute_values_text_color));
                historyImageIcon.setVisibility(View.VISIBLE);
                newImageIcon.setVisibility(View.GONE);
                if (historicalDataFragment != null) {
                    // On the first visit, this builds the history list and requests its first
                    // page; later visits only redraw it.
                    historicalDataFragment.getAdapter();
                }
                break;
            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageSelected(int arg0) {
            // Keeps the title highlight and data load in step when the user swipes instead of
            // tapping a title.
            switch (arg0) {
                case 0:
                    setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
                    break;
                case 1:
                    setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
                    break;
                default:
                    break;
            }
        }
    }

    //广播
    public void getBroadcastReceiver(Context context, Intent intent) {
        // Only the update_freeQuiz action is handled. The history page drops its date and keyword
        // filters and reloads from page 1, and the new-quiz page reloads too.
        if (intent.getAction().equals("update_freeQuiz")) {
            if (historicalDataFragment != null) {
                historicalDataFragment.getUpdateData();
            }
            if (newQuizFragment != null) {
                newQuizFragment.getNewQuiz();
            }
        }
    }

    /**
     * Unlike the broadcast path, this refreshes only the new-quiz page and leaves the history page
     * as it is.
     */
    public void updateFreeQuizList(){
        if(newQuizFragment != null){
            newQuizFragment.getNewQuiz();
        }
    }
}
