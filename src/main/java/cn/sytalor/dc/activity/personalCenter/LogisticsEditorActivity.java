/*
 * Adds or edits one seller logistics entry: a company picked from a wheel dialog, a phone number
 * and a price. The launching extras carry the operation type and the full company list that feeds
 * the dialog. For an edit they also carry the entry used to prefill the fields. Tapping the title
 * bar text validates the fields and posts them with the current type; onPlatformExecuted then
 * closes the screen on success or shows the server message.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetSellerLogisticsList;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerLogistics;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ClassPathResource;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyWheelDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class LogisticsEditorActivity extends BaseActivity implements
		PlatformExecuteListener {

	private static final String SAVE_SELLER_LOGISTICS = "SaveSellerLogistics";
	private AsyncHttpClientUtils clientUtilsSaveLogistics;
	// 1: 添加, 2: 修改, 3: 删除
	private int currentType = 0;
	private OneTextTitleBar titleBar;
	private MyWheelDialog logisticDilaog;// 列表选择器
	private GetSellerLogisticsList.Logistic selectLogistic;// 选中的物流公司
	private GetSellerLogisticsList.SelectLogistic logistic;
	private List<GetSellerLogisticsList.Logistic> allLogistics;
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * screen, or null before any has been created.
	 */
	private static LogisticsEditorActivity instance;
	/**
	 * Set to true just before the screen finishes after a successful save.
	 */
	public boolean isEditor = false;
	@InjectView(R.id.logisitces_image_pre)
	private ImageView logisticPreIcon;
	@InjectView(R.id.logisitces_telephone_edit)
	private EditText telephoneEdit;
	@InjectView(R.id.logisitces_price_edit)
	private EditText logisticPriceEdit;

	@InjectView(R.id.logisitces_company_name)
	TextView companyName;
	@InjectView(R.id.logisitces_delete)
	ImageView logisticDelete;

	public static LogisticsEditorActivity getInstance() {
		return instance;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_logistics_management_item);
	}

	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		titleBar.setText(R.string.personal_center_save);
		// The delete icon stays hidden on this screen whatever the type.
		logisticDelete.setVisibility(View.INVISIBLE);

		// 初始化网络访问
		clientUtilsSaveLogistics = new AsyncHttpClientUtils(this, this, true,
				null);

		// 初始化编辑 Logistics
		Bundle bundle = getIntent().getExtras();
		// Without extras the type stays 0, no dialog is built and no company is selected, so a
		// save attempt stops at the company check.
		if (bundle != null) {
			currentType = bundle.getInt("type", 0);
			allLogistics = bundle.getParcelableArrayList("allLogistics");
			createLogisticsDialog(allLogistics);
			companyName.setOnClickListener(this);

			// Types other than 1 and 2 keep the default title and prefill nothing.
			if (currentType == 1) {
				setTitle(R.string.personal_center_logistic_add);
			} else if (currentType == 2) {
				setTitle(R.string.personal_center_logistic_modify);
				logistic = bundle
						.getParcelable("logistic");

				// Seeding the selection from the edited entry lets a save go through without
				// reopening the picker; choosing from the picker later replaces it.
				selectLogistic = new GetSellerLogisticsList.Logistic(logistic.getId(),
						logistic.getSelectType(), logistic.getSelectName());

				initView(logistic);

			}
		}
	}

	public void initView(GetSellerLogisticsList.SelectLogistic logistic) {
		if (logistic != null) {
			companyName.setText(logistic.getSelectName());
			telephoneEdit.setText(logistic.getTelephone());
			logisticPriceEdit.setText(logistic.getPrice() + "");
		}
	}

	public void createLogisticsDialog(final List<GetSellerLogisticsList.Logistic> allLogistics) {
		if (allLogistics != null) {
			List<String> logisticNames = new ArrayList<>();
			// Names are added in list order, so the index the wheel reports points at the same
			// entry in allLogistics.
			for (GetSellerLogisticsList.Logistic logistic : allLogistics) {
				logisticNames.add(logistic.getName());
			}
			logisticDilaog = new MyWheelDialog(
					LogisticsEditorActivity.this, logisticNames);

			logisticDilaog
					.setOnWheelSelectedListener(new MyWheelDialog.OnWheelSelectedListener() {

						@Override
						public void onWheelSelected(int index, String item) {
							logisticDilaog.dismiss();
							companyName.setText(item);
							selectLogistic = allLogistics.get(index);
						}
					});
		}
	}

	// 保存物流信息
	public void saveSellerLogistic(int type, String id,
			String selectType, String selectName, Double price,
			String telephone) {
		// The constant key sent here is the one onPlatformExecuted checks for, and type is the
		// screen's current operation code.
		clientUtilsSaveLogistics.httpPost(SAVE_SELLER_LOGISTICS,
				"/mms/servlet/operateSellerDistribution",
				new SaveSellerLogistics(type, id, selectType, selectName,
						price, telephone));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.logisitces_company_name:
			logisticDilaog.show();
			break;
		case R.id.view_right_layout_text:
			// Both fields are trimmed, and the trimmed phone number is the one that gets sent.
			String phoneStr = telephoneEdit.getText().toString().trim();
			String priceStr = logisticPriceEdit.getText().toString().trim();

			// Checks run in this order and stop at the first failure: company, empty phone, phone
			// format, then empty price, then price format.
			if (selectLogistic == null) {
				ToolUtil.showShortToast(this, getResources().getString(R.string.personal_center_pelease_choice_logistic_company));
				break;
			}
			if (phoneStr.isEmpty()) {
				ToolUtil.showShortToast(this, getResources().getString(R.string.personal_center_please_input_telephone_number));
				break;
			}
			if (!ClassPathResource.isMobileNO(phoneStr)) {
				ToolUtil.showShortToast(this ,getResources().getString(R.string.personal_center_telephone_number_error));
				break;
			}

			if (priceStr.isEmpty()) {
				ToolUtil.showShortToast(this,  getResources().getString(R.string.personal_center_please_input_logistic_price));
				break;
			}
			Double price;
			try {
				// Any text that Double.parseDouble rejects, such as "abc", gets the same toast as
				// an empty price.
				price = Double.parseDouble(priceStr);
			} catch (NumberFormatException e) {
				ToolUtil.showShortToast(this,  getResources().getString(R.string.personal_center_please_input_logistic_price));
				break;
			}
			// 数据验证通过
			saveSellerLogistic(currentType, selectLogistic.getId(),
					selectLogistic.getType(), selectLogistic.getName(),
					price, phoneStr);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPlatformExecuted(final boolean isSuccess,
			final String serviceName, final String content, AsyncHttpClientUtils.PagingResult result) {
		if (serviceName.equals(SAVE_SELLER_LOGISTICS)) {
			if (isSuccess) {
				// Only adding and deleting show a success toast; a modify (type 2) finishes
				// without one.
				if (currentType == 1) {
					ToolUtil.showShortToast(this, getResources().getString(R.string.personal_center_add_success));
				} else if (currentType == 3) {
					ToolUtil.showShortToast(this, getResources().getString(R.string.personal_center_delete_success));
				}
				isEditor = true;
				finish();
			} else {
				// On failure the screen stays open and the returned content is shown as the toast
				// text.
				ToolUtil.showShortToast(this, content);
			}
		}
	}

	@Override
	public void onPlatformException(final String serviceName, Exception e) {
	}

	@Override
	public void onPlatformFinishAll(String serviceName) {
	}
}
