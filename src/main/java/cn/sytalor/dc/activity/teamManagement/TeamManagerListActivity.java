/*
 * Shows the team member list from a local content provider through TeamManagerDataAdapter, and
 * requeries it with the current search keyword. A requery runs when the provider changes, when a
 * refresh broadcast arrives, when the screen resumes, and when a search is run or cleared. Tapping
 * a row or the footer opens TeamManagerListItemInfoActivity in edit or add mode. Deleting takes
 * two server requests: a long press offers delete, the first POST asks whether the member may be
 * removed, and its answer picks the confirm text. Confirming sends a second POST, and its success
 * removes the local row. The member's account travels between these steps in dcAccount, and both
 * replies come back through the PlatformExecuteListener callbacks, told apart by the type strings.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.TeamManagerDataAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.platform.CheckIsDeleteDoctor;
import cn.sytalor.dc.platform.OperateDoctorGroup;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.bean.TeamManagerMessageBean;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.ActionItem;
import cn.sytalor.dc.widget.MyConfirmDialog;
import cn.sytalor.dc.widget.QuickAction;

import java.util.List;

import roboguice.inject.InjectView;

public class TeamManagerListActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener, PlatformExecuteListener {
	private final String TAG = "TeamManagerListActivity";
	@InjectView(R.id.team_info_listview)
	ListView  teamListView;
	@InjectView(R.id.search_edit_id)
	EditText  searchEdit;
	@InjectView(R.id.search_tv)
	TextView  search_tv;
	@InjectView(R.id.cancle_tv)
	TextView  cancle_tv;
	@InjectView(R.id.foot_layout_bg_id)
	private  RelativeLayout footLayout;
	@InjectView(R.id.add_foot_text_id)
	TextView  tvAddFootTip;
	private TeamManagerDataAdapter adapter;
	/**
	 * Filter passed to every requery, so refreshes from any source keep the active search; the
	 * cancel button resets it to an empty string.
	 */
	private String keyword = "" ;
	protected Handler handler = new Handler();
	private ProgressDialog mProgDialog;
	/**
	 * True while a delayed requery is pending, so a burst of provider notifications collapses into
	 * one requery.
	 */
	boolean isComein = false;
	/**
	 * Account of the member last long-pressed. The confirm button and the delete success handler
	 * read it later, so a new long press before they run changes which member is deleted.
	 */
	private String dcAccount = "";
	private RefreshUIObsever receiver = new RefreshUIObsever();
	

	/**
	 * Request type tags; the platform callbacks compare against these to tell the check reply from
	 * the delete reply.
	 */
	private static final String DELETE_DC_INFO = "deleteDcInfo";
	private static final String CHECK_ISDELETE_DOCTOR = "CheckIsDeleteDoctor";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("团队成员管理");
		adapter = new TeamManagerDataAdapter(this);
		if(adapter != null){
			// The count from the first local query decides whether to ask the platform for the
			// member list; rows written to the provider later reach the list through the observer
			// registered at the end of onCreate.
			int count = adapter.requery(keyword) ;
			MyLog.info(TAG,"数据库中的总记录数："+count);
			if(count==0){
				MyLog.info(TAG,"团队列表中数据库中无数据，从平台拿数据");
				MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorGroupList(this);
			}
		}
		teamListView.setAdapter(adapter);
		tvAddFootTip.setText("新增成员");
		
		// The activity is the click listener for all four views; onClick routes by view id.
		search_tv.setOnClickListener(this);
		cancle_tv.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		footLayout.setOnClickListener(this);
		teamListView.setOnItemLongClickListener(this);
		teamListView.setOnItemClickListener(this);
		
		//获取焦点时，根据软键盘状态切换搜索/取消按钮
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// With focus and the keyboard state set to visible, only cancel shows;
					// otherwise both buttons hide until text is typed.
					if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
						search_tv.setVisibility(View.GONE);
						cancle_tv.setVisibility(View.VISIBLE);
					}else{
						search_tv.setVisibility(View.GONE);
						cancle_tv.setVisibility(View.GONE);
					}
						
					
				}
				
			}
			
			
			
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text offers search, and clearing the text offers cancel.
				if(s.length()>0){
					search_tv.setVisibility(View.VISIBLE);
					cancle_tv.setVisibility(View.GONE);
				}else{
					search_tv.setVisibility(View.GONE);
					cancle_tv.setVisibility(View.VISIBLE);
				}
				
			}
		});		
		
		initProgressDialog();
		
		// Registered here and in onRestart, unregistered in onStop, so notifications are only
		// handled while the activity is started.
		getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
	}

	private void initProgressDialog() { //正在处理中的进度条
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setIndeterminate(false);
		// true时，按返回键能取消显示
		mProgDialog.setCancelable(false);
	}

	/**
	 * Debounces changes: the first notification schedules a requery one second later, and later
	 * ones are dropped until it runs. Notifications at 0, 200 and 700 ms give one requery at about
	 * 1000 ms. The observer uses the same handler, so the flag is only touched on that handler's
	 * thread.
	 */
	protected ContentObserver ContentObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
				if(!isComein){
					isComein = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(adapter!=null){
								adapter.requery(keyword);
							}
							isComein = false;
						}
					}, 1000L);
				}
			}
		};
	
	//这个方法用于刷新列表控件
	@Override
	protected void onResume() {
		super.onResume();
		// Requery here because the observer is off between onStop and onRestart, so edits made on
		// the detail screen would otherwise be missed.
		if(adapter!=null){
			adapter.requery(keyword);
		}
 	    IntentFilter filter = new IntentFilter("android.intent.action.teamRefresh");
	    registerReceiver(receiver, filter);   
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(ContentObserver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.foot_layout_bg_id:
			Intent intent = new Intent(this,TeamManagerListItemInfoActivity.class);
			intent.putExtra("flag", 1);    //1是添加新增成员--界面显示
			startActivity(intent);
			break;
		case R.id.search_edit_id:
			cancle_tv.setVisibility(View.VISIBLE);
			search_tv.setVisibility(View.GONE);
			break;
		case R.id.search_tv:
			// Trimming means whitespace-only input searches with an empty keyword.
			keyword = searchEdit.getText().toString().trim();
			adapter.requery(keyword);
			hideView();
			break;
		case R.id.cancle_tv:
			keyword = "";
			// Requerying with the empty keyword restores the full list.
			adapter.requery(keyword);
			search_tv.setVisibility(View.GONE);
			cancle_tv.setVisibility(View.GONE);
			hideView();
			break;
		default:
			break;
		}
		
	}
	
	public void hideView() {
		// 让软键盘消失
		final View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void setContentView() { 
		setContentView(R.layout.team_manager_list_layout);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		if(adapter!=null){
			List<TeamManagerMessageBean> listData = adapter.getData();
			// The click position indexes straight into the adapter's data list, so that list must
			// stay in the same order as the rows shown.
			TeamManagerMessageBean bean = listData.get(position);
			Intent intent = new Intent(this,TeamManagerListItemInfoActivity.class);
			intent.putExtra("teamListItemMessage", bean);
			intent.putExtra("flag", 2);    //2是点击item传过来的
			startActivity(intent);
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
		if(adapter != null){
			List<TeamManagerMessageBean> listData = adapter.getData();
			final TeamManagerMessageBean bean = listData.get(position);
			// Kept in a field because the delete prompt and its reply arrive after this method has
			// returned.
			dcAccount = bean.getDcAccount();
			
			// One menu entry, with action id 1, which the listener below matches.
			final QuickAction quickAction = new QuickAction(this,0);
			final ActionItem deleteItem = new ActionItem(1, "删除");
			quickAction.addActionItem(deleteItem);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					switch (actionId) {
					case 1://删除
						quickAction.dismiss();
						checkIsDeleteDoctorMethod(dcAccount);
						break;

					default:
						break;
					}
				}
				
			});
			quickAction.show(view);
		}
		return true;
	}
	
	public void checkIsDeleteDoctorMethod(String account) {
		// The activity is both context and listener, so the reply arrives in onPlatformExecuted
		// tagged with CHECK_ISDELETE_DOCTOR.
		AsyncHttpClientUtils utils = new AsyncHttpClientUtils(this,this,false, null);
		String url = "/hrs/servlet/checkIsDeleteDoctor";
		utils.httpPost(CHECK_ISDELETE_DOCTOR,url, new CheckIsDeleteDoctor(account));
	}
	
	public void deleteTeamItemInfo(String account,int flag,String name,String phone,String picUrl,String gender) {
		// Its reply returns tagged DELETE_DC_INFO; the caller shows the progress dialog first.
		AsyncHttpClientUtils utils = new AsyncHttpClientUtils(this,this,false, null);
		String url = "/hrs/servlet/operateDoctorGroup";
		utils.httpPost(DELETE_DC_INFO,url, new OperateDoctorGroup(account,flag,name,phone,picUrl,gender));
	}

	@Override
	public void onPlatformFinishAll(String type) {
		// Only the delete request shows the progress dialog, so only its finish and exception
		// callbacks dismiss it.
		if(type.equals(DELETE_DC_INFO)){
			mProgDialog.dismiss();
		}
	}

	@Override
	public void onPlatformException(String type, Exception e) {
		if(type.equals(DELETE_DC_INFO)){
			mProgDialog.dismiss();
		}	
	}

	@Override
	public void onPlatformExecuted(boolean flag, String type, String resultJson,
			AsyncHttpClientUtils.PagingResult pagingResult) {
		// Any unsuccessful reply, whether to the check or to the delete, shows the same
		// delete-failed toast.
		if(flag){
			if(type.equals(CHECK_ISDELETE_DOCTOR)){
				CheckIsDeleteDoctor.CheckIsDeleteDoctorResponseBody rsp = (CheckIsDeleteDoctor.CheckIsDeleteDoctorResponseBody) GsonUtil.json2bean(resultJson, CheckIsDeleteDoctor.CheckIsDeleteDoctorResponseBody.class);
				// The flag from the check reply only chooses the prompt text; the member can be
				// deleted either way.
				String flag1 = rsp.getFlag();	
				final MyConfirmDialog mDialog=new MyConfirmDialog(this, R.style.MyDialog);
		    	mDialog.show();
		    	TextView showContent = (TextView)mDialog.findViewById(R.id.confirm_content_text_id);
		    	TextView okBtn = (TextView)mDialog.findViewById(R.id.dialog_button_ok);
		    	TextView cancelBtn = (TextView)mDialog.findViewById(R.id.dialog_button_cancel);
		    	// "0" selects the warning that the member still has shifts scheduled; any other
		    	// value gives the plain prompt.
		    	if(flag1.equals("0")){
		    		showContent.setText("当前成员有排班，您确定删除吗？");
		    	}else{
		    		showContent.setText("您确定删除该成员吗？");
		    	}
		    	
		    	cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		    	
		    	okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shown before the request is sent; the success, failure and exception
						// callbacks for DELETE_DC_INFO dismiss it.
						mProgDialog.setMessage("正在处理，请耐心等待！");
						mProgDialog.show();
						deleteTeamItemInfo(dcAccount,3,null,null,null,null);
						mDialog.dismiss();
					}
				});
			}else if(type.equals(DELETE_DC_INFO)){ //删除成员成功后，更新本地数据并刷新列表
				// Removes the local row for the account stored at long-press time, then requeries
				// so the list drops it at once.
				TeamManagerProvider.deleteInfoByDcAccount(dcAccount, this);
				if(adapter!=null){
					adapter.requery(keyword);
				}
				mProgDialog.dismiss();
			}
		}else{
			ToolUtil.showShortToast(getApplicationContext(), "删除失败，请稍候重试");
			mProgDialog.dismiss();
		}
		
	}
	
	/**
	 * Registered in onResume and unregistered in onDestroy; each refresh broadcast triggers a
	 * requery.
	 */
	class RefreshUIObsever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.teamRefresh")){
				// Uses the current keyword, so a broadcast refresh keeps an active search filter.
				adapter.requery(keyword) ;
			}
		}
	}
	
	

	
}
