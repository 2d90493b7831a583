/*
 * Shows service applications as rows that pair a date with a one-line message built from the user
 * name and the service type name. Row views are reused through a ViewHolder kept in each row's
 * tag.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.bean.ServiceApplyEntity;

import java.util.List;

public class ServiceApplyAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<ServiceApplyEntity> serviceApplies;
	public ServiceApplyAdapter(Context context,List<ServiceApplyEntity> serviceApplies){
		this.serviceApplies = serviceApplies;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return serviceApplies.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceApplies!=null?serviceApplies.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceApplyEntity serviceApply = serviceApplies.get(position);
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_service_apply_list_item, null);
			holder.serviceApplyTime = (TextView) convertView.findViewById(R.id.service_apply_time);
			holder.serviceApplyMessage = (TextView) convertView.findViewById(R.id.service_apply_message);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Keeps only the first ten characters of the creation time; a shorter string makes
		// substring throw.
		holder.serviceApplyTime.setText(serviceApply.getCreateTime().substring(0, 10));
		// A null status gives the "预约了" (booked) wording and any non-null status the "申请了"
		// (applied for) wording, each followed by the type name and "服务".
		if(serviceApply.getStatus()==null){
			holder.serviceApplyMessage.setText(serviceApply.getUserName()+"预约了"+serviceApply.getTypeName()+"服务");
		}else{
			holder.serviceApplyMessage.setText(serviceApply.getUserName()+"申请了"+serviceApply.getTypeName()+"服务");
		}
		return convertView;
	}
	/**
	 * Holds the two text views, looked up once per inflated row.
	 */
	class ViewHolder {
		TextView serviceApplyTime;
		TextView serviceApplyMessage;
	}

	
}
