/*
 * Shows a paged list of evaluations filtered by the integer "type" extra, with a drop-down status
 * menu over the list. onCreate reads the type, sets the title, posts the request for page 1, then
 * builds the menu and the list. The platform replies in onPlatformExecuted, matched by the
 * GET_EVALUATION_LIST tag: the paging result is stored, page 1 replaces the list, and later pages
 * append to it. The isRefresh and isLoadMore flags are set by the list callbacks and tell the
 * reply handler which list indicator to stop. The menu is a child of menuMask, and
 * setMenuVisibility shows one child at a time with a fade and slide animation.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.EvaluationListAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetEvaluationMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.EvaluationBean;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyListViewListener;
import cn.sytalor.dc.widget.MyOrderListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class EvaluationListActivity extends BaseActivity implements
		PlatformExecuteListener {
	// 高
	public static final int EVALUATE_HIGH_TYPE = 1;
	// 中
	public static final int EVALUATE_CENTER_TYPE = 2;
	// 低
	public static final int EVALUATE_LOW_TYPE = 3;
	// 未完成
	public static final int EVALUATE_UNDONE_TYPE = 4;
	// 已完成
	public static final int EVALUATE_FINISH_TYPE = 5;

	@InjectView(R.id.evaluate_list_view)
	MyOrderListView evaluateListView;
	@InjectResource(R.array.evaluate_status)
	String[] evaluateStatus;
	@InjectView(R.id.menu_mask)
	LinearLayout menuMask;
	protected LinearLayout quickNav;
	private TextView viewText;
	private ImageView viewIcon;
	private static final String GET_EVALUATION_LIST = "GetEvalutionMessage";

	private AsyncHttpClientUtils.PagingResult pagingResult;
	private static final int PAGE_SIZE = 20;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	private EvaluationListAdapter evaluationAdapter;
	private List<EvaluationBean> evalutionList;
	private int type;
	private AsyncHttpClientUtils clientUtilsGetEvaluation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.personal_center_evaluate_management);
		clientUtilsGetEvaluation = new AsyncHttpClientUtils(this, this, true,
				null);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0, which matches no case below, so the title set just above
			// stays and "0" is sent as the type.
			type = intent.getIntExtra("type", 0);
			switch (type) {
			case EVALUATE_HIGH_TYPE:
				setTitle(R.string.personal_center_evaluate_high);
				break;
			case EVALUATE_CENTER_TYPE:
				setTitle(R.string.personal_center_evaluate_center);
				break;
			case EVALUATE_LOW_TYPE:
				setTitle(R.string.personal_center_evaluate_low);
				break;
			case EVALUATE_UNDONE_TYPE:
				setTitle(R.string.personal_center_evaluate_undone);
				break;
			case EVALUATE_FINISH_TYPE:
				setTitle(R.string.personal_center_evaluate_finish);
				break;
			default:
				break;
			}
		}
		// Converts the type to text (3 becomes "3") and asks for page 1 with 20 rows.
		// onPlatformExecuted fills evalutionList and evaluationAdapter, which initListView creates
		// right after this request is sent.
		getEvaluation(type + "", PAGE_SIZE, 1);
		initQuickNav();
		initListView();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_evaluation_list);
	}

	/**
	 * Inflates a text button and an icon button into layout_right and makes them visible. A click
	 * anywhere on layout_right reaches onClick under that id and toggles the menu.
	 */
	public void initTitleBar() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layoutRight = (LinearLayout) findViewById(R.id.layout_right);
		layoutRight.setVisibility(View.VISIBLE);

		// 右侧按钮
		inflater.inflate(R.layout.right_layout_one_text_button,
				(ViewGroup) layoutRight, true);
		viewText = (TextView) layoutRight
				.findViewById(R.id.view_right_layout_text);
		// The label starts with the first entry of the evaluate_status array, the same array the
		// menu list shows.
		viewText.setText(evaluateStatus[0]);

		// 右侧按钮图标
		inflater.inflate(R.layout.right_layout_one_image_button,
				(ViewGroup) layoutRight, true);
		viewIcon = (ImageView) layoutRight
				.findViewById(R.id.view_right_layout_icon);
		viewIcon.setImageResource(R.drawable.navbar_icon);
		layoutRight.setOnClickListener(this);

	}

	public void initListView() {
		// This list instance is the one the adapter holds, so replies clear and refill it in place
		// rather than replace it.
		evalutionList = new ArrayList<EvaluationBean>();
		evaluationAdapter = new EvaluationListAdapter(this, evalutionList);
		evaluateListView.setAdapter(evaluationAdapter);
		evaluateListView.setListener(new MyListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				// Pull-to-refresh always asks for page 1, so the reply handler clears the list
				// before adding rows.
				getEvaluation(type + "", PAGE_SIZE, 1);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The next page number comes from the last successful reply. After page 2 has
				// loaded, this requests page 3.
				evaluateListView.stopLoadMore();
				getEvaluation(type + "", PAGE_SIZE,
						pagingResult.getPageNum() + 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_right:
			// Toggles the menu: it opens when hidden and closes otherwise.
			if (quickNav.getVisibility() != View.VISIBLE) {
				showQuickNavMenu();
			} else {
				hideQuickNavMenu();
			}
			break;
		default:
			break;
		}
	}

	public void getEvaluation(String type, int pageSize, int pageNum) {
		// The tag string is handed back as the type argument of the callbacks, which is how the
		// reply is recognized.
		clientUtilsGetEvaluation.httpPost(GET_EVALUATION_LIST,
				"/mms/servlet/getSellerEvalutionList", new GetEvaluationMessage(
						type, pageSize, pageNum));
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
		if (type.equals(GET_EVALUATION_LIST)) {
			// Both indicators are stopped before the success check, so they also stop when the
			// request fails.
			if (isRefresh) {
				evaluateListView.stopRefresh();
				isRefresh = false;
			}
			if (isLoadMore) {
				evaluateListView.stopLoadMore();
				isLoadMore = false;
			}
			if (isSuccess) {
				GetEvaluationMessage.GetEvalutionResponse rsp = (GetEvaluationMessage.GetEvalutionResponse) GsonUtil
						.json2bean(result,
						GetEvaluationMessage.GetEvalutionResponse.class);
				if (rsp != null) {
					// The load-more footer is kept only while the server reports another page.
					if(pagingResult.hasNextPage()) {
						evaluateListView.addFooterView();
					} else {
						evaluateListView.removeFooterView();
					}
					// Saved so onLoadMore can compute the next page number.
					this.pagingResult = pagingResult;
					// Page 1 replaces the rows and later pages append. A refresh that returns page
					// 1 clears everything and then adds its rows.
					if (pagingResult.getPageNum() == 1) {
						evalutionList.clear();
					}
					evalutionList.addAll(rsp.getList());
					evaluationAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
		// Stops the pull-to-refresh indicator when the request throws.
		if (isRefresh) {
			evaluateListView.stopRefresh();
			isRefresh = false;
		}
	}

	/**
	 * 展示导航菜单
	 */
	public void showQuickNavMenu() {
		setMenuVisibility(quickNav, View.VISIBLE);
	}

	/**
	 * 隐藏导航菜单
	 */
	public void hideQuickNavMenu() {
		setMenuVisibility(quickNav, View.GONE);
	}

	/**
	 * 设置界面菜单显示、隐藏
	 * 
	 * @param menu
	 * @param visibility
	 */
	public void setMenuVisibility(View menu, int visibility) {
		// menu must be a child of menuMask; if it is not, nothing changes, not even the mask.
		// Showing a menu hides every sibling, so at most one menu is visible, while hiding a menu
		// leaves the siblings as they are.
		boolean isMenuExist = false;
		for (int i = 0; i < menuMask.getChildCount(); i++) {
			if (menu == menuMask.getChildAt(i)) {
				isMenuExist = true;
				menu.setVisibility(visibility);
				if (visibility == View.VISIBLE) {
					// 动画显示
					AlphaAnimation alphaAnimation = new AlphaAnimation(0L, 1L);
					TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,

							Animation.RELATIVE_TO_SELF, 0.0f,

							Animation.RELATIVE_TO_SELF, -1.0f,

							Animation.RELATIVE_TO_SELF, 0.0f);
					// true makes both animations share the set's interpolator.
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.addAnimation(alphaAnimation);
					animationSet.addAnimation(translateAnimation);
					animationSet.setDuration(500L);
					menu.startAnimation(animationSet);
				}
			} else {
				if (visibility == View.VISIBLE) {
					menuMask.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
		if (isMenuExist) {
			// The mask follows the menu's visibility and fades in over 500 ms when it is shown.
			menuMask.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				// 动画显示
				AlphaAnimation alphaAnimation = new AlphaAnimation(0L, 1L);
				alphaAnimation.setDuration(500L);
				menuMask.startAnimation(alphaAnimation);
			}
		}

	}

	/**
	 * 初始化菜单
	 */
	private void initQuickNav() {
		// Built once and added to menuMask hidden, so setMenuVisibility can find it among the
		// mask's children.
		quickNav = (LinearLayout) View.inflate(this,
				R.layout.personal_center_evaluation_navbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		quickNav.setLayoutParams(layoutParams);
		quickNav.setVisibility(View.GONE);
		ListView navListView = (ListView) quickNav
				.findViewById(R.id.navabar_list_view);
		navListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, evaluateStatus));
		menuMask.addView(quickNav);

		// 设置点击空白处关闭菜单界面
		menuMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the mask hides all of its menus and the mask itself. Returning true
				// consumes the touch so it does not reach the views below.
				for (int i = 0; i < menuMask.getChildCount(); i++) {
					menuMask.getChildAt(i).setVisibility(View.GONE);
				}
				menuMask.setVisibility(View.GONE);
				return true;
			}
		});

		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				hideQuickNavMenu();
				// arg2 is the clicked position, which indexes the same evaluateStatus array the
				// list shows. viewText is assigned in initTitleBar, so this relies on that method
				// having run.
				viewText.setText(evaluateStatus[arg2]);
			}
		});
	}
}
