/*
 * Shows one week of a service's duty schedule and lets the user move between weeks and filter by
 * team member. The shown week is kept twice: week is an offset in weeks from the current one and
 * drives the server request, while years and weekNew only form the label in time_tv, so every
 * navigation path updates both. getRegInfoList posts a Monday-to-Sunday range with serviceCode and
 * dcAccount, and onPlatformExecuted rebuilds listData in place for the adapter. Team members for
 * the filter dialog come from TeamManagerProvider, and a debounced ContentObserver reloads them
 * between registration and onStop.
 */
package cn.sytalor.dc.activity.teamManagement;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.DutyManagementAdapter;
import cn.sytalor.dc.adapter.MyListViewDialogAdapter;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.TeamManagerProvider;
import cn.sytalor.dc.manager.MyAllConfigsDataAndDoctorAuthInfo;
import cn.sytalor.dc.platform.FindRegInfoList;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.TimeUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyListDialog;
import cn.sytalor.dc.widget.WeekWheelDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class DutyManagementActivity extends BaseActivity implements PlatformExecuteListener {

    @InjectView(R.id.dwon_time_layout)
    RelativeLayout dwon_time_tv;

    @InjectView(R.id.up_time_layout)
    RelativeLayout up_time_tv;

    @InjectView(R.id.time_tv)
    TextView time_tv;

    @InjectView(R.id.schedule_lv)
    ListView schedule_lv;

    @InjectView(R.id.duty_person_tv)
    TextView dutyPersonTv;

    /**
     * Wraps listData itself, so that list is cleared and refilled in place rather than replaced
     * for notifyDataSetChanged to show new rows.
     */
    private DutyManagementAdapter adapter;

    private WeekWheelDialog clinicalDilaog;
    /**
     * Request tag passed to httpPost and matched in onPlatformExecuted to pick out this response.
     */
    private final String FIND_REGINFO_LIST = "FIND_REGINFO_LIST";
    private final String TAG = "DutyManagementActivity";

    /**
     * One map per day, with keys time, am, pm and night; am, pm and night each hold a list of
     * doctor names.
     */
    private ArrayList<HashMap<String, Object>> listData; // 值班表数据List

    private TimeUtil timeUtil;

    private String serviceCode;
    private String serviceName;

    private OneTextTitleBar textTitle;

    /**
     * Offset from the current week: 0 is this week, -1 the week before; passed to every timeUtil
     * date call.
     */
    int week = 0;  //相差的周数
    /**
     * Week number shown in the label, wrapped to stay between 1 and 52 by upWeek and dwonWeek.
     */
    int weekNew = 0;
    int years = 0;  //年份
    int yearsNew = 0;

    /**
     * Filter choices for the team dialog; after saveData, index 0 is the all entry, and list
     * positions match dialog rows one to one.
     */
    private ArrayList<HashMap<String,String>> teamItemList = new ArrayList<HashMap<String,String>>();

    /**
     * Empty until a member is chosen; choosing the all entry sets it to null, because that entry
     * stores a null account.
     */
    private String dcAccount = ""; // 团队成员账号

    /**
     * Set to now once in onCreate; its year is the base year for the offset math in
     * createClinicalDialog.
     */
    private Time time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // textTitle is only assigned in createTitleBar, so that method must already have run
        // during super.onCreate.
        textTitle.setText("编辑");
        setTitle("值班管理表");

        Intent intent = getIntent();
        // Missing extras leave serviceCode and serviceName null, and null is then sent in each
        // request and passed on to the edit screen.
        if (intent != null) {
            serviceCode = intent.getStringExtra("serviceCode");
            serviceName = intent.getStringExtra("serviceName");
            Log.i(TAG,"服務類型的code："+serviceCode+"/服務類型的名稱：/"+serviceName);
        }
        //注册监听点击按钮
        up_time_tv.setOnClickListener(this);
        time_tv.setOnClickListener(this);
        dwon_time_tv.setOnClickListener(this);
        dutyPersonTv.setOnClickListener(this);


        listData =new ArrayList<HashMap<String, Object>>();

        timeUtil =new TimeUtil();
        // The label starts at timeUtil's week for today, while week stays 0 so the first request
        // covers the current week.
        weekNew =timeUtil.getIsWeek(timeUtil.getDay());  //获取当前是本年中第几周


        time =new Time();  //获取年份
        time.setToNow();
        years =time.year;

        time_tv.setText(years+"年"+" 第"+weekNew+"周");

        getRegInfoList();  //获取服务项的值班表排班表

        // The adapter receives listData itself; responses fill that same list.
        adapter =new DutyManagementAdapter(this,listData);
        schedule_lv.setAdapter(adapter);

        Cursor cursor = getContentResolver().query(TeamManagerProvider.CONTENT_URI, CONTACT_QUERY, null, null, null);
        // moveToFirst is false for an empty table; then the team list is requested instead, and
        // the observer registered below reloads when the provider reports a change.
        boolean isCreatDialog = cursor.moveToFirst();
        if(isCreatDialog){
            saveData(cursor);
        }else{
            MyAllConfigsDataAndDoctorAuthInfo.getInstance().getDoctorGroupList(this);
        }
        cursor.close();
        // Descendant notifications are on, so changes under any URI beneath CONTENT_URI also
        // trigger a reload; onStop unregisters and onRestart registers again.
        getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
    }

    @Override
    public void onStop(){
        super.onStop();

        getContentResolver().unregisterContentObserver(ContentObserver);
    }

    @Override
    protected void onRestart(){
        super.onRestart();

        // onCreate covers the first start; this covers each return after onStop.
        getContentResolver().registerContentObserver(TeamManagerProvider.CONTENT_URI, true, ContentObserver);
    }

    private void  saveData(Cursor cursor){

        // Rebuilt from scratch each call so repeated observer reloads never duplicate members; the
        // all entry with null account and code always goes first.
        teamItemList.clear();
        HashMap<String, String> allMap = new HashMap<String, String>();
        allMap.put("itemTeamName", "全部");
        allMap.put("itemTeamAccount", null);
        allMap.put("itemTeamCode", null);
        teamItemList.add(allMap);
        // Expects the cursor already on its first row, as both callers call moveToFirst
        // beforehand; each row becomes one map with the same keys as the all entry.
        while (!cursor.isAfterLast()) {
            HashMap<String, String> map = new HashMap<String, String>();
            String dcAccount = cursor.getString(cursor.getColumnIndexOrThrow("dcAccount"));
            String dcName = cursor.getString(cursor.getColumnIndexOrThrow("dcName"));
            String dcCode = cursor.getString(cursor.getColumnIndexOrThrow("dcCode"));
            String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
            Log.i(TAG,"数据库中存的useId："+userId+"...."+"/dcName/"+"..."+dcName);

            map.put("itemTeamName", dcName);
            map.put("itemTeamAccount", dcAccount);
            map.put("itemTeamCode", dcCode);
            teamItemList.add(map);
            cursor.moveToNext();
        }
    }

    /*** 显示医生团队列表*/
    private  void showDialog(){
        // Before any member data is loaded the list is empty and the tap does nothing; after
        // saveData it holds at least the all entry.
        if(teamItemList != null && teamItemList.size()>0){
            final MyListViewDialogAdapter myListAdapter = new MyListViewDialogAdapter(getApplicationContext(), teamItemList);

            myListAdapter.notifyDataSetChanged();  //更新数据 刷新ListView列表
            final MyListDialog mDialog =new MyListDialog(DutyManagementActivity.this,R.style.MyDialog);
            mDialog.show();

            ListView teamListView = (ListView) mDialog.findViewById(R.id.my_list_dialog_id);
            teamListView.setAdapter(myListAdapter);
            teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes teamItemList directly because the adapter was built on that
                    // same list.
                    HashMap<String, String> map = teamItemList.get(position);
                    dcAccount = map.get("itemTeamAccount");
                    String dcName = map.get("itemTeamName");
                    dutyPersonTv.setText(dcName);
                    // Refetches the shown week with the new filter before closing the dialog.
                    getRegInfoList();
                    mDialog.dismiss();
                }
            });
        }
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){

            case R.id.up_time_layout:
                upWeek();
                break;

            case R.id.time_tv:

                // A new dialog is built on each tap so it opens on the currently shown years and
                // weekNew.
                createClinicalDialog();
                clinicalDilaog.show();

                break;

            case R.id.dwon_time_layout:
                dwonWeek();
                break;

            case R.id.duty_person_tv:
                showDialog();
                break;

            // Opens the edit screen for the same service; onResume refetches when the user comes
            // back.
            case R.id.view_right_layout_text:{
                Intent intent = new Intent(DutyManagementActivity.this, DutyManagementUpdateActivity.class);
                intent.putExtra("serviceCode",serviceCode);
                intent.putExtra("serviceName",serviceName);

                startActivity(intent);
            }
            break;

        }

    }

    public void createClinicalDialog() {
        // Labels for weeks 1 through 52, so wheel position p stands for week p + 1.
        List<String> weekList = new ArrayList<String>();
        for (int i = 1; i < 53; i++) {
            weekList.add("第" + i + "周");
        }
        clinicalDilaog = new WeekWheelDialog(this, weekList, years,weekNew);
        clinicalDilaog.setOnWheelSelectedListener(new WeekWheelDialog.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int yesrs,int position) {
                clinicalDilaog.dismiss();


               // Every branch works out to week = (yesrs - time.year) * 52 + (position + 1 -
               // current week). Example: with the current week 10, picking week 5 of the year
               // before gives -52 + (5 - 10) = -57.
               if(time.year > yesrs){       //当前的年份大于选择的年份

                   if(timeUtil.getIsWeek(timeUtil.getDay()) < (position+1)){
                       week =  (yesrs- time.year )*52 -( timeUtil.getIsWeek(timeUtil.getDay())-(position+1));
                   }else if(timeUtil.getIsWeek(timeUtil.getDay()) == (position+1)){
                       week =  (yesrs - time.year )*52;

                   }else{
                       week = (yesrs - time.year )*52+(position+1-timeUtil.getIsWeek(timeUtil.getDay()));
                   }

               }else{
                   week =(yesrs - time.year )*52+(position+1-timeUtil.getIsWeek(timeUtil.getDay()));
               }

                // Label fields take the wheel values directly, and the request uses the new week
                // offset.
                weekNew =(position+1);
                years =yesrs;
                time_tv.setText(years+"年"+" 第"+weekNew+"周");
                getRegInfoList();
                }
        });
    }


    /*** 按周显示值班表，上一周*/
    private void upWeek(){
        // The request reads only week, so sending it before the label wrap does not change what is
        // fetched.
        week--;
        weekNew--;
        getRegInfoList();

        // Wrapping assumes 52 weeks a year: one step back from week 1 shows week 52 of the year
        // before, while week just drops by one.
        if (weekNew ==0) {    //0，表示上一年的最后一周了
            years--;
            weekNew =52;
            time_tv.setText(years+"年"+" 第"+weekNew+"周");
        }else {
            time_tv.setText(years+"年"+" 第"+weekNew+"周");
        }

 }
    /** 按周显示值班表，下一周*/
    private void dwonWeek(){
        week++;
        weekNew++;
        getRegInfoList();

        // Example: one step forward from week 52 shows week 1 of the next year, while week just
        // rises by one.
        if (weekNew ==53) {  //53 表示下一年的第一周了
            years++;
            weekNew =1;
            time_tv.setText(years+"年"+" 第"+weekNew+"周");
        }else{
            time_tv.setText(years+"年"+" 第"+weekNew+"周");
        }

    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.duty_management_layout);

    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        textTitle = new OneTextTitleBar();
        return textTitle;
    }

    public void getRegInfoList() {
        // A new client per call, with this activity as listener and a progress message; the reply
        // arrives in onPlatformExecuted tagged FIND_REGINFO_LIST.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(DutyManagementActivity.this, this, true, "正在处理，请稍后...");
        // The range is the Monday and Sunday timeUtil gives for the current offset; dcAccount is
        // empty or null when no single member is chosen.
        clientUtils.httpPost(FIND_REGINFO_LIST, "/hrs/servlet/findRegInfoList",
                new FindRegInfoList(timeUtil.getMondays(week),
                        timeUtil.getSundays(week), serviceCode,dcAccount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, including after the edit screen, and also right
        // after onCreate on first launch.
        getRegInfoList();
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
          if(isSuccess){
              if (FIND_REGINFO_LIST.equals(type)) {
                  // Cleared in place because the adapter holds this same list.
                  if (listData != null && listData.size() > 0) {
                      listData.clear();
                  }
                  try {
                      JSONObject objResult = new JSONObject(result);
                      JSONArray array = objResult.getJSONArray("list");
                      Log.i(TAG, "排班的数量：" + array.length());

                      // Each array element is one day; its index picks the date label through
                      // getWeekDay, so the server's order sets the day order.
                      if (array != null && array.length() > 0) {
                          for (int i1 = 0; i1 < array.length(); i1++) {
                              HashMap<String, Object> map = new HashMap<String, Object>();
                              JSONObject jsonObject = array.getJSONObject(i1);
                              map.put("time", getWeekDay(i1));
                              //上午，下午，排班,i1表示周几
                              JSONArray am = jsonObject.getJSONArray("am");
                              ArrayList<String> dcNameAmList = new ArrayList<String>();
                              // Empty shift arrays still store an empty list, so each day map
                              // carries all of am, pm and night.
                              if(am.length() == 0){
                                  map.put("am",dcNameAmList);
                              }else{
                                  for (int j = 0; j < am.length(); j++) {
                                      JSONObject oj = am.getJSONObject(j);
                                      // A missing doctName throws JSONException and a non-string
                                      // value a ClassCastException; both land in the catch below.
                                      String dcName = (String) oj.get("doctName");
                                      dcNameAmList.add(dcName);
                                  }
                                  map.put("am", dcNameAmList);
                              }


                              JSONArray pm = jsonObject.getJSONArray("pm");
                              ArrayList<String> dcNamePmList = new ArrayList<String>();
                              if(pm.length()==0){
                                  map.put("pm",dcNamePmList);
                              }else{
                                  for (int j = 0; j < pm.length(); j++) {
                                      JSONObject oj = pm.getJSONObject(j);
                                      String dcName = (String) oj.get("doctName");
                                      dcNamePmList.add(dcName);
                                  }
                                  map.put("pm", dcNamePmList);
                              }


                              JSONArray night = jsonObject.getJSONArray("night");
                              ArrayList<String> dcNameNightList = new ArrayList<String>();
                              if(night.length()==0){
                                  map.put("night",dcNameNightList);
                              }else{
                                  for (int j = 0; j < night.length(); j++) {
                                      JSONObject oj = night.getJSONObject(j);
                                      String dcName = (String) oj.get("doctName");
                                      dcNameNightList.add(dcName);
                                  }
                                  map.put("night", dcNameNightList);
                              }

                              listData.add(map);
                          }
                      }
                  } catch (Exception e) {
                      // Days parsed before the failure stay in listData and are shown by the
                      // notify below.
                      e.printStackTrace();
                      ToolUtil.showShortToast(getApplicationContext(), "获取值班列表失败，请稍后重试！");
                  }
                  // Runs after both success and parse failure so the list matches listData.
                  adapter.notifyDataSetChanged();
              }
          } else {
              // A failed request shows the same toast and leaves the previous rows on screen,
              // since listData is untouched.
              ToolUtil.showShortToast(getApplicationContext(), "获取值班列表失败，请稍后重试！");
          }
    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    public String getWeekDay(int weekday) {
        String weekDay="";
        // Index 0 to 6 picks a timeUtil date for the current week offset, then a newline and a
        // one-character day label; any other index returns an empty string.
        switch (weekday) {
            case 0: //星期天
                weekDay =timeUtil.getMonday(week)+"\n"+"日";
                break;
            case 1:
                weekDay =timeUtil.getTuesdays(week)+"\n"+"一";
                break;
            case 2:
                weekDay =timeUtil.getWednesdays(week)+"\n"+"二";
                break;
            case 3:
                weekDay =timeUtil.getThursdays(week)+"\n"+"三";
                break;
            case 4:
                weekDay =timeUtil.getFridays(week)+"\n"+"四";
                break;
            case 5:
                weekDay =timeUtil.getSaturdays(week)+"\n"+"五";
                break;

            case 6:
                weekDay =timeUtil.getSunday(week)+"\n"+"六";
                break;
        }
        return weekDay;
    }


    /**
     * Projection for both provider queries; saveData reads these columns by name with
     * getColumnIndexOrThrow, so dropping one throws IllegalArgumentException.
     */
    private String[] CONTACT_QUERY = new String[] {
            "user_id",
            "dcAccount",
            "dcName",
            "dcCode"
    };

    /**
     * Bound to the thread that builds the activity, so the observer's callbacks and the delayed
     * reload run there.
     */
    protected Handler handler = new Handler();

    /**
     * True while a reload is pending.
     */
    boolean isComein = false;

    protected ContentObserver ContentObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            // Changes arriving during the 1000 ms wait are absorbed by the one pending reload,
            // which then reads the latest rows.
            if(!isComein){
                isComein = true;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // An empty table skips saveData, so the dialog keeps its earlier entries.
                        if(adapter != null){
                            Cursor cursor = getContentResolver().query(TeamManagerProvider.CONTENT_URI, CONTACT_QUERY, null, null, null);
                            boolean isCreatDialog = cursor.moveToFirst();
                            if(isCreatDialog){
                                saveData(cursor);
                            }
                            cursor.close();
                        }
                        // Cleared after the reload so the next change schedules a new one.
                        isComein = false;
                    }
                }, 1000);
            }
        }
    };
}
