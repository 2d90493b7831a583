/*
 * Shows bank cards in a list, one row per card with type name, card number and holder name. The
 * list passed to the constructor is used directly without copying. getView recycles rows by
 * keeping their three text views in a ViewHolder stored as the view tag.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.BankCardEntity;

import java.util.List;

/**
 * 银行卡列表（personal_center_bank_card_listitem）：卡类型名称，卡号，持卡人姓名。
 */
public class BankCardAdapter extends BaseAdapter {

	private List<BankCardEntity> bankCardList;
	private LayoutInflater mInflater;

	public BankCardAdapter(Context context, List<BankCardEntity> bankCardList) {
		this.bankCardList = bankCardList;
		// The inflater is created once from the context and reused for every row.
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bankCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the list attaches the row itself; parent is passed
			// only so the XML layout params apply.
			convertView = mInflater.inflate(R.layout.personal_center_bank_card_listitem, parent, false);
			holder = new ViewHolder();
			holder.cardTypeName = (TextView) convertView.findViewById(R.id.bank_card_type_name);
			holder.cardNo = (TextView) convertView.findViewById(R.id.bank_card_no);
			holder.name = (TextView) convertView.findViewById(R.id.bank_card_holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on each call, which keeps recycled rows from showing the
		// previous card's data.
		BankCardEntity card = bankCardList.get(position);
		holder.cardTypeName.setText(card.getCardTypeName());
		holder.cardNo.setText(card.getCardNo());
		holder.name.setText(card.getName());
		return convertView;
	}

	/**
	 * Static, so a holder holds no reference to the adapter; package-private access is enough for
	 * getView.
	 */
	static class ViewHolder {
		TextView cardTypeName;
		TextView cardNo;
		TextView name;
	}
}
