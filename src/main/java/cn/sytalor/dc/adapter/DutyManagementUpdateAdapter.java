/*
 * Drives a duty roster list in which each row shows one date with am, pm and night sections, and
 * each section shows up to three assigned names. Tapping a section first checks that the shift is
 * still open. getWorkPerson then fetches the shift's current members from the server, and
 * showDialog lists every team member from the local provider with those members pre-ticked.
 * Confirming or clearing sends the selection through setData, which on a saved flag asks
 * RefreshDutyManagementUISubject to refresh the screen. The fields listData, tempListData,
 * regDate, timeFlagType, type and isCanClick carry state across these asynchronous steps, and
 * isCanClick blocks new edits while a save is pending.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.teamManagement.DutyManagementUpdateActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.platform.GetGroupMembersInfo;
import cn.sytalor.dc.platform.SaveRegInfo;
import cn.sytalor.dc.platform.bean.DcInfoBean;
import cn.sytalor.dc.platform.bean.DutyDcInfoBean;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.RefreshDutyManagementUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyLinearlayoutDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DutyManagementUpdateAdapter extends BaseAdapter {

	Context context;
	/**
	 * Rows read by getView. Each map needs a "time" string with a newline, a "date" in yyyy-MM-dd
	 * form, "serviceCode", "serviceName" and an Integer "weekNew". The "am", "pm" and "night" name
	 * lists are optional.
	 */
	ArrayList<HashMap<String, Object>> data;
	/**
	 * 这里是专门来装被选中的人员列表
	 */
	private ArrayList<DutyDcInfoBean> listData = new ArrayList<DutyDcInfoBean>();
	/**
	 * Members already assigned to the shift being edited. getWorkPerson fills it from the server
	 * response, and showDialog reads it only to pre-tick rows; it is emptied at the start of each
	 * fetch.
	 */
	private ArrayList<DutyDcInfoBean> tempListData = new ArrayList<DutyDcInfoBean>();
	/**
	 * regDate, timeFlagType and type are written by showDialog and read by setData to label the
	 * save request, so they describe the shift whose dialog was opened most recently.
	 */
	private String regDate;
	private String timeFlagType;
	private String type;
	/**
	 * False from a confirm or clear in the dialog until the save response arrives; while false,
	 * tapping a shift only shows the please-wait toast.
	 */
	private boolean isCanClick = true;
	private LayoutInflater mInflater;

	public DutyManagementUpdateAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map, so callers of getItem receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row and its cached views when one is available. Because of this, every
		// branch below has to reset all visibility and text state that an earlier row may have
		// left behind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.duty_management_item_layout, null);
			holder.amLayout = (RelativeLayout) convertView
					.findViewById(R.id.am_linear_layout_id);
			holder.itemAmText1 = (TextView) convertView
					.findViewById(R.id.item_am_tv_1);
			holder.itemAmText2 = (TextView) convertView
					.findViewById(R.id.item_am_tv_2);
			holder.itemAmText3 = (TextView) convertView
					.findViewById(R.id.item_am_tv_3);
			holder.itemAmMoreBtn = (ImageView) convertView
					.findViewById(R.id.item_am_more_image);
			holder.pmLayout = (RelativeLayout) convertView
					.findViewById(R.id.pm_linear_layout_id);
			holder.itemPmText1 = (TextView) convertView
					.findViewById(R.id.item_pm_tv_1);
			holder.itemPmText2 = (TextView) convertView
					.findViewById(R.id.item_pm_tv_2);
			holder.itemPmText3 = (TextView) convertView
					.findViewById(R.id.item_pm_tv_3);
			holder.itemPmMoreBtn = (ImageView) convertView
					.findViewById(R.id.item_pm_more_image);
			holder.nightLayout = (RelativeLayout) convertView
					.findViewById(R.id.night_linear_layout_id);
			holder.itemNightText1 = (TextView) convertView
					.findViewById(R.id.item_night_tv_1);
			holder.itemNightText2 = (TextView) convertView
					.findViewById(R.id.item_night_tv_2);
			holder.itemNightText3 = (TextView) convertView
					.findViewById(R.id.item_night_tv_3);
			holder.itemNightMoreBtn = (ImageView) convertView
					.findViewById(R.id.item_night_more_image);
			holder.selectedTime = (TextView) convertView
					.findViewById(R.id.itme_time_tv);
			holder.selectedDate = (TextView) convertView
					.findViewById(R.id.itme_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> map = data.get(position);
		// The "time" value must contain a newline. The part before it is shown as the date label
		// and the part after it as the time label; a value without a newline makes str[1] throw.
		final String[] str = ((String) map.get("time")).split("\n");
		holder.selectedTime.setText(str[1]);
		holder.selectedDate.setText(str[0]);
		final String date = (String) map.get("date");
		final String serviceCode = (String) map.get("serviceCode");
		final String serviceName = (String) map.get("serviceName");
		// Unboxes weekNew, so a missing "weekNew" entry throws a NullPointerException here.
		final int weekNew = (Integer) map.get("weekNew");
		@SuppressWarnings("unchecked")
		final ArrayList<String> amNameList = (ArrayList<String>) map.get("am");
		if (amNameList != null) {
			// Each case sets every slot and the more icon explicitly. For example, zero names
			// leaves three blank visible slots, two names hide slot three, and five names show the
			// first three plus the more icon.
			switch (amNameList.size()) {
			case 0:
				holder.itemAmText1.setText("");
				holder.itemAmText2.setText("");
				holder.itemAmText3.setText("");
				
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;
			case 1:

				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setVisibility(View.GONE);
				holder.itemAmText3.setVisibility(View.GONE);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				holder.itemAmText1.setVisibility(View.VISIBLE);
				break;
			case 2:

				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.GONE);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;
			case 3:

				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText3.setText(amNameList.get(2));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.itemAmMoreBtn.setVisibility(View.GONE);
				break;
			default:

				holder.itemAmText1.setText(amNameList.get(0));
				holder.itemAmText2.setText(amNameList.get(1));
				holder.itemAmText3.setText(amNameList.get(2));
				holder.itemAmText1.setVisibility(View.VISIBLE);
				holder.itemAmText2.setVisibility(View.VISIBLE);
				holder.itemAmText3.setVisibility(View.VISIBLE);
				holder.itemAmMoreBtn.setVisibility(View.VISIBLE);
				break;
			}
			 // The listener is replaced on every bind so that it captures this row's date, service
			 // and week rather than those of the row the view was recycled from.
			 holder.amLayout.setOnClickListener(new View.OnClickListener() {
							@Override
				public void onClick(View v) {
								// flag starts at 0, so a date that fails to parse falls through to
								// the expired toast.
								int flag = 0;
								 try {
						     flag = compareDate(date);
						     Log.i("kkk", "日期比较结果：" + flag);
						 } catch (Exception e) {
						     e.printStackTrace();
						 }
						  
						 // For today, the morning shift stays editable up to 08:00 inclusive. At
						 // 08:00 the hour is 8 and the minute 0, so flag becomes 2; at 08:01 or
						 // 09:15 it becomes 0. Seconds are ignored.
						 if (flag == 1) {// 如果当前是今天日期
						     Calendar c = Calendar.getInstance();
						     int hour = c.get(Calendar.HOUR_OF_DAY);
						     int minute = c.get(Calendar.MINUTE);
						      
						     if ( hour > 8) {
						         flag = 0;
						     }else if(hour == 8 && minute > 0){
						         flag = 0;
						     }else{
						          
						                     flag = 2;
						                  
						     }
						 }
						 // flag 2 now means either a later day or today before the cutoff. Time
						 // flag "1" marks the am shift in the fetch and the save.
						 if (flag == 2) {
						     if(isCanClick){
						         getWorkPerson(serviceCode, serviceName,weekNew, date, "1");
						     }else{
						         ToolUtil.showLongToast(context, "正在处理请稍后");
						     }
						     
						 }else{
						     ToolUtil.showLongToast(context, "日期已过期，不能进行排班");
						 }
				}
			});
								
		}
		// Same layout rules as the am section, applied to the pm name list.
		@SuppressWarnings("unchecked")
		final ArrayList<String> pmNameList = (ArrayList<String>) map.get("pm");
		if (pmNameList != null) {
			switch (pmNameList.size()) {
			case 0:
				holder.itemPmText1.setText("");
				holder.itemPmText2.setText("");
				holder.itemPmText3.setText("");
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;
			case 1:

				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.GONE);
				holder.itemPmText3.setVisibility(View.GONE);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;
			case 2:

				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.GONE);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;
			case 3:

				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText3.setText(pmNameList.get(2));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.itemPmMoreBtn.setVisibility(View.GONE);
				break;
			default:

				holder.itemPmText1.setText(pmNameList.get(0));
				holder.itemPmText2.setText(pmNameList.get(1));
				holder.itemPmText3.setText(pmNameList.get(2));
				holder.itemPmText1.setVisibility(View.VISIBLE);
				holder.itemPmText2.setVisibility(View.VISIBLE);
				holder.itemPmText3.setVisibility(View.VISIBLE);
				holder.itemPmMoreBtn.setVisibility(View.VISIBLE);
				break;
			}
			 // Afternoon listener. It works like the am one, with a 12:00 inclusive cutoff and
			 // time flag "2".
			 holder.pmLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 int flag = 0;
								 try {
							         flag = compareDate(date);
							     } catch (Exception e) {
							         e.printStackTrace();
							     }
							     
							     // The clock is read before the date check here, but it is only
							     // used when compareDate returned 1.
							     Calendar c = Calendar.getInstance();
							     int hour = c.get(Calendar.HOUR_OF_DAY);
							     int minute = c.get(Calendar.MINUTE);
							     
							     Log.i("kkk", "pm....huor..."+flag+"kong"+hour+"....//..."+minute);
							     if (flag == 1) {// 如果当前是今天日期

							         
							         // Example: at 12:00 flag becomes 2; at 12:05 or 13:00 it
							         // becomes 0.
							         if ( hour > 12) {
							             flag = 0;
							         }else if(hour == 12 && minute > 0){
							             flag = 0;
							         }else{
							              
							                         flag = 2;
							                      
							         }
							     }
							    
						
							     
							     if (flag == 2) {
							         if(isCanClick){
							             getWorkPerson(serviceCode, serviceName,weekNew, date, "2");
							         }else{
							             ToolUtil.showLongToast(context,"正在处理请稍后");
							         }
							         
							     }else{
							         
							         ToolUtil.showLongToast(context, "日期已过期，不能进行排班");
							     }
				}
			});
								
		}

		// Same layout rules again, applied to the night name list.
		@SuppressWarnings("unchecked")
		final ArrayList<String> nightNameList = (ArrayList<String>) map.get("night");
		if (nightNameList != null) {
			switch (nightNameList.size()) {
			case 0:
				holder.itemNightText1.setText("");
				holder.itemNightText2.setText("");
				holder.itemNightText3.setText("");
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;
			case 1:

				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.GONE);
				holder.itemNightText3.setVisibility(View.GONE);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;
			case 2:

				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.GONE);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;
			case 3:

				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText3.setText(nightNameList.get(2));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.itemNightMoreBtn.setVisibility(View.GONE);
				break;
			default:

				holder.itemNightText1.setText(nightNameList.get(0));
				holder.itemNightText2.setText(nightNameList.get(1));
				holder.itemNightText3.setText(nightNameList.get(2));
				holder.itemNightText1.setVisibility(View.VISIBLE);
				holder.itemNightText2.setVisibility(View.VISIBLE);
				holder.itemNightText3.setVisibility(View.VISIBLE);
				holder.itemNightMoreBtn.setVisibility(View.VISIBLE);
				break;
			}
			 // Night listener, with an 18:00 inclusive cutoff and time flag "3".
			 holder.nightLayout.setOnClickListener(new View.OnClickListener() {
							@Override
								public void onClick(View v) {
								 int flag = 0;
								 try {
							         flag = compareDate(date);
							     } catch (Exception e) {
							         e.printStackTrace();
							     }
							    
							     if (flag == 1) {// 如果当前是今天日期
							         Calendar c = Calendar.getInstance();
							         int hour = c.get(Calendar.HOUR_OF_DAY);
							         int minute = c.get(Calendar.MINUTE);
							          
							         // Example: at 18:00 editing is still allowed; from 18:01 on
							         // the shift counts as expired.
							         if ( hour > 18) {
							             flag = 0;
							         }else if(hour == 18 && minute > 0){
							             flag = 0;
							         }else{
							              
							                         flag = 2;
							                      
							         }
							     }
							    
							     if (flag == 2) {
							         if(isCanClick){
							             getWorkPerson(serviceCode, serviceName,weekNew, date, "3");
							         }else{
							             ToolUtil.showLongToast(context, "正在处理请稍后");
							         }
							         
							     }else{
							         ToolUtil.showLongToast(context, "日期已过期，不能进行排班");
							     }
				}
			});
								
		}
		return convertView;

	}
	// 返回 1：同一天；0：日期已过；2：日期在今天之后
	private int compareDate(String date) throws Exception {
        // A new formatter is made on each call, and the default time zone is used for both parsing
        // and formatting.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowdate = new Date();
        Date d = df.parse(date);

        // 判断时间。
        if (df.format(nowdate).equals(df.format(d))) {
            return 1;
        }

        if (nowdate.getTime() > d.getTime()) {
            return 0;
        }

        return 2;

    }
	/**
	 * Opens the member picker for one shift. It records the shift in fields so that the OK and
	 * Clear handlers can call setData, builds one tickable row per local team member, and
	 * pre-ticks members that appear in tempListData.
	 */
	private void showDialog(final String serviceCode,final String serviceName,final int weekNew,final String date,final String timeFlag){
		// These three fields are the only way setData learns which date, shift and service code it
		// is saving.
		regDate = date;
		timeFlagType = timeFlag;
		type = serviceCode;
	    MyLinearlayoutDialog mDialog = new MyLinearlayoutDialog(context, R.style.MyDialog);
		mDialog.show();
		final MyLinearlayoutDialog dialog = mDialog;
		
		ArrayList<DcInfoBean> teamItemList = new ArrayList<DcInfoBean>();
		// Passes no selection, so every row of the team provider is listed, using the projection
		// defined by the activity.
		Cursor childCursor = context.getContentResolver().query(TeamManagerProvider.CONTENT_URI, DutyManagementUpdateActivity.CONTACT_QUERY, null, null, null);
		// Walks every row and copies account, name and code into a bean. getColumnIndexOrThrow
		// fails loudly if the projection lacks one of these columns.
		if (childCursor.moveToFirst()) {
			while (!childCursor.isAfterLast()) {
			 	String dcAccount = childCursor.getString(childCursor.getColumnIndexOrThrow("dcAccount"));
			 	String dcName = childCursor.getString(childCursor.getColumnIndexOrThrow("dcName"));
			 	String dcCode = childCursor.getString(childCursor.getColumnIndexOrThrow("dcCode"));
			 	DcInfoBean bean =new DcInfoBean();
			 	bean.setDcAccount(dcAccount);
			 	bean.setDcCode(dcCode);
			 	bean.setDcName(dcName);
			 	teamItemList.add(bean);
				childCursor.moveToNext();
			}
		}
		childCursor.close();
	
		LinearLayout isShowSelectedSendArea = (LinearLayout)dialog.findViewById(R.id.is_show_send_address_layout_id);
		TextView okTextView = (TextView)dialog.findViewById(R.id.ok_btn_id);
		TextView clearView = (TextView)dialog.findViewById(R.id.clear_btn_id);
		TextView cancelTextView = (TextView)dialog.findViewById(R.id.cancel_btn_id);
		okTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming needs at least one ticked member; otherwise only a toast is shown and
				// the dialog stays open.
				if( listData != null && listData.size() > 0){
					setData(listData);
					 // Blocks further shift taps until setData's callback sets the flag back to
					 // true.
					 isCanClick = false;
					 dialog.dismiss();
				}else{
					ToolUtil.showLongToast(context, "沒有排班人員");
				}
				
			}
		});
		
		// Clear sends an empty list for the shift, which is how all of its members are removed.
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( listData != null && listData.size() > 0){
					listData.clear();
				}
				setData(listData);
				 isCanClick = false;
				 dialog.dismiss();
			}
		});
		// Cancel drops the current ticks without saving and re-enables shift taps straight away.
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( listData != null && listData.size() > 0){
					listData.clear();
				}
				isCanClick = true;
				 dialog.dismiss();
			}
		});
		// Removes rows left from earlier content of this layout before adding the current team.
		if(isShowSelectedSendArea != null && isShowSelectedSendArea.getChildCount() > 0){
			isShowSelectedSendArea.removeAllViews();
		}
		for(int i = 0; i < teamItemList.size(); i++){
			// Each member gets a bean pre-filled with this shift's date, service, week and time
			// flag. The same object is the tick image's tag and, when pre-ticked, the entry in
			// listData, so a later untick removes exactly that object.
			final DutyDcInfoBean bean = new DutyDcInfoBean();
			View view = mInflater.inflate(R.layout.town_item_layout, null);
			TextView nameText = (TextView)view.findViewById(R.id.town_text_id);
			final ImageView selecteImage = (ImageView)view.findViewById(R.id.select_this_town_id);
			DcInfoBean dcInfoBean = teamItemList.get(i);
			final String dcName = dcInfoBean.getDcName();
			final String dcAccount = dcInfoBean.getDcAccount();
		    final String dcCode = dcInfoBean.getDcCode();
		    
			bean.setRegDate(date);
			bean.setType(serviceCode);
			bean.setTypeText(serviceName);
			bean.setWeekOfYear(String.valueOf(weekNew));
			bean.setTimeFlag(timeFlag);
			bean.setAccount(dcAccount);
			bean.setCode(dcCode);
			bean.setName(dcName);
			selecteImage.setTag(bean);
			// Ticks the member and adds its bean to listData for each entry in tempListData with
			// the same account.
			for(int j= 0 ; j < tempListData.size() ; j ++){
				if(tempListData.get(j).getAccount().equals(dcAccount)){
					selecteImage.setImageResource(R.drawable.icon_choise_pressed);
					 listData.add(bean);
				}
			}
		
			// Toggles by account. If listData already holds this account, the image is unticked
			// and the tagged bean removed, and isCanAdd records that a match was found. Otherwise
			// the image is ticked and the bean added.
			selecteImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DutyDcInfoBean tempBean = (DutyDcInfoBean) v.getTag();
					ImageView  imageView = (ImageView) v;
					boolean isCanAdd = false;
					for(int j=0; j<listData.size();j++){
						if(listData.get(j).getAccount().equals(dcAccount)){
							imageView.setImageResource(R.drawable.icon_choise_normal);
							listData.remove(tempBean);
							isCanAdd =true;
						}
					}
					if(!isCanAdd){
						imageView.setImageResource(R.drawable.icon_choise_pressed);
						listData.add(tempBean);
					}
		
				}
			});
			// The name text is set after the row is attached; both steps happen before the dialog
			// is next drawn.
			isShowSelectedSendArea.addView(view);
			nameText.setText(dcName);
		}
		
		

	
	}
	/**
	 * Sends the chosen members for the shift held in type, regDate and timeFlagType to the save
	 * endpoint, then reports the outcome with toasts.
	 */
	private void setData(ArrayList<DutyDcInfoBean> list) {
	
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
				true);

		clientUtils.httpPost(null,
				"/hrs/servlet/saveRegInfoList", new SaveRegInfo(type,regDate,timeFlagType, list));
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				// Only a transport success leads to parsing. A response flag of "0" means saved;
				// any other flag shows the server's reason, or a generic failure toast when the
				// reason is empty.
				if (isSuccess) {
					SaveRegInfo.SaveRegInfoResponse rsp = (SaveRegInfo.SaveRegInfoResponse) GsonUtil.json2bean(json,
							SaveRegInfo.SaveRegInfoResponse.class);
					String reason = rsp.getReason();
					if (rsp.getFlag().equals("0")) {
						 RefreshDutyManagementUISubject
						 .getInstance().notifyRefreshDutyManagementUI();
						ToolUtil.showShortToast(context, "保存成功");

					} else {
						if (TextUtils.isEmpty(reason)) {
							ToolUtil.showShortToast(context, "保存失败");
						} else {
							ToolUtil.showShortToast(context, reason);
						}

					}
					 // isCanClick is restored on every outcome, so a failed save does not leave
					 // shift taps blocked.
					 isCanClick = true;
					
				} else {
					 isCanClick = true;
					ToolUtil.showShortToast(context, "保存失败");
				}
				 // listData is emptied after each response, so the next dialog starts from only
				 // the pre-ticked members.
				 if( listData != null && listData.size() > 0){
				 		listData.clear();
					}
			}

		});
	
	}
	/**
	 * Fetches the members already assigned to the shift identified by service code, date and time
	 * flag ("1", "2" or "3"), stores them in tempListData, and then opens the picker.
	 */
	private void getWorkPerson(final String serviceCode,final String serviceName,final int weekNew,final String date,final String type ){
		if( tempListData != null && tempListData.size() > 0){
			tempListData.clear();
		}
		AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
				false);

		clientUtils
				.httpPost(
						null,
						"/hrs/servlet/getGroupMembersInfo",
						new GetGroupMembersInfo(serviceCode,date,type));
		clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {

			@Override
			public void onResult(boolean isSuccess, String json,
					AsyncHttpClientUtils.PagingResult pagingResult) {
				// tempListData is filled only from a successful response with a non-empty list;
				// otherwise it stays empty after the clear above.
				if (isSuccess) {
					GetGroupMembersInfo.GroupMemberInfoResponse rsp = (GetGroupMembersInfo.GroupMemberInfoResponse) GsonUtil.json2bean(json,
							GetGroupMembersInfo.GroupMemberInfoResponse.class);
					List<GetGroupMembersInfo.Doctormanage> list = rsp.getList();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							GetGroupMembersInfo.Doctormanage dcInfoBean = list.get(i);
							String dcName = dcInfoBean.getName();
							String dcAccount = dcInfoBean.getAccount();
						    String dcCode = dcInfoBean.getCode();
							DutyDcInfoBean bean = new DutyDcInfoBean();
							bean.setRegDate(date);
							bean.setType(serviceCode);
							bean.setTypeText(serviceName);
							bean.setWeekOfYear(String.valueOf(weekNew));
							bean.setTimeFlag(type);
							bean.setAccount(dcAccount);
							bean.setCode(dcCode);
							bean.setName(dcName);
							tempListData.add(bean);
						}
						
					} 
				}
				// Runs on both success and failure, so the picker still opens after a failed
				// fetch, with nothing pre-ticked.
				showDialog(serviceCode, serviceName, weekNew, date, type);
			}

		});
	
	}

	/**
	 * Caches the three shift sections of a row (container, three name slots and a more icon each)
	 * plus the date and time labels, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {

		RelativeLayout amLayout;
		TextView itemAmText1;
		TextView itemAmText2;
		TextView itemAmText3;
		ImageView itemAmMoreBtn;

		RelativeLayout pmLayout;
		TextView itemPmText1;
		TextView itemPmText2;
		TextView itemPmText3;
		ImageView itemPmMoreBtn;
		RelativeLayout nightLayout;
		TextView itemNightText1;
		TextView itemNightText2;
		TextView itemNightText3;
		ImageView itemNightMoreBtn;
	
		TextView selectedTime;
		TextView selectedDate;

	}
}
