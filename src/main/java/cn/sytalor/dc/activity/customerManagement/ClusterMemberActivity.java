/*
 * Lets the user pick contacts in one of three modes read from the "type" extra. "edit" lists the
 * room members passed in and returns the checked names joined as "text". Other modes list every
 * roster contact except those passed in, and either invite the checked JIDs into a room directly
 * ("add_select") or return them as "list" and "name". The title bar's text button, handled in
 * onClick, commits the choice, and returned results echo the caller's "id" extra.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.adapter.ClusterMemberAdapter;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterMemberActivity extends XmppBaseActivity {
	/**
	 * listview相关
	 */
	ListView lv;
	OneTextTitleBar titleBar;
	ClusterMemberAdapter adapter;
	/**
	 * Members passed in by the caller, kept only to be removed from the full contact list.
	 */
	ArrayList<HashMap<String, Object>> datas;//传入的值
	/**
	 * Rows shown in the list, each a map with "jid" and "name" keys.
	 */
	ArrayList<HashMap<String, Object>> data;//所有的值
	private String[] jidArray;
    List<String> arrayList;
    private String[] nickNameArray;
	String roomName="";
	String jid = "";
	String type;
	/**
	 * Only the "jid" and "alias" columns of this projection are read.
	 */
	private static final String[] CONTACTS_QUERY = new String[] {
			"_id", 
			"jid",
			"alias",
			"status_mode", 
			"status_message",
			"group_name",
			"last_message",
			"avatar_url" 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		setTitle("联系人");
		// Both lists are created before initViews, which fills them.
		data=new ArrayList<HashMap<String,Object>>();
		datas=new ArrayList<HashMap<String,Object>>();
		initViews();
	}
	
	private void initData(){
		// nickNameArray is read at the same index, so it must be at least as long as jidArray.
		for(int i=0;i<jidArray.length;i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			String userimage=jidArray[i];
			map.put("jid", userimage);
			map.put("name", nickNameArray[i]);
			data.add(map);
		}
		adapter=new ClusterMemberAdapter(this,data);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
		switch(v.getId()){
	     	case R.id.view_right_layout_text:
	     		if(type.equals("edit")){
	     			ArrayList<String> arrayList=adapter.getArrayLists();
	     			if(arrayList.size()==0){
	     				String showText = "请选择你需要@的群成员";
			 			ToolUtil.showLongToast(this, showText);
	     			}else{
	     				String text="";
		     			// Joins the checked names with " @": ["Ann", "Bob", "Cy"] gives "Ann @Bob
		     			// @Cy".
		     			for(int i=0;i<arrayList.size();i++){
		     				if(i==arrayList.size()-1){
		     					text+=arrayList.get(i);
		         			}else{
		             			text += arrayList.get(i) + " @";
		         			}
		     			}
		    			Intent intent = getIntent();
		    			intent.putExtra("text",text);
		    			intent.putExtra("id",getIntent().getIntExtra("id", 0));
		    			setResult(Activity.RESULT_OK, intent);
			     		finish();
	     			}
	     		}else if(type.equals("add_select")){
	     			// In this mode the checked JIDs are invited here instead of being returned to
	     			// the caller.
	     			ArrayList<String> arrayList=adapter.getArrayLists2();
	     			setData(arrayList);
	     		}else{
	     			ArrayList<String> arrayList=adapter.getArrayLists2();
	     			ArrayList<String> arrayListNmae =adapter.getArrayLists();
	     			// Nothing is returned until at least one contact is checked; a toast asks for
	     			// a choice.
	     			if(arrayList.size()==0){
	     				String showText = "请选择你需要的联系人";
			 			ToolUtil.showLongToast(this, showText);
	     			}else{
	     				Intent intent = getIntent();
		     			intent.putExtra("list", arrayList);
		     			intent.putExtra("name", arrayListNmae);
		     			intent.putExtra("id",getIntent().getIntExtra("id", 0));
			     		setResult(Activity.RESULT_OK, intent);
			     		finish();
	     			}
	     		}
				break;
		}
	}
	
	
	private void initDatas() {
		// Reads all roster contacts sorted by alias.
		Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI, CONTACTS_QUERY, null, null,"alias");
		int JIDIdx = cursor.getColumnIndex("jid");
		int aliasIdx = cursor.getColumnIndex("alias");

		cursor.moveToFirst();   
		while (cursor.isAfterLast() == false) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			String jid = cursor.getString(JIDIdx);
			String alias = cursor.getString(aliasIdx);
			// A contact with no alias is shown by its JID.
			if (alias == null || alias.length() == 0) {
				alias = jid;
			}
			// Leaves out the contact whose alias equals this fixed name.
			if (!alias.equals("景医卫客服")) {
				map.put("jid", jid);
				map.put("name", alias);
	     		data.add(map);
			}
			cursor.moveToNext();
		}
		cursor.close();
		for(int i=0;i<datas.size();i++){
			for(int j=0;j<data.size();j++){
				// Maps are equal only when both "jid" and "name" match, so a member whose
				// passed-in name differs from its roster alias is not removed.
				if(datas.get(i).equals(data.get(j))){
					data.remove(j);
				}
			}
		}
		adapter=new ClusterMemberAdapter(this,data);
		lv.setAdapter(adapter);
	}
	
	
	private void initViews(){
		lv = (ListView) findViewById(R.id.cluster_member_lv);
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		// "type" must be present, since it is compared before any null check.
		if(type.equals("edit")){
			titleBar.setText("确定");
			jidArray=intent.getStringArrayExtra("chatNmae");
			nickNameArray=intent.getStringArrayExtra("name");
			initData();
		}else{
			titleBar.setText("添加");
			jidArray=intent.getStringArrayExtra("chatNmae");
			nickNameArray=intent.getStringArrayExtra("name");
			if(type.equals("add_select")){
				// roomName and jid are only read in add_select mode, where setData uses them.
				roomName=intent.getStringExtra("roomName");
				jid=intent.getStringExtra("jid");
			}
			for(int i=0;i<jidArray.length;i++){
				HashMap<String, Object> map=new HashMap<String, Object>();
				String userimage=jidArray[i];
				map.put("jid", userimage);
				map.put("name", nickNameArray[i]);
				datas.add(map);
			}
			initDatas();
		}
	}

	
	/**
	 * Invites each JID into roomName, makes them owners, broadcasts UPDATE_GROUP with the room
	 * JID, refreshes members and presence, then finishes. With an empty list nothing is sent and
	 * the screen stays open.
	 */
	public void setData(List<String> contactList) {
		for (int i = 0; i < contactList.size(); i++) {
			xmppService.PullToMuc(roomName.replace("[", ""), contactList.get(i));
		}

		if (contactList.size() > 0) {
			xmppService.GrantToMucOwner(roomName.replace("[", ""), contactList);
		}
		if (contactList.size() != 0) {
			String showText = "已成功邀请对方加入群聊";
			ToolUtil.showLongToast(this,showText);
			Intent i = new Intent("cn.sytalor.dc.action.UPDATE_GROUP");
			i.putExtra("jid", jid);
			sendBroadcast(i);
			xmppService.GetMucMembers(roomName.replace("[", ""));
			xmppService.getSmack().sendGroupUpdatePresence(jid);
			finish();
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_cluster_member);
	}
	
	@Override
	protected DoctorTitleBar createTitleBar() {
		// initViews writes to titleBar, so it relies on this having run before onCreate reaches
		// initViews.
		titleBar = new OneTextTitleBar();
		return titleBar;
	}
	
}
