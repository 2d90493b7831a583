/*
 * Feeds a list view with team members read from the TeamManagerProvider content provider. requery
 * runs the query and copies each cursor row into a TeamManagerMessageBean through setValue. It
 * drops the row of the logged-in account and refreshes the view. getCount, getItem and getView
 * then read the resulting in-memory list, and the nested ViewHolder draws each row, reusing
 * recycled views.
 */
package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.platform.bean.TeamManagerMessageBean;

import java.util.ArrayList;
import java.util.List;

public class TeamManagerDataAdapter extends BaseAdapter{

	/**
	 * Supplies the content resolver for queries and the layout inflater for rows.
	 */
	private Activity activity;
	/**
	 * Created once in the constructor and refilled in place by requery, so a list obtained from
	 * getData stays the one the adapter shows.
	 */
	private List<TeamManagerMessageBean> listData;
	/**
	 * Counts every cursor row seen by the last requery, including the logged-in user's row that is
	 * left out of listData.
	 */
	private int count= 0;
	
	/**
	 * setValue reads each of these columns by name with getColumnIndexOrThrow, so removing one
	 * here makes setValue throw.
	 */
	private String[] CONTACT_QUERY = {
			"user_id",
			"dcAccount",
			"dcAvaterPath",
			"dcName",
			"dcPhone",
			"dcSex",
			"dcCode"
			
	};
	
	public TeamManagerDataAdapter(Activity mActivity){
		this.activity = mActivity;
		listData = new ArrayList<TeamManagerMessageBean>();
	}
	
	/**
	 * Returns the number of matched rows, not of shown rows: with three matching rows, one of them
	 * the logged-in account, it returns 3 while getCount gives 2.
	 */
	public int requery(String searchName){
		count = 0;
		if(listData!=null && listData.size()>0){
        	listData.clear();
        }
		String includeWhere = null;
		String[] includeArgs = null;
		// A null or empty search loads every row; otherwise the trimmed text must equal the
		// account or the name exactly, with no partial matching.
		if(!TextUtils.isEmpty(searchName)){
			includeWhere = "dcAccount = ? OR dcName = ?";
			includeArgs = new String[]{searchName.trim(),searchName.trim()};
		}
        Cursor childCursor = activity.getContentResolver().query(TeamManagerProvider.CONTENT_URI,
        		CONTACT_QUERY,includeWhere,includeArgs,null);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
        // and 0 is returned.
        childCursor.moveToFirst();
        while(!childCursor.isAfterLast()){  
    		TeamManagerMessageBean message = new TeamManagerMessageBean();
    			setValue(childCursor, message);
    			String userAccount = message.getDcAccount();
    			String userA = DoctorClientApplication.getInstance().getUserAccount();
    			Log.i("kkk", "....userAccount..."+userAccount+"...userA..."+userA);
    			//过滤登陆者信息
    		
    			if(!userAccount.equals(userA)){
    				listData.add(message);
    			}
    		childCursor.moveToNext(); 
    		count++;
        }
        childCursor.close();
        // The list was cleared and refilled above, so the view is told to redraw from the new
        // contents.
        notifyDataSetChanged();
		return count;
	}
	
	/**
	 * Hands out the backing list itself, so changes made through it show in the adapter after the
	 * next notifyDataSetChanged.
	 */
	public List<TeamManagerMessageBean> getData(){
		return listData;
	}
	
	/**
	 * The user_id column goes into userAccount; the other columns map to the setter of the same
	 * name.
	 */
	private void setValue(Cursor childCursor,TeamManagerMessageBean message){
		message.setUserAccount(childCursor.getString(childCursor.getColumnIndexOrThrow("user_id")));
		
		message.setDcAccount(childCursor.getString(childCursor.getColumnIndexOrThrow("dcAccount")));
		message.setDcAvaterPath(childCursor.getString(childCursor.getColumnIndexOrThrow("dcAvaterPath")));
		
		
		message.setDcName(childCursor.getString(childCursor.getColumnIndexOrThrow("dcName")));

		message.setDcPhone(childCursor.getString(childCursor.getColumnIndexOrThrow("dcPhone")));

		message.setDcSex(childCursor.getString(childCursor.getColumnIndexOrThrow("dcSex")));

		message.setDcCode(childCursor.getString(childCursor.getColumnIndexOrThrow("dcCode")));
		
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public TeamManagerMessageBean getItem(int item) {
		return listData.get(item);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a requery.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		TeamManagerMessageBean message = getItem(position);
		return ViewHolder.createView(message,R.layout.team_list_item,activity.getLayoutInflater(),position,convertView,container,activity);
	}
	
	public static class ViewHolder{
	    TextView accountView;
	    TextView nameView;
	    TextView phoneView;

	    
		/**
		 * Inflates a row only when convertView is null; otherwise it reuses the holder already
		 * stored on that view, then binds account, name and phone.
		 */
		public static View createView(TeamManagerMessageBean message,int resourceId,LayoutInflater inflater, 
				int position, View convertView,ViewGroup container,Activity mActivity) {
	        ViewHolder viewHolder = null;
	        if(convertView == null){
	        	viewHolder = new ViewHolder();
	            convertView = inflater.inflate(resourceId, container,false);
	            
	            viewHolder.accountView = (TextView)convertView.findViewById(R.id.account_text_id);
	            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name_text_id);
	            viewHolder.phoneView = (TextView)convertView.findViewById(R.id.phone_text_id);

	            // The holder goes under a keyed tag because the plain tag is overwritten with the
	            // position at the end of this method; keyed and plain tags do not overwrite each
	            // other.
	            convertView.setTag(R.drawable.ic_search, viewHolder);
	        }else{
	            viewHolder = (ViewHolder)convertView.getTag(R.drawable.ic_search);
	        }
	       
	       
	        String userAccount = message.getUserAccount();
	        String dcAccount = message.getDcAccount();
	        String dcName = message.getDcName();
	        
	        Log.i("kkk", "数据库中存的useId："+userAccount +"..../dcName/..."+dcName);
	        String dcPhone= message.getDcPhone();
	        
	        viewHolder.accountView.setText(dcAccount);
	        viewHolder.nameView.setText(dcName);
	        viewHolder.phoneView.setText(dcPhone);
	        
	        // The plain tag records the position last bound to this view.
	        convertView.setTag(Integer.valueOf(position));
	        return convertView;
	    }

	}

}
