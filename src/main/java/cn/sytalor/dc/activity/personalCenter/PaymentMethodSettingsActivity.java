/*
 * Lets the user choose which payment methods to accept and save that choice. onCreate requests the
 * list, and both requests report to onPlatformExecuted, which tells them apart by the type string.
 * When the list arrives it is added to payments and a PaymentAdapter is created, which seeds
 * isCheckMap from each method's status. Row taps flip entries in isCheckMap, and the title bar's
 * save text posts the checked methods and closes the screen once the save succeeds.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetPaymentList;
import cn.sytalor.dc.platform.GetPaymentList.PaymentClass;
import cn.sytalor.dc.platform.GetPaymentList.PaymentListResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerPayment;
import cn.sytalor.dc.platform.SaveSellerPayment.SelectPayment;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class PaymentMethodSettingsActivity extends BaseActivity implements PlatformExecuteListener{
	
	@InjectView(R.id.payment_list_view)
	ListView mListView;
	
	private OneTextTitleBar titleBar;
	
	/**
	 * Type tags sent with each request and matched in onPlatformExecuted to route the reply to the
	 * right branch.
	 */
	private final static String GET_PAYMENT_METHOD = "GetPaymentList";
	
	private final static String SAVE_SELLER_PAYMENT = "SaveSellerPayment";

	private AsyncHttpClientUtils clientUtilsGetPayment;
	
	private AsyncHttpClientUtils clientUtilsSavePayment;
	
	private PaymentAdapter adapter;
	
	private List<PaymentClass> payments;
	
	/**
	 * Checked state per payment id. The adapter fills it for every loaded payment, and both
	 * getView and the save handler read it by id.
	 */
	private Map<String, Boolean> isCheckMap;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_center_payment_method_settings);
	}
	
	@Override
	protected DoctorTitleBar createTitleBar() {
		titleBar = new OneTextTitleBar();
		return titleBar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.personal_center_payment_method_settings);
		titleBar.setText(R.string.personal_center_save);
		
		clientUtilsGetPayment = new AsyncHttpClientUtils(this, this, true, null);
		clientUtilsSavePayment = new AsyncHttpClientUtils(this, this, true, null);
		payments = new ArrayList<PaymentClass>();
		isCheckMap = new HashMap<String, Boolean>();
		getPaymentList();
	}
	
	public void getPaymentList(){
		clientUtilsGetPayment.httpPost(GET_PAYMENT_METHOD, "/mms/servlet/getPaymentList", new GetPaymentList());
	}
	
	public void savePayment(List<SelectPayment> selectPayments){
		clientUtilsSavePayment.httpPost(SAVE_SELLER_PAYMENT, "/mms/servlet/saveSellerPayment", new SaveSellerPayment(selectPayments));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_right_layout_text:
			// Builds the selection from payments in list order, keeping only ids marked true; if
			// tapped before the list has loaded, payments is empty and an empty selection is
			// posted.
			List<SelectPayment> selectPayments = new ArrayList<SelectPayment>();
			for (PaymentClass payment : payments) {
				// The Boolean is unboxed; each loaded id has an entry because the adapter
				// constructor adds one for every payment.
				if(isCheckMap.get(payment.getId())){
					SelectPayment selectPayment = new SelectPayment();
					selectPayment.setId(payment.getId());
					selectPayment.setSelectName(payment.getName());
					// The type is turned into a string by concatenation, as the request object
					// expects a string here.
					selectPayment.setSelectType(payment.getType()+"");
					selectPayments.add(selectPayment);
				}
			}
			savePayment(selectPayments);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlatformException(String type, Exception exception) {
	}

	@Override
	public void onPlatformExecuted(boolean isSuccess, String type,
			String result, PagingResult pagingResult) {
		if(type.equals(GET_PAYMENT_METHOD)){
			if(isSuccess){
				PaymentListResponse rsp = (PaymentListResponse) GsonUtil.json2bean(result, PaymentListResponse.class);
				// A successful reply with no list is treated as an error, and the raw reply text
				// is shown in a toast.
				if(rsp.getPaymentList() != null){
					payments.addAll(rsp.getPaymentList());
					// The adapter is created only after payments is filled, because its
					// constructor seeds isCheckMap from the loaded list.
					adapter = new PaymentAdapter();
					mListView.setAdapter(adapter);
				}else{
					ToolUtil.showLongToast(PaymentMethodSettingsActivity.this, result);
				}
			}
		}else if(type.equals(SAVE_SELLER_PAYMENT)){
			// Only a successful save closes the screen; a failed one shows the reply text and
			// keeps the current choices for another try.
			if(isSuccess){
				ToolUtil.showLongToast(PaymentMethodSettingsActivity.this, getResources().getString(R.string.personal_center_payment_save_success));
				finish();
			}else{
				ToolUtil.showLongToast(PaymentMethodSettingsActivity.this, result);
			}
		}
	}

	@Override
	public void onPlatformFinishAll(String type) {
	}
	
	class PaymentAdapter extends BaseAdapter{
		
		public PaymentAdapter(){
			for (PaymentClass payment : payments) {
				// Status 1 starts checked and any other value unchecked. Payments that share an id
				// share one entry, and the later one's status wins.
				if(payment.getStatus() == 1){
					isCheckMap.put(payment.getId(), true);
				}else{
					isCheckMap.put(payment.getId(), false);
				}
			}
		}
		
		@Override
		public int getCount() {
			return payments.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return (position < payments.size()) ? payments.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PaymentClass payment = payments.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.personal_center_payment_method_item, null);
				holder.paymentLayout = (RelativeLayout) convertView.findViewById(R.id.payment_method_layout);
				holder.paymentName = (TextView) convertView.findViewById(R.id.pament_method_name);
				holder.paymentCheckBox = (CheckBox) convertView.findViewById(R.id.pament_method_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set on every call because recycled rows are reused for other
			// positions; it captures this row's payment, so a tap flips that payment's entry.
			holder.paymentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCheckMap.get(payment.getId())) {
						isCheckMap.put(payment.getId(), false);
					} else {
						isCheckMap.put(payment.getId(), true);
					}
					// Redrawing makes the checkbox follow the new value, since getView sets it
					// from isCheckMap each time.
					notifyDataSetChanged();
				}
			});
			holder.paymentName.setText(payment.getName());
			if (isCheckMap.get(payment.getId())) {
				holder.paymentCheckBox.setChecked(true);
			} else {
				holder.paymentCheckBox.setChecked(false);
			}
			return convertView;
		}
		
		class ViewHolder{
			RelativeLayout paymentLayout;
			TextView paymentName;
			CheckBox paymentCheckBox;
		}
	}

}
