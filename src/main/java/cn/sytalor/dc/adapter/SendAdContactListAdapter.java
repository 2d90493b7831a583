/*
 * Shows contacts from ContactProvider grouped by group name in an expandable list, plus a
 * permanent "follow me" group filled from a list the caller supplies. Each group and each contact
 * has a checkbox for multi-selection. requery rebuilds the group and contact lookup tables from
 * the provider, so setmFollowMeContactList must be called before requery for those contacts to
 * appear. Selection lives in mSelectGroup and mSelectContactId, which requery does not clear. The
 * group listener pushes its checked state down to the member contacts, while the contact listener
 * recomputes its group's checked state.
 */
package cn.sytalor.dc.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAdContactListAdapter extends BaseExpandableListAdapter{
	
	public static final String TAG = SendAdContactListAdapter.class.getSimpleName();
	
	private Context mContext;
	private ExpandableListView mListView;

	private LayoutInflater mInflater;
	private ContentResolver mContentResolver;
	/**
	 * Group name to its contacts, in cursor order.
	 */
	private Map<String, List<Contact>> mGroupMap;
	/**
	 * Contact key (jid part before '@') to contact; the checkbox listeners use it to find a jid's
	 * group.
	 */
	private Map<String, Contact> mContactMap;
	/**
	 * Group names in order of first appearance, and every loaded jid, which SelectAll walks.
	 */
	private List<String> mGroupNameList,mContactIdList;
	private List<String> mSelectContactId;
	private List<String> mSelectGroup;
	private String followMeGroupName;
	private List<Contact> mFollowMeContactList;
	/**
	 * Set by the follow-me group checkbox and by SelectAll; read by callers through
	 * getIsSelectFollowMeGroup.
	 */
	private boolean isSelectFollowMeGroup = false;
	
	public SendAdContactListAdapter(Context context, ExpandableListView listView) {
		this.mContext = context;
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		mContentResolver = context.getContentResolver();
		mGroupMap = new HashMap<String, List<Contact>>();
		mContactMap = new HashMap<String, Contact>();
		mGroupNameList = new ArrayList<String>();
		mContactIdList = new ArrayList<String>();
		mSelectContactId = new ArrayList<String>();
		mSelectGroup = new ArrayList<String>();
		followMeGroupName = mContext.getString(R.string.permanent_group_follow_me);
	}
	
	public List<String> getSelectContactId(){
		return mSelectContactId;
	}
	
	public boolean getIsSelectFollowMeGroup(){
		return isSelectFollowMeGroup;
	}
	
	public List<Contact> getmFollowMeContactList() {
		return mFollowMeContactList;
	}

	public void setmFollowMeContactList(List<Contact> mFollowMeContactList) {
		this.mFollowMeContactList = mFollowMeContactList;
	}

	/**
	 * Clears the four lookup collections but not the selection lists, then reloads rows with a
	 * non-null group_name, newest last_date first.
	 */
	public void requery(){
		mGroupMap.clear();
		mContactMap.clear();
		mGroupNameList.clear();
		mContactIdList.clear();
		final String selectWhere ="group_name NOT NULL ";
		final Cursor cursor = mContentResolver.query(ContactProvider.CONTENT_URI, null, selectWhere, null, "last_date DESC");
		while(cursor.moveToNext()){
			final Contact contact = new Contact();
			String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
			// Keeps only the part before '@', so "alice@host" becomes "alice"; a jid without '@'
			// makes indexOf return -1 and substring throw.
			contact.setJid(jid.substring(0, jid.indexOf("@")));
			contact.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("alias")));
			contact.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
			contact.setStatusMessage(cursor.getString(cursor.getColumnIndexOrThrow("status_message")));
			contact.setStatusMode(cursor.getString(cursor.getColumnIndexOrThrow("status_mode")));
			contact.setLastmessage(cursor.getString(cursor.getColumnIndexOrThrow("last_message")));
			contact.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_date")));
			contact.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar_url")));
			// A group is created by its first contact, so groups are ordered by each group's most
			// recent contact.
			if(!mGroupMap.containsKey(contact.getGroupName())){
				mGroupMap.put(contact.getGroupName(), new ArrayList<Contact>());
				mGroupNameList.add(contact.getGroupName());
			}
			mContactIdList.add(contact.getJid());
			mContactMap.put(contact.getJid(), contact);
			mGroupMap.get(contact.getGroupName()).add(contact);
		}
		// The follow-me group always exists after requery, even when empty, and is appended after
		// the provider groups unless a provider row already used that name.
		if (!mGroupMap.containsKey(followMeGroupName)) {
			mGroupMap.put(followMeGroupName, new ArrayList<Contact>());
			mGroupNameList.add(followMeGroupName);
		}
		if(mFollowMeContactList != null){
			for (Contact contact : mFollowMeContactList) {
				// Follow-me contacts whose jid was already loaded from the provider are skipped,
				// so no contact is added to the follow-me group twice.
				if(!mContactIdList.contains(contact.getJid())){
					mContactIdList.add(contact.getJid());
					mContactMap.put(contact.getJid(), contact);
					mGroupMap.get(followMeGroupName).add(contact);
				}
			}
		}
		cursor.close();
		notifyDataSetChanged();
	}
	
	/**
	 * Checking adds every loaded group and jid without duplicates; unchecking empties both
	 * selection lists entirely.
	 */
	public void SelectAll(boolean isChecked){
		if(isChecked){
			for (String groupName : mGroupNameList) {
				if(!mSelectGroup.contains(groupName)){
					mSelectGroup.add(groupName);
				}
			}
			for (String contactJid : mContactIdList) {
				if(!mSelectContactId.contains(contactJid)){
					mSelectContactId.add(contactJid);
				}
			}
		}else{
			mSelectGroup.clear();
			mSelectContactId.clear();
		}
		isSelectFollowMeGroup = isChecked;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return mGroupNameList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards the empty-list case; otherwise it reads the size from the group map.
		return mGroupNameList.size()<=0?0:mGroupMap.get(mGroupNameList.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroupNameList.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return mGroupMap.get(mGroupNameList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.contact_list_item_for_group, null);
		}
		
		final TextView groupNameTv = (TextView) convertView.findViewById(R.id.group_name);
		final String groupName = mGroupNameList.get(groupPosition);
		// A null or empty group name is displayed as the default group constant.
		groupNameTv.setText(TextUtils.isEmpty(groupName) ? GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT:groupName);
		
		ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
		if(isExpanded){
			indicator.setImageResource(R.drawable.indicator_expanded);
		}else{
			indicator.setImageResource(R.drawable.indicator_unexpanded);
		}
		// The follow-me group hides its expand indicator.
		if(groupName.equals(followMeGroupName)){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
		}
		final CheckBox selectCkb = (CheckBox) convertView.findViewById(R.id.ckb);
		selectCkb.setTag(groupName);
		selectCkb.setOnClickListener(groupCkbOnClickListener);
		// Toggles expansion by hand, using the isExpanded value from this bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					mListView.collapseGroup(groupPosition);
				}else{
					mListView.expandGroup(groupPosition);
				}
				
			}
		});
		selectCkb.setVisibility(View.VISIBLE);
		selectCkb.setTag(groupName);
		if(mSelectGroup.contains(groupName)){
			selectCkb.setChecked(true);
		}else{
			selectCkb.setChecked(false);
		}
		// Child rows store their child position under the second key, so -1 marks this row as a
		// group row.
		convertView.setTag(R.id.xxx01, groupPosition);
		convertView.setTag(R.id.xxx02, -1);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Contact contact  = getChild(groupPosition, childPosition);
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.contact_list_item_for_contact, null);
			holder.headView = (ImageView)convertView.findViewById(R.id.avatar);
			holder.msgCounter = (TextView)convertView.findViewById(R.id.msglist_new);
			holder.nickView = (TextView)convertView.findViewById(R.id.name);
			holder.lastMessage = (TextView)convertView.findViewById(R.id.info);
			holder.lastDate = (TextView) convertView.findViewById(R.id.date);
			holder.selectCkb = (CheckBox)convertView.findViewById(R.id.ckb);
			holder.selectCkb.setVisibility(View.VISIBLE);
			// Keyed tags need resource ids, which is why drawable ids serve as keys. The contact
			// tag is set only when the row is inflated.
			convertView.setTag(R.drawable.ic_search, holder);
			convertView.setTag(R.drawable.ic_search_left, contact);
		}else{
			holder = (ViewHolder)convertView.getTag(R.drawable.ic_search);
		}
		// Whenever an avatar is present, every branch below loads the contact's own avatar URL;
		// the tagged URL is passed only when it equals that avatar.
		if(TextUtils.isEmpty(contact.getAvatar())){
			holder.headView.setImageResource(R.drawable.user_default);
		}else{
			if(holder.headView.getTag(R.string.app_health_records) != null){
				final String picUrl = (String)holder.headView.getTag(R.string.app_health_records);
				if(contact.getAvatar().equals(picUrl)){
					PhotoUtils.showImageRound(holder.headView, picUrl);
				}else {
					PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
				}
			}else{
				PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
			}
		}
		
		holder.nickView.setText(contact.getAlias());
		holder.lastMessage.setText(contact.getLastMessage());
		// The unread counter is shown only for a positive count.
		if(contact.getNewMessageCounts() > 0){
			holder.msgCounter.setText(String.valueOf(contact.getNewMessageCounts()));
			holder.msgCounter.setVisibility(View.VISIBLE);
		}else{
			holder.msgCounter.setVisibility(View.GONE);
		}
		
		if (contact.getLastDate() > 0) {
			String date = TimeUtil.getChatTime(contact.getLastDate());
			holder.lastDate.setText(date);
			holder.lastDate.setVisibility(View.VISIBLE);
		}else{
			holder.lastDate.setVisibility(View.GONE);
		}
		holder.selectCkb.setOnClickListener(contactCkbOnClickListener);
		// The jid tag lets the shared checkbox listener find which contact was toggled.
		holder.selectCkb.setTag(contact.getJid());
		if(mSelectContactId.contains(contact.getJid())){
			holder.selectCkb.setChecked(true);
		}else{
			holder.selectCkb.setChecked(false);
		}
		convertView.setTag(R.id.xxx01, groupPosition);
		convertView.setTag(R.id.xxx02, childPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public static class ViewHolder {
		ImageView headView;
		TextView nickView;
		TextView lastMessage;
		TextView msgCounter;
		TextView lastDate;
		CheckBox selectCkb;
	}
	
	/**
	 * For example, in a group with A and B where A is selected, checking B selects the group.
	 * Unchecking A while B stays selected leaves the group selected, because the group is removed
	 * only when none of its members remain selected.
	 */
	View.OnClickListener contactCkbOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				CheckBox ckb = (CheckBox)v;
				final String contactJid = v.getTag().toString();
				if(!ckb.isChecked()){
					mSelectContactId.remove(contactJid);
					boolean isGroupNoContactSelected = true;
					// The jid must be in mContactMap, or getGroupName is called on null.
					final String groupName = mContactMap.get(contactJid).getGroupName();
					for (String jid : mSelectContactId) {
						if(groupName.equals(mContactMap.get(jid).getGroupName())){
							isGroupNoContactSelected = false;
							break;
						}
					}
					if(isGroupNoContactSelected){
						mSelectGroup.remove(groupName);
					}
				}else{
					if(!mSelectContactId.contains(contactJid)){
						mSelectContactId.add(contactJid);
					}
					boolean isSelectAllGroup = true;
					final String groupName = mContactMap.get(contactJid).getGroupName();
					// Checks every member of the group in mGroupMap; any unselected member clears
					// the group's selection below.
					for (Contact contact : mGroupMap.get(groupName)) {
						if(!mSelectContactId.contains(contact.getJid())){
							isSelectAllGroup = false;
						}
					}
					if(isSelectAllGroup){
						if(!mSelectGroup.contains(groupName)){
							mSelectGroup.add(groupName);
						}
					}else{
						mSelectGroup.remove(groupName);
					}
				}
				notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * Group checkbox handler: first updates the follow-me flag, then adds or removes the group,
	 * then applies the same checked state to its contacts.
	 */
	View.OnClickListener groupCkbOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				final CheckBox ckb = (CheckBox)v;
				final String groupName = v.getTag().toString();
				if (followMeGroupName.equals(groupName)) {
					isSelectFollowMeGroup = ckb.isChecked();
				}
				
				if(ckb.isChecked()){
					if(!mSelectGroup.contains(groupName)){
						mSelectGroup.add(groupName);
					}
				}else{
					mSelectGroup.remove(groupName);
				}
				// Membership here is decided by each contact's own group name in mContactMap, not
				// by the lists in mGroupMap.
				for (Contact contact : mContactMap.values()) {
					if(groupName.equals(contact.getGroupName())){
						if(ckb.isChecked() && !mSelectContactId.contains(contact.getJid())){
							mSelectContactId.add(contact.getJid());
						}
						if(!ckb.isChecked()){
							mSelectContactId.remove(contact.getJid());
						}
					}
				}
				notifyDataSetChanged();
			}
			
		}
	};
	
}
