package cn.sytalor.dc.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for system messages. requery() copies rows into memory, so the list changes only
 * when requery() runs.
 */
public class SystemMessageAdapter extends BaseAdapter{

	private Activity activity;
	private List<Message> messageList;
	private String[] includeTypeArray;
	private String[] excludeTypeArray;
	private String[] CONTACT_QUERY = {
			"_id",
			"type",
			"delivery_status",
			"tag_id",
			"title",
			"message",
			"date"
	};
	private int limit = 0;
	
	/**
	 * Either type array may be null or empty. A limit of 0 or less reads every matching row.
	 */
	public SystemMessageAdapter(Activity activity,String[] includeTypeArray,String[] excludeTypeArray,int limit){
		this.activity = activity;
		messageList = new ArrayList<Message>();
		this.includeTypeArray=includeTypeArray;
		this.excludeTypeArray =excludeTypeArray;
		this.limit = limit;
	}
	
	/**
	 * Reloads the messages that pass the type filters and returns how many of them are unread.
	 */
	public int requery(){
		
		        if(messageList!=null && messageList.size()>0){
		        	messageList.clear();
		        }
			// There is one placeholder per type value: include values first, then exclude values,
			// in the same order as they appear in the where clause.
			int len = 0;
			if(includeTypeArray != null){
				len += includeTypeArray.length;
			}
			if(excludeTypeArray != null){
				len += excludeTypeArray.length;
			}
			String[] whereArgs = new String[len];
			
			
			// Include types are ORed inside parentheses so the AND with the exclusions applies to
			// the whole group. Example: include {"1","2"} and exclude {"3"} give "(type=? OR
			// type=?) AND (type!=?)" with args {"1","2","3"}.
			StringBuffer includeWhere = new StringBuffer();
			if(includeTypeArray != null && includeTypeArray.length > 0 ){
				includeWhere.append("(");
				for(int i = 0; i < includeTypeArray.length-1; i++){
					includeWhere.append("type=? OR ");
					whereArgs[i] = includeTypeArray[i];
				}
				whereArgs[includeTypeArray.length-1] = includeTypeArray[includeTypeArray.length-1];
				includeWhere.append("type=?)");
				
			}
			
			StringBuffer excludeWhere = new StringBuffer();
			if(excludeTypeArray != null && excludeTypeArray.length > 0){
				// Exclude args start right after the include args, and the last one fills the
				// final slot of whereArgs.
				int includeLength = includeTypeArray != null ? includeTypeArray.length : 0;
				for(int i = 0; i < excludeTypeArray.length-1; i++){
					excludeWhere.append("type!=? AND ");
					whereArgs[includeLength+i] = excludeTypeArray[i];
				}
				whereArgs[whereArgs.length-1] = excludeTypeArray[excludeTypeArray.length-1];
				excludeWhere.append("type!=?");
				
			}
			
			
			// With no filters the where clause is empty and whereArgs has length 0, so every
			// message is read.
			String where = includeWhere.toString();
			if(includeWhere.length() != 0){
				if(excludeWhere.length() != 0){
					where+= " AND (" + excludeWhere.toString() + ")";
				}
			}else{
				where = excludeWhere.toString();
			}
			
			String sortOrder=null;
			// The limit travels in the sort order string. A limit of 5 sends "_id DESC limit 5",
			// which keeps the five highest ids. Without a limit the provider's default order
			// applies.
			if(limit>0){
				sortOrder = "_id DESC limit " + String.valueOf(limit);
			}

	        Cursor childCursor = activity.getContentResolver().query(SystemMessageProvider.CONTENT_URI,CONTACT_QUERY,where,whereArgs,sortOrder);
	        childCursor.moveToFirst();
	        int count=0;
	        while(!childCursor.isAfterLast()){     
	    		Message message = new Message();
	    		int type = childCursor.getInt(childCursor.getColumnIndexOrThrow("type"));
	    		message.setType(type);
	    		message.setId(childCursor.getString(childCursor.getColumnIndexOrThrow("_id")));
	    		message.setTagId(childCursor.getString(childCursor.getColumnIndexOrThrow("tag_id")));
	    		message.setTitle(childCursor.getString(childCursor.getColumnIndexOrThrow("title")));
	    		message.setContent(childCursor.getString(childCursor.getColumnIndexOrThrow("message")));
	    		message.setDate(childCursor.getLong(childCursor.getColumnIndexOrThrow("date")));
	    		/*0 为未读*/
	    		if(childCursor.getInt(childCursor.getColumnIndexOrThrow("delivery_status")) == 0){
	    			// A delivery_status of 0 marks the message unread. Its count of 1 turns on the
	    			// badge and adds to the returned total.
	    			message.setCount(1);
	    			count++;
	    		}else{
	    			message.setCount(0);
	    		}
	    		
	    		messageList.add(message);
	    		childCursor.moveToNext(); 
	        }
	        childCursor.close();

		notifyDataSetChanged();

		
		return count;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Message getItem(int item) {
		return messageList.get(item);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever requery() changes the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		Message message = getItem(position);
		return ViewHolder.createView(message,R.layout.message_list_item,activity.getLayoutInflater(),position,convertView,container);
	}
	
	public static class Message{
		private String id;
		private int type;
		private String title;
		private String tagId;
		private String content;
		private long date;
		private int count;
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTagId() {
			return tagId;
		}
		public void setTagId(String tagId) {
			this.tagId = tagId;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public long getDate() {
			return date;
		}
		public void setDate(long date) {
			this.date = date;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		
	}
	
	/**
	 * The holder is stored under the R.drawable.ic_search key because the plain tag is overwritten
	 * with the row position at the end of createView. A keyed tag must be a resource id, and this
	 * one is.
	 */
	public static class ViewHolder{
	    ImageView headView;
	    TextView counter;
	    TextView titleView;
	    TextView contentView;
	    TextView dateView;  
	    
		public static View createView(Message message,int resourceId,
				LayoutInflater inflater, int position, View convertView,ViewGroup container) {
	        ViewHolder viewHolder = null;
	        if(convertView == null){
	        	viewHolder = new ViewHolder();
	            convertView = inflater.inflate(resourceId, container,false);
	            viewHolder.headView = (ImageView)convertView.findViewById(R.id.avatar);
	            viewHolder.counter = (TextView)convertView.findViewById(R.id.msglist_new);
	            viewHolder.titleView = (TextView)convertView.findViewById(R.id.name);
	            viewHolder.contentView = (TextView)convertView.findViewById(R.id.info);
	            viewHolder.dateView = (TextView)convertView.findViewById(R.id.date);
	            convertView.setTag(R.drawable.ic_search, viewHolder);
	        }else{
	            viewHolder = (ViewHolder)convertView.getTag(R.drawable.ic_search);
	        }
	        
	        // Type 1000002 gets its own icon, and every other type uses the system message icon.
	        if(message.getType()==1000002){
	        	viewHolder.headView.setImageResource(R.drawable.self_examination_icon);
	        }else{
	        	viewHolder.headView.setImageResource(R.drawable.system_message_ico);
	        }
	        viewHolder.titleView.setText(message.getTitle());
	        
	        if(!TextUtils.isEmpty(message.getContent())){
	        // For types 1000004 and 1000005 the row shows the tag id instead of the body. Either
	        // way, text is set only when the body is non-empty.
	        if(message.getType()==1000004 ||  
	        		message.getType()==1000005){
	        	viewHolder.contentView.setText(message.getTagId());
	        }else{
	        	viewHolder.contentView.setText(message.getContent());
	        	}
	        }
	        // The badge is shown only for unread rows.
	        if(message.getCount()>0){
	        	viewHolder.counter.setVisibility(View.VISIBLE);
	        }else{
	        	viewHolder.counter.setVisibility(View.GONE);
	        }

	        // A date of 0 or less hides the date field.
	        if(message.getDate()>0){
	        	String date = TimeUtil.getChatTime(message.getDate());
	        	viewHolder.dateView.setText(date);
	        	viewHolder.dateView.setVisibility(View.VISIBLE);
	        }else{
	        	viewHolder.dateView.setVisibility(View.GONE);
	        }
	        convertView.setTag(Integer.valueOf(position));
	        return convertView;
	    }

	}

}
