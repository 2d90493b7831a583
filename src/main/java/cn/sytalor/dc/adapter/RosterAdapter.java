package cn.sytalor.dc.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.GroupProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.db.entitys.Group;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.util.ChatRoomAvatarHelper;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RosterAdapter extends BaseExpandableListAdapter {

    public static final String TAG = RosterAdapter.class.getSimpleName();

    private String COUNT_MEMBERS = "SELECT count(*) FROM contacts"
            + " WHERE contacts.group_name"
            + " = groups.group_name"
            + " AND contacts.user_id"
            + " = " + "'" + DoctorClientApplication.getInstance().getUserAccount() + "'";

    private String[] GROUPS_QUERY_COUNTED = new String[]{
            "_id", "group_name",
            "(" + COUNT_MEMBERS + ") AS members"
    };

    private String COUNT_MESSAGES = "select count(*) from chats"
            + " where chats.jid"
            + " = contacts.jid"
            + " and direction=0"
            + " and delivery_status=0"
            + " and chats.user_id"
            + "=" + "'" + DoctorClientApplication.getInstance().getUserAccount() + "'"
            + " AND room_jid IS NULL";

    private String[] CONTACT_QUERY = new String[]{
            "_id", "jid", "alias",
            "avatar_url", "group_name", "last_message",
            "status_mode", "status_message", "last_date",
            "(" + COUNT_MESSAGES + ") AS messages"
    };


    private ContentResolver mContentResolver;
    private Context mContext;
    private LayoutInflater mInflater;

    private List<Group> mGroupList;

    public RosterAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mContentResolver = context.getContentResolver();
        mGroupList = new ArrayList<Group>();
    }

    public void requery() {
        if (mGroupList != null && mGroupList.size() > 0) {
            mGroupList.clear();
        }
        // 查询所有名称非空的分组
        final String selectWhere = "group_name <> ''";
        Cursor groupCursor = mContentResolver.query(GroupProvider.CONTENT_URI, GROUPS_QUERY_COUNTED,
                selectWhere, null, null);
        groupCursor.moveToFirst();
        while (!groupCursor.isAfterLast()) {
            Group group = new Group();
            group.setGroupName(groupCursor.getString(groupCursor
                    .getColumnIndex("group_name")));

            group.setMembers(groupCursor.getString(groupCursor
                    .getColumnIndex("members")));

            mGroupList.add(group);
            groupCursor.moveToNext();
        }
        groupCursor.close();
        MyLog.info(TAG, "分组数量 = "+mGroupList.size());
        notifyDataSetChanged();
    }

    protected List<Contact> getChildrenRosters(final String groupName) {
        List<Contact> childList = new ArrayList<Contact>();
        final String selectWhere = "group_name = ?";
        Cursor childCursor = mContentResolver.query(ContactProvider.CONTENT_URI, CONTACT_QUERY,
                selectWhere , new String[]{groupName}, "last_date DESC");
        childCursor.moveToFirst();
        while (!childCursor.isAfterLast()) {
            Contact contact = new Contact();
            contact.setJid(childCursor.getString(childCursor.getColumnIndexOrThrow("jid")));
            contact.setAlias(childCursor.getString(childCursor.getColumnIndexOrThrow("alias")));
            contact.setGroupName(childCursor.getString(childCursor.getColumnIndexOrThrow("group_name")));
            contact.setStatusMessage(childCursor.getString(childCursor.getColumnIndexOrThrow("status_message")));
            contact.setStatusMode(childCursor.getString(childCursor.getColumnIndexOrThrow("status_mode")));
            contact.setLastmessage(childCursor.getString(childCursor.getColumnIndexOrThrow("last_message")));
            contact.setLastDate(childCursor.getLong(childCursor.getColumnIndexOrThrow("last_date")));
            contact.setNewMessageCounts(childCursor.getInt(childCursor.getColumnIndexOrThrow("messages")));
            contact.setAvatar(childCursor.getString(childCursor.getColumnIndexOrThrow("avatar_url")));
            childList.add(contact);
            childCursor.moveToNext();
        }
        childCursor.close();
        return childList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList.size() <= 0 ? 0 : getChildrenRosters(
                mGroupList.get(groupPosition).getGroupName()).size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        List<Contact> list = getChildrenRosters(mGroupList.get(groupPosition).getGroupName());
        return list != null && list.size() > childPosition ? list.get(childPosition) : null;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.contact_list_item_for_group, null);
        }
        TextView groupName = (TextView) convertView
                .findViewById(R.id.group_name);
        TextView unReadCountTv = (TextView) convertView
                .findViewById(R.id.unread_count);

        // Get the group
        Group group = getGroup(groupPosition);
        // Get the children of the group
        List<Contact> contacts = getChildrenRosters(group.getGroupName());
        // Get the un read message count
        int unReadMessageCount = 0;
        for (Contact contact : contacts) {
            int newMessgeCount = contact.getNewMessageCounts();
            unReadMessageCount = unReadMessageCount + newMessgeCount;
        }
        if (unReadMessageCount > 0) {
            unReadCountTv.setText(String.valueOf(unReadMessageCount));
            unReadCountTv.setVisibility(View.VISIBLE);
        } else {
            unReadCountTv.setVisibility(View.GONE);
        }
        // Set the group info
        groupName.setText(TextUtils.isEmpty(group.getGroupName()) ? GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT
                : group.getGroupName());
        TextView onlineNum = (TextView) convertView.findViewById(R.id.online_count);
        onlineNum.setText(group.getMembers());
        ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.indicator_expanded);
        } else {
            indicator.setImageResource(R.drawable.indicator_unexpanded);
        }

        convertView.setTag(R.id.xxx01, groupPosition);
        convertView.setTag(R.id.xxx02, -1);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        Contact contact = getChild(groupPosition, childPosition);
        if (contact == null) {
            if (convertView == null)
                convertView = new View(mContext);

            return convertView;
        }
        return ViewHolder.createView(mContext, contact, R.layout.contact_list_item_for_contact,
                groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class ViewHolder {
        ImageView headView;
        TextView nickView;
        TextView lastMessage;
        TextView lastDate, msgCounter;

        public static View createView(Context context, Contact contact, int resourceId,
                int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            String presenceMode = contact.getStatusMode();
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, resourceId, null);
                holder.headView = ((ImageView) convertView.findViewById(R.id.avatar));
                holder.msgCounter = ((TextView) convertView.findViewById(R.id.msglist_new));
                holder.nickView = ((TextView) convertView.findViewById(R.id.name));
                holder.lastMessage = ((TextView) convertView.findViewById(R.id.info));
                holder.lastDate = ((TextView) convertView.findViewById(R.id.date));
                convertView.setTag(R.drawable.ic_search, holder);
                convertView.setTag(R.drawable.ic_search_left, contact);
                convertView.setTag(R.drawable.ic_send_ad, presenceMode);
            } else {
                holder = (ViewHolder) convertView.getTag(R.drawable.ic_search);
            }

            if (TextUtils.isEmpty(contact.getAvatar())) {
                // set default head image
                holder.headView.setImageResource(R.drawable.user_default);
            } else {
                if (holder.headView.getTag(R.string.app_health_records) != null) {
                    String picUrl = (String) holder.headView.getTag(R.string.app_health_records);
                    if (contact.getAvatar().equals(picUrl)) {
                        PhotoUtils.showImageRound(holder.headView, picUrl);
                    } else {
                        PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
                    }
                } else {
                    PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
                }
            }


            // name
            holder.nickView.setText(contact.getAlias());
            holder.lastMessage.setText(contact.getLastMessage());

            if (contact.getNewMessageCounts() > 0) {
                holder.msgCounter.setText(String.valueOf(contact.getNewMessageCounts()));
                holder.msgCounter.setVisibility(View.VISIBLE);
            } else {
                holder.msgCounter.setVisibility(View.GONE);
            }

            //  last date
            if (contact.getLastDate() > 0) {
                String date = TimeUtil.getChatTime(contact.getLastDate());
                holder.lastDate.setText(date);
                holder.lastDate.setVisibility(View.VISIBLE);
            } else {
                holder.lastDate.setVisibility(View.GONE);
            }
            convertView.setTag(R.id.xxx01,groupPosition);
            convertView.setTag(R.id.xxx02,childPosition);
            return convertView;
        }

        public static View createView(Context context, Contact contact, int resourceId,
                int position, View convertView, ViewGroup parent, boolean needShowNewMessageCount) {
            ViewHolder holder = null;
            String presenceMode = contact.getStatusMode();
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, resourceId, null);
                holder.headView = ((ImageView) convertView.findViewById(R.id.avatar));
                holder.msgCounter = ((TextView) convertView.findViewById(R.id.msglist_new)) ;
                holder.nickView = ((TextView) convertView.findViewById(R.id.name));
                holder.lastMessage = ((TextView) convertView.findViewById(R.id.info));
                holder.lastDate = ((TextView) convertView.findViewById(R.id.date));
                convertView.setTag(R.drawable.ic_search, holder);
                convertView.setTag(R.drawable.ic_search_left, contact);
                convertView.setTag(R.drawable.ic_send_ad, presenceMode);
            } else {
                holder = (ViewHolder) convertView.getTag(R.drawable.ic_search);
            }

            // 关注的服务
            if(contact.getServiceId()!=null && contact.getServiceType()!=null){
                if(contact.getServiceType().equals("mftw")){
                    // 免费提问
                    holder.headView.setImageResource(R.drawable.free_ask_ic);
                }else if(contact.getServiceType().equals("zx")){
                    // 专家咨询
                    holder.headView.setImageResource(R.drawable.expert_ask_ic);
                }else if(contact.getServiceType().equals("pgjy")){
                    // 评估建议
                    holder.headView.setImageResource(R.drawable.ping_gu_jianyi);
                }
            }else{
                // 没头像
                if (TextUtils.isEmpty(contact.getAvatar())) {

                    if(!TextUtils.isEmpty(contact.getGroupName()) && contact.getJid().indexOf("@")==-1){
                        // 系统消息、自查单
                        if(contact.getGroupName().equals(String.valueOf(1000002))){
                            // 自查单
                            holder.headView.setImageResource(R.drawable.self_examination_icon);
                        }else{
                            // 系统消息
                            holder.headView.setImageResource(R.drawable.system_message_ico);
                        }
                    }else if(contact.getJid().indexOf("@conference.")!=-1){
                        // 群聊
                        Bitmap bmp = ChatRoomAvatarHelper.getAvatar(context, contact.getJid(), true);
                        if (bmp != null) {
                            holder.headView.setImageBitmap(bmp);
                        }else {
                            holder.headView.setImageResource(R.drawable.groupchat_ico);
                        }
                    }else{
                        // set default head image
                        holder.headView.setImageResource(R.drawable.user_default);
                    }
                    holder.headView.setTag(null);
                }else{
                    // 有头像
                    if (holder.headView.getTag(R.string.app_health_records) != null) {
                        String picUrl = (String) holder.headView
                                .getTag(R.string.app_health_records);
                        if (contact.getAvatar().equals(picUrl)) {
                            PhotoUtils.showImageRound(holder.headView, picUrl);
                        } else {
                            PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
                        }
                    } else {
                        PhotoUtils.showImageRound(holder.headView, contact.getAvatar());
                    }
                }
            }

            // name
            holder.nickView.setText(contact.getAlias());
            if(TextUtils.isEmpty(contact.getLastMessage())){
                holder.lastMessage.setText("");
            }else{
                holder.lastMessage.setText(contact.getLastMessage());
            }

            if (contact.getNewMessageCounts() > 0) {
                if (needShowNewMessageCount) {
                    holder.msgCounter.setText(String.valueOf(contact.getNewMessageCounts()));
                }
                holder.msgCounter.setVisibility(View.VISIBLE);
            } else {
                holder.msgCounter.setVisibility(View.GONE);
            }


            // name
            if(contact.getServiceId()!=null && contact.getServiceType()!=null){
                if(contact.getServiceType().equals("mftw")){
                    // 免费提问
                    holder.nickView.setText(contact.getAlias() + "（免费提问）");

                }else if(contact.getServiceType().equals("zx")){
                    // 专家咨询
                    holder.nickView.setText(contact.getAlias() + "（咨询）");
                }else if(contact.getServiceType().equals("pgjy")){
                    // 评估建议
                    holder.nickView.setText(contact.getAlias() + "（评估建议）");
                }else{
                    // 正常
                    holder.nickView.setText(contact.getAlias());
                }
            }else{
                // 正常
                holder.nickView.setText(contact.getAlias());
            }

            // last message maybe is empty

            if(TextUtils.isEmpty(contact.getLastMessage())){
                holder.lastMessage.setText("");
            }else{
                holder.lastMessage.setText(contact.getLastMessage());
            }

            // new message count
            if(contact.getServiceType()!=null){
                if(contact.getServiceType().equals("mftw")){
                    // 免费提问
                    if(contact.getMftwMessageCounts()>0){
                        holder.msgCounter.setText(String.valueOf(contact.getMftwMessageCounts()));
                        holder.msgCounter.setVisibility(View.VISIBLE);
                    }else{
                        holder.msgCounter.setVisibility(View.GONE);
                    }

                }else if(contact.getServiceType().equals("zx")){
                    // 专家咨询
                    if(contact.getZxMessageCounts()>0){
                        holder.msgCounter.setText(String.valueOf(contact.getZxMessageCounts()));
                        holder.msgCounter.setVisibility(View.VISIBLE);
                    }else{
                        holder.msgCounter.setVisibility(View.GONE);
                    }
                }else if(contact.getServiceType().equals("pgjy")){
                    // 评估建议
                    if(contact.getPgjyMessageCounts()>0){
                        holder.msgCounter.setText(String.valueOf(contact.getPgjyMessageCounts()));
                        holder.msgCounter.setVisibility(View.VISIBLE);
                    }else{
                        holder.msgCounter.setVisibility(View.GONE);
                    }
                }else{
                    // 正常情况
                    holder.msgCounter.setVisibility(View.GONE);
                }
            }else{

                if (contact.getNewMessageCounts() > 0) {
                    holder.msgCounter.setText(String.valueOf(contact.getNewMessageCounts()));
                    holder.msgCounter.setVisibility(View.VISIBLE);
                } else {
                    holder.msgCounter.setVisibility(View.GONE);
                }
            }


            //  last date
            if (contact.getLastDate() > 0) {
                String date = TimeUtil.getChatTime(contact.getLastDate());
                holder.lastDate.setText(date);
                holder.lastDate.setVisibility(View.VISIBLE);
            } else {
                holder.lastDate.setVisibility(View.GONE);
            }
            convertView.setTag(position);
            return convertView;
        }

        public static View createView(Context context, Contact contact, int resourceId,
                int position, View convertView, ViewGroup parent) {
            return createView(context, contact, resourceId, position, convertView, parent,
                    true);
        }
    }

}
