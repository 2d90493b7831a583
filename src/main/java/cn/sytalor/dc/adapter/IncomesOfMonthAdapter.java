/*
 * Shows income records, one row each with order number, trade detail, price and pay time. The rows
 * come from the list passed to the constructor, used without copying. getView recycles rows by
 * caching the four text views in a ViewHolder kept in the view tag.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.IncomeEntity;

import java.util.List;

/**
 * 一天的收入记录（personal_center_income_subitem）：订单号，商品/服务名称，金额，支付时间。
 */
public class IncomesOfMonthAdapter extends BaseAdapter {

	private List<IncomeEntity> incomeList;
	private LayoutInflater mInflater;

	public IncomesOfMonthAdapter(Context context, List<IncomeEntity> incomeList) {
		this.incomeList = incomeList;
		// The inflater is created once and reused for every row.
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return incomeList.size();
	}

	@Override
	public Object getItem(int position) {
		return incomeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false so the XML layout params apply while the list view attaches
			// the row.
			convertView = mInflater.inflate(R.layout.personal_center_income_subitem, parent, false);
			holder = new ViewHolder();
			holder.orderNo = (TextView) convertView.findViewById(R.id.income_order_no);
			holder.tradeDetail = (TextView) convertView.findViewById(R.id.income_trade_detail);
			holder.price = (TextView) convertView.findViewById(R.id.income_price);
			holder.payTime = (TextView) convertView.findViewById(R.id.income_pay_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are set on each call, so a recycled row never shows the previous
		// record's values.
		IncomeEntity income = incomeList.get(position);
		holder.orderNo.setText(income.getOrderNo());
		holder.tradeDetail.setText(income.getTradeDetail());
		holder.price.setText(income.getPrice());
		holder.payTime.setText(income.getPayTime());
		return convertView;
	}

	/**
	 * Static and package-private; holds no adapter reference.
	 */
	static class ViewHolder {
		TextView orderNo;
		TextView tradeDetail;
		TextView price;
		TextView payTime;
	}
}
