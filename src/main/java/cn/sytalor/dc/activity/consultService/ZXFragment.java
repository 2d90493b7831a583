/*
 * Hosts a two-page ViewPager of current and historical consultation lists. Two text tabs and their
 * indicator icons are kept in step with the page shown. Tab clicks move the pager, and the pager's
 * page-selected callback re-highlights the tab and reloads that page's list. A broadcast receiver
 * registered in onViewCreated and unregistered in onDestroy reloads both lists when a refresh
 * action arrives.
 */
package cn.sytalor.dc.activity.consultService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

public class ZXFragment extends BaseFragment implements View.OnClickListener {

	private final int TITLE_BAR_TYPE_LEFT = R.id.current_consult_btn;
	private final int TITLE_BAR_TYPE_RIGHT = R.id.historcal_consult_btn;
	@InjectView(R.id.current_consult_btn)
	private TextView currentDataBtn;
	@InjectView(R.id.historcal_consult_btn)
	private TextView historcalDataBtn;
	@InjectView(R.id.vPager)
	private ViewPager vPager;
	@InjectView(R.id.current_image_icon_id)
	private ImageView currentImageIcon;
	@InjectView(R.id.history_image_icon_id)
	private ImageView historyImageIcon;
	private ArrayList<Fragment> fragmentsList;
	private HistoricalConsultFragment historicalConsultFragment;
	private CurrentConsultFragment currentConsultFragment;
	/**
	 * Created together with the fragment and registered on the host activity, so onDestroy must
	 * unregister it from that same activity.
	 */
	private RefreshUIObsever receiver = new RefreshUIObsever();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.zx_fragment_layout, container, false);
		
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFragments();
		IntentFilter filter = new IntentFilter("android.intent.action.zx.refresh");
		getActivity().registerReceiver(receiver, filter);
	}

	private void initFragments() {
		historicalConsultFragment = new HistoricalConsultFragment();
		currentConsultFragment = new CurrentConsultFragment();
		fragmentsList = new ArrayList<Fragment>();
		// Insertion order fixes the page indexes, 0 for current and 1 for historical, which
		// onClick and onPageSelected rely on.
		fragmentsList.add(currentConsultFragment);
		fragmentsList.add(historicalConsultFragment);
		// 给ViewPager设置适配器
		vPager.setAdapter(new MyFragmentPagerAdapter(
				getChildFragmentManager(), fragmentsList));
		vPager.setCurrentItem(0);// 设置当前显示的viewPage为选择项卡一
		
		vPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// The initial highlight matches page 0, the item shown first.
		setBtnBgMethod(R.id.current_consult_btn);
		currentDataBtn.setOnClickListener(this);
		historcalDataBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each tab sets its own highlight and moves the pager. When the page actually changes, the
		// pager's callback also reloads that page's list.
		switch (v.getId()) {
		case R.id.current_consult_btn:
			setBtnBgMethod(R.id.current_consult_btn);
			vPager.setCurrentItem(0);
			break;
		case R.id.historcal_consult_btn:
			setBtnBgMethod(R.id.historcal_consult_btn);
			vPager.setCurrentItem(1);
			break;
		}

	}
	

	/**
	 * The chosen tab gets the title bar color and a visible icon, and the other tab gets the
	 * alternate color with its icon hidden. Any other id leaves both tabs unchanged.
	 */
	private void setBtnBgMethod(int typeId) {
		switch(typeId){
		case R.id.current_consult_btn:
			currentDataBtn.setTextColor(getActivity().getResources().getColor(  R.color.title_bar_bg));
			historcalDataBtn.setTextColor(getActivity().getResources().getColor(  R.color.select_payment_attribute_values_text_color));
			currentImageIcon.setVisibility(View.VISIBLE);
			historyImageIcon.setVisibility(View.GONE);
			break;
		case R.id.historcal_consult_btn:
			historcalDataBtn.setTextColor(getActivity().getResources().getColor(  R.color.title_bar_bg));
			currentDataBtn.setTextColor(getActivity().getResources().getColor(  R.color.select_payment_attribute_values_text_color));

			historyImageIcon.setVisibility(View.VISIBLE);
			currentImageIcon.setVisibility(View.GONE);
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Selecting a page, by swipe or by tab, reloads that page's data, so positions other
			// than 0 and 1 do nothing.
			switch (position) {
			case 0:
				setBtnBgMethod(R.id.current_consult_btn);
				currentConsultFragment.getServiceLogQueueList();
				break;
			case 1:
				setBtnBgMethod(R.id.historcal_consult_btn);
				historicalConsultFragment.updateDate();
				break;
			default:
				break;
			}
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated and must use the same activity that
		// registered the receiver.
		getActivity().unregisterReceiver(receiver);
	};
	
	/**
	 * 接收通知 
	 * 	refresh:对所有数据进行刷新
	 *
	 */
	class RefreshUIObsever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching the action string guards against other intents. The current list is always
			// reloaded, and the historical list only when its fragment exists.
			if (intent.getAction().equals(
					"android.intent.action.zx.refresh")) {
				currentConsultFragment.getServiceLogQueueList();// 刷新当前列表
				Log.i("kkk", "咨询有推送，咨询数据进行更新");
				if(historicalConsultFragment!=null) 
					historicalConsultFragment.updateDate();//刷新历史列表
			}
		}
	}
}
