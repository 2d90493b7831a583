/*
 * Hosts a two-page pager for remote diagnosis: new applications on page 0 and history on page 1.
 * Two title tabs are kept in step with the pager. Tab taps and swipes both go through
 * `setBtnBgMethod` to highlight one tab, and a page selection also refreshes that page's data. A
 * receiver for the "android.intent.action.yczd.refresh" action, registered in `onViewCreated` and
 * unregistered in `onDestroy`, refreshes both child fragments.
 */
package cn.sytalor.dc.activity.remoteDiagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class YCZDFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The tab view ids double as the type codes that `setBtnBgMethod` switches on.
	 */
	private final int TITLE_BAR_TYPE_LEFT = R.id.new_application_diagnosis_btn;
	private final int TITLE_BAR_TYPE_RIGHT = R.id.historcal_diagnosis_data_btn;
	@InjectView(R.id.vPager)
	private ViewPager vPager;
	@InjectView(R.id.new_application_diagnosis_btn)
	private TextView newRemoteDiagnosisBtn;
	@InjectView(R.id.new_image_icon_id)
	private ImageView newImageIcon;
	@InjectView(R.id.historcal_diagnosis_data_btn)
	private TextView historcalDataBtn;
	@InjectView(R.id.history_image_icon_id)
	private ImageView historyImageIcon;
	private NewApplicationFragment newQuizFragment;
	private HistoricalDiagnosisDataFragment historicalDataFragment;
	private ArrayList<Fragment> fragmentsList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.yczd_fragment_layout, container, false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 注册广播
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.yczd.refresh");
		// Registered on the host activity and paired with the unregister in `onDestroy`.
		getActivity().registerReceiver(receiver, intentFilter);

		initFragment();

	}

	private void initFragment() {
		historicalDataFragment = new HistoricalDiagnosisDataFragment();
		newQuizFragment = new NewApplicationFragment();

		fragmentsList = new ArrayList<Fragment>();
		// The add order fixes the indices 0 = new and 1 = history, which `onClick` and
		// `onPageSelected` rely on.
		fragmentsList.add(newQuizFragment);
		fragmentsList.add(historicalDataFragment);
		// The child fragment manager keeps the pages nested inside this fragment.
		vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragmentsList));

		// The page listener is attached afterwards, so this selection triggers no `onPageSelected`
		// refresh; the tab highlight is set directly below instead.
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());

		setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
		newRemoteDiagnosisBtn.setOnClickListener(this);
		historcalDataBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Sets the highlight immediately. When the page actually changes, `onPageSelected` then
		// reapplies it and reloads that page's data.
		switch (v.getId()) {
		case R.id.new_application_diagnosis_btn:
			setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
			vPager.setCurrentItem(0);
			break;
		case R.id.historcal_diagnosis_data_btn:
			setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
			vPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * The chosen tab gets the `title_bar_bg` colour and shows its indicator; the other tab gets
	 * the secondary colour and its indicator is set to `GONE`. An unknown id changes nothing.
	 */
	private void setBtnBgMethod(int typeId) {
		switch (typeId) {
		case R.id.new_application_diagnosis_btn:
			newRemoteDiagnosisBtn.setTextColor(getActivity().getResources()
					.getColor(R.color.title_bar_bg));
			historcalDataBtn.setTextColor(getActivity().getResources()
					.getColor(R.color.select_payment_attribute_values_text_color));
			newImageIcon.setVisibility(View.VISIBLE);
			historyImageIcon.setVisibility(View.GONE);
			break;
		case R.id.historcal_diagnosis_data_btn:
			historcalDataBtn.setTextColor(getActivity().getResources()
					.getColor(R.color.title_bar_bg));
			newRemoteDiagnosisBtn.setTextColor(getActivity().getResources()
					.getColor(R.color.select_payment_attribute_values_text_color));
			historyImageIcon.setVisibility(View.VISIBLE);
			newImageIcon.setVisibility(View.GONE);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// Only two pages exist, so other positions are ignored.
			switch (arg0) {
			case 0:
				setBtnBgMethod(TITLE_BAR_TYPE_LEFT);
				newQuizFragment.getYczdNewApplicationServiceList();
				break;
			case 1:
				setBtnBgMethod(TITLE_BAR_TYPE_RIGHT);
				historicalDataFragment.updateDate();
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.yczd.refresh")) {

				// The child fragments stay null until `initFragment` runs, so each is checked
				// before it is refreshed.
				if (newQuizFragment != null) {
					newQuizFragment.getYczdNewApplicationServiceList();
				}
				if (historicalDataFragment != null) {
					historicalDataFragment.updateDate();
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the registration in `onViewCreated`, or the activity keeps a receiver that
		// points at a destroyed fragment.
		getActivity().unregisterReceiver(receiver);
	}

}
