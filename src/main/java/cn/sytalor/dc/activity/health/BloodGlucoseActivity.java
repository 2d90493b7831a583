/*
 * Shows one person's blood glucose readings for a date period, both as a table with one row per
 * day and as a line chart. onCreate sets a default period running from one month back to today,
 * then initListView picks a data source. With a userAccount it requests the readings for the
 * period page by page; otherwise, with dataIds and userName, it requests those records by id and
 * hides the period bar. Each response fills the flat zztjEntities list used by the chart and the
 * per-day groups in mListEntities used by the adapter, then updates the header counts and redraws
 * the chart. The period dialog, the chart scale dialog and the records icon change the period, the
 * x-axis scale and the visible view.
 */
package cn.sytalor.dc.activity.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.entitys.ZztjEntity;
import cn.sytalor.dc.platform.GetHealthFriendZztjMessage;
import cn.sytalor.dc.platform.GetHealthZztjMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyChartFactory;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyCalendarPeriodDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

import roboguice.inject.InjectView;

/**
 * Clicks reach the onClick override below, and check changes reach onCheckedChanged, which is the
 * only way the period dialog is opened.
 */
public class BloodGlucoseActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    /**
     * These three values are the filterType codes used by getXLabelCount and showChart;
     * showTimeFilterDialog turns list index 0, 1 or 2 into them by adding one.
     */
    public static final int DAY_OF_CHART = 1;

    public static final int WEEK_OF_CHART = 2;

    public static final int MONTH_OF_CHART = 3;

    /**
     * The number of records asked for per request; getListDatas keeps requesting further pages
     * while the paging result reports another page.
     */
    private static final int PAGE_SIZE = 500;

    @InjectView(R.id.user_name)
    TextView mUserName;

    @InjectView(R.id.normal_count)
    TextView mNormalCount;

    @InjectView(R.id.abnormal_count)
    TextView mAbnormalCount;

    @InjectView(R.id.normal_rate)
    TextView mNormalRate;

    @InjectView(R.id.calendar_image)
    ImageView mCalendarImage;

    @InjectView(R.id.calendar_text)
    TextView mCalendarText;

    @InjectView(R.id.calendar_check)
    CheckBox mCalendarCheck;

    @InjectView(R.id.historical_records_list)
    ListView mListView;

    /**
     * The checked state of this box mirrors isShowChart, and its text names the view the next tap
     * switches to.
     */
    @InjectView(R.id.history_records_icon)
    CheckBox mRecordsIcon;

    @InjectView(R.id.blood_glucose_chart_view)
    LinearLayout mChartView;

    @InjectView(R.id.blood_glucose_chart_content)
    LinearLayout mChartContent;

    @InjectView(R.id.chart_time_filter)
    TextView mChartTimeFilter;

    @InjectView(R.id.calendar_bar_layout)
    RelativeLayout mCalendarBarLayout;

    /**
     * Both period bounds are held as "yyyy-MM-dd" without a time; requests and the chart add "
     * 00:00:00" to the start and " 23:59:59" to the end.
     */
    private String startTime;

    private String endTime;

    private String userAccount;

    private String userName;

    /**
     * Every fetched record in response order; showChart plots this flat list.
     */
    private List<ZztjEntity> zztjEntities;
    
    private List<String> dataIds;

    private AsyncHttpClientUtils httpClientUtils;
    
    private MyCalendarPeriodDialog calendarDialog;
    
    private boolean isShowChart = false;
    
    private int currentYear;
    
    private int currentMonth;
    
    private int currentDay;

    private Calendar calendar;
    
    /**
     * Records grouped by calendar day, one inner list per table row; the adapter holds this same
     * list object, so changes show after notifyDataSetChanged.
     */
    private List<List<ZztjEntity>> mListEntities;

    private BloodGlucoseAdapter mAdapter;
    
    /**
     * Starts at DAY_OF_CHART, so the first chart uses a scale of one unit per day.
     */
    private int filterType = 1;
    
    private List<List<Double>> xValues;
    
    private List<List<Double>> yValues;
    
    /**
     * Filled as a side effect of getXLabelCount and read by showChart right after that call.
     */
    private String[] xLabels;
    
    /**
     * The pattern of record atTime values and of the padded period bounds; the chart code parses
     * both with it.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.activity_health_blood_glucose);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.examination_blood_glucose);
        mRecordsIcon.setVisibility(View.VISIBLE);
        
        // initTime must run before initListView, because the first request reads startTime and
        // endTime.
        initTime();
        setListener();
        initListView();
    }
    
    public void initTime()
    {
        calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so currentMonth printed as is gives last month's number
        // and currentMonth+1 gives this month's. For example, month index 2 yields "-02-" for
        // startTime and "-03-" for endTime.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // In January (index 0) last month is December of the previous year.
        if(currentMonth == 0){
            startTime = currentYear-1 + "-" + String.format("%02d", 12) + "-" + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", 1) + "-" + String.format("%02d", currentDay);
        }else{
            startTime = currentYear + "-" + String.format("%02d", currentMonth) + "-" + String.format("%02d", currentDay);
            endTime = currentYear + "-" + String.format("%02d", currentMonth+1) + "-" + String.format("%02d", currentDay);
        }
        // 上月没有今天这一日（如 3 月 30 日）时起始日取上月最后一天，不发出 2 月 30 日这样的日期
        calendar.add(Calendar.MONTH, -1);
        startTime = String.format("%tF", calendar);
        // The bar shows the period as "start至end".
        mCalendarText.setText(startTime+"至"+endTime);
    }

    public void showCalendarDialog()
    {
        // The dialog opens preset to the current period.
        calendarDialog = new MyCalendarPeriodDialog(this,startTime,endTime, R.style.MyCalendarDialog);
        calendarDialog.setOnDataChoosedListener(new MyCalendarPeriodDialog.OnDataChoosedListener()
        {
            @Override
            public void onDataChoosed(String startTime,String endTime)
            {
                try
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    long starttime = format.parse(startTime).getTime();
                    long endtime = format.parse(endTime).getTime();
                    // Equal dates pass, so a single-day period is accepted; on a reversed range a
                    // toast is shown and the dialog stays open.
                    if(starttime > endtime){
                        ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.begintime_greater_than_endtime));
                    }else{
                        BloodGlucoseActivity.this.startTime = startTime;
                        BloodGlucoseActivity.this.endTime = endTime;
                        
                        mCalendarText.setText(startTime+"至"+endTime);
                        // A request for page 1 clears the old records before the new ones are
                        // added.
                        getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
                        calendarDialog.dismiss();
                    }
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Clearing the box on every dismiss lets the next tap set it again, which fires
                // onCheckedChanged and reopens the dialog.
                mCalendarCheck.setChecked(false);
            }
        });
        
        calendarDialog.show();
    }
    
    public void setListener()
    {
        mCalendarImage.setOnClickListener(this);
        mCalendarCheck.setOnClickListener(this);
        mCalendarText.setOnClickListener(this);
        mCalendarCheck.setOnCheckedChangeListener(this);
        mRecordsIcon.setOnClickListener(this);
        mChartTimeFilter.setOnClickListener(this);
    }

    public void initListView()
    {
    	mListEntities = new ArrayList<List<ZztjEntity>>();
        zztjEntities = new ArrayList<ZztjEntity>();
        // These extras decide which of the two fetch paths initListView takes.
        userAccount = getIntent().getStringExtra("userAccount");
        userName = getIntent().getStringExtra("userName");
        dataIds = getIntent().getStringArrayListExtra("dataIds");
        // When userAccount is present the by-id path is not used, even if dataIds are also given.
        if(userAccount != null){
        	getListDatas(userAccount, startTime, endTime, PAGE_SIZE, 1);
        }else if(dataIds != null && userName != null){
        	mCalendarBarLayout.setVisibility(View.GONE);
        	getListDatasById(dataIds);
        }
        
        // The adapter is created after the request is sent; results come back through a listener,
        // which then calls notifyDataSetChanged.
        mAdapter = new BloodGlucoseAdapter(mListEntities);
        // The table's head names the columns and hides with the list.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.blood_glucose_table_head, mListView, false), null, false);
        // The header is added before setAdapter, the order ListView requires on older platform
        // versions.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
        case R.id.calendar_check:
            // Only a change to checked opens the dialog; the unchecking done on dismiss does
            // nothing here.
            if(isChecked == true){
                showCalendarDialog();
            }
            break;

        default:
            break;
        }
    }
    
    public void showTimeFilterDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = getResources().getStringArray(R.array.chart_time_filter_text);
        builder.setItems(array,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mChartTimeFilter.setText(array[which]);
                // Turns the chosen index into a filterType code and redraws the chart from the
                // records already loaded, with no new request.
                filterType = which+1;
                showChart(zztjEntities, filterType);
            }
        });
        
        builder.show();
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.chart_time_filter:
            showTimeFilterDialog();
            break;

        case R.id.calendar_image:
        case R.id.calendar_check:
        case R.id.calendar_text:
            // Taps on the image, the text or the box all set the box checked, and onCheckedChanged
            // then opens the dialog. A box that is already checked fires no change.
            mCalendarCheck.setChecked(true);
            break;
            
        case R.id.history_records_icon:
            // Switches between chart and table, so exactly one of mChartContent and mListView is
            // visible after each tap.
            if(isShowChart){
                isShowChart=false;
                mRecordsIcon.setChecked(false);
                mChartContent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRecordsIcon.setText(getResources().getString(R.string.chart));
            }else{
                isShowChart=true;
                mRecordsIcon.setChecked(true);
                mChartContent.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mRecordsIcon.setText(getResources().getString(R.string.table));
            }
            break;
        default:
            break;
        }
    }
    
    public void getListDatasById(List<String> dataIds){
    	if (httpClientUtils == null)
        {
            httpClientUtils = new AsyncHttpClientUtils(this, true);
        }
    	
    	// Each id is sent as its own single-key map {"id": id}.
    	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    	for (String id : dataIds) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("id", id);
    		list.add(map);
		}

        // Both fetch paths share one client instance, and each request sets its own result
        // listener on it.
        httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchFriendDataList",new GetHealthFriendZztjMessage(list));
        httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener()
        {
            @Override
            public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult)
            {
                if (isSuccess)
                {
                    GetHealthFriendZztjMessage.HealthFriendZztjResponse rsp = GsonUtil.json2bean(json,
                    		GetHealthFriendZztjMessage.HealthFriendZztjResponse.class);
                    if (rsp.isOk())
                    {
                    	// This path counts records locally instead of taking counts from the
                    	// server. A zzType of "1" counts as an alarm, and anything else, null
                    	// included, counts as normal.
                    	int normal=0,alarm=0;
                    	// The new records are added to what the lists already hold; nothing is
                    	// cleared first on this path.
                    	zztjEntities.addAll(rsp.getList());
                    	List<ZztjEntity> entities = new ArrayList<ZztjEntity>();
                    	String temp = "";
                    	for (int i=0;i<zztjEntities.size();i++) {
                    		ZztjEntity zztjEntity = zztjEntities.get(i);
                    		if(zztjEntity.getZzType() != null && zztjEntity.getZzType().equals("1")){
                    			alarm++;
                    		}else{
                    			normal++;
                    		}
                    		
                    		// The group key is the date part of atTime, taken before the first
                    		// space.
                    		String str = zztjEntity.getAtTime().split(" ")[0];
                    		if(i == 0){
                    			entities.add(zztjEntity);
                    			temp = str;
                    		}else{
                    			// A new group starts only when the date changes, so records are
                    			// expected in date order. A day that turns up again later forms a
                    			// second row.
                    			if(temp.equals(str)){
                    				entities.add(zztjEntity);
                    			}else{
                    				mListEntities.add(entities);
                    				entities = new ArrayList<ZztjEntity>();
                    				entities.add(zztjEntity);
                    				temp = str;
                    			}
                    		}
                    	}
                    	
                    	initTitleView(userName, normal, alarm);
                    	// The last open group is added after the loop. With no records at all this
                    	// still adds one empty group, which shows as a blank row.
                    	mListEntities.add(entities);
                    	showChart(zztjEntities, filterType);
                    	mAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    ToolUtil.showShortToast(BloodGlucoseActivity.this, "数据获取失败！");
                }
            }
        });
    }
    
    public void getListDatas(final String userAccount, String beginTime, final String endTime, int pageSize, final int pageNum)
    {
        if(userAccount != null){
            if (httpClientUtils == null)
            {
                httpClientUtils = new AsyncHttpClientUtils(this, true);
            }

            // The period is widened to whole days: from 00:00:00 on the start date to 23:59:59 on
            // the end date.
            httpClientUtils.httpPost(null, "/chims/servlet/doctorSearchDataList",new GetHealthZztjMessage(userAccount,"2",beginTime + " 00:00:00",endTime + " 23:59:59",pageSize,pageNum));
            httpClientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener()
            {
                @Override
                public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult)
                {
                    if (isSuccess)
                    {
                        GetHealthZztjMessage.HealthZztjResponse rsp = GsonUtil.json2bean(json,
                                GetHealthZztjMessage.HealthZztjResponse.class);
                        if (rsp.isOk())
                        {
                        	// The header counts come from the server's normal and alarm totals,
                        	// not from counting the list.
                        	initTitleView(rsp.getUserName(), rsp.getNormalCount(), rsp.getAlarmCount());
                        	
                            // Page 1 clears both lists, so a new period replaces the old data
                            // rather than adding to it.
                            if(pageNum == 1){
                                mListEntities.clear();
                                zztjEntities.clear();
                            }
                            zztjEntities.addAll(rsp.getList());
                            
                            // Further pages are requested one at a time from inside the listener,
                            // and the records pile up in zztjEntities. Rows and the chart are
                            // built only once the last page has arrived.
                            if(pagingResult.hasNextPage()){
                                getListDatas(userAccount, startTime, endTime, PAGE_SIZE, pageNum+1);
                            }else{
                            	// Same grouping by date as the by-id path: adjacent records
                            	// sharing the part of atTime before the space form one row.
                            	List<ZztjEntity> entities = new ArrayList<ZztjEntity>();
                            	String temp = "";
                            	for (int i=0;i<zztjEntities.size();i++) {
                            		ZztjEntity zztjEntity = zztjEntities.get(i);
                            		String str = zztjEntity.getAtTime().split(" ")[0];
                            		if(i == 0){
                            			entities.add(zztjEntity);
                            			temp = str;
                            		}else{
                            			if(temp.equals(str)){
                            				entities.add(zztjEntity);
                            			}else{
                            				mListEntities.add(entities);
                            				entities = new ArrayList<ZztjEntity>();
                            				entities.add(zztjEntity);
                            				temp = str;
                            			}
                            		}
                            	}
                            	
                                mListEntities.add(entities);
                                showChart(zztjEntities, filterType);
                            }
                            
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        ToolUtil.showShortToast(BloodGlucoseActivity.this, "数据获取失败！");
                    }
                }

            });
        }

    }
    
    public void initTitleView(String userName,int normal_count,int overproof){
    	if(userName != null){
    		int count = normal_count + overproof;
            int rate = 0;
            if(count != 0){
                // Integer arithmetic truncates the percentage. For 7 normal and 2 over, 700/9
                // gives 77. With no records the rate stays 0 rather than dividing by zero.
                rate = normal_count * 100/count;
            }
            mUserName.setText(userName);
            mNormalCount.setText(normal_count+"");
            mAbnormalCount.setText(overproof+"");
            mNormalRate.setText(rate+"");
    	}
    }

    class ViewHolder
    {
        TextView column0,column1,column2,column3,column4,column5,column6,column7;
        LinearLayout checkBoxLayout;
        CheckBox checkBox;
    }
    
    /**
     * Builds xLabels for the chart's x axis and returns how many there are, or 0 if a bound cannot
     * be parsed. Both arguments are full "yyyy-MM-dd HH:mm:ss" strings.
     */
    private int getXLabelCount(String startTime,String endTime,int filterType){
    	try {
    		//得到填充控件所需的字符数组和个数
    		long end_time = format.parse(endTime).getTime();
			long start_time = format.parse(startTime).getTime();
			int xLen = 0;
			if(filterType == DAY_OF_CHART){
				// The integer division counts whole days. With a start at 00:00:00 and an end 30
				// days later at 23:59:59, the leftover 86399 seconds are dropped, so xLen is 30
				// and 31 labels are built.
				xLen = (int) ((end_time - start_time)/(24 * 60 * 60 * 1000));
				xLabels = new String[xLen+1];
				// Cutting off the last nine characters, " HH:mm:ss", leaves the full date for the
				// first label.
				xLabels[0] = startTime.substring(0, startTime.length()-9);
				for (int i = 1; i <= xLen; i++) {
					start_time = start_time + 24 * 60 * 60 * 1000;
					String time = format.format(start_time);
					// The first day of a month gets a full date, and other days get only the
					// two-digit day. The check expects the stepped time to land exactly at
					// midnight.
					if(time.substring(8).equals("01 00:00:00")){
						xLabels[i] = time.substring(0, time.length()-9);
					}else{
						xLabels[i] = time.substring(8, time.length()-9);
					}
				}
			}else if(filterType == WEEK_OF_CHART){
				Calendar c = Calendar.getInstance();
				c.clear();
				c.setTime(format.parse(startTime));
				int mWay = c.get(Calendar.DAY_OF_WEEK);
				// DAY_OF_WEEK is 1 for Sunday, so (mWay-1) days are added to count weeks from the
				// Sunday of the start's week. For a Wednesday start (4) over the 30-day period
				// above, (30d+86399s+3d)/7d truncates to 4, which gives 5 labels.
				xLen = (int) ((end_time - start_time + (mWay-1)*60*60*1000*24)/(7 * 24 * 60 * 60 * 1000));
				xLabels = new String[xLen+1];
				
				for (int i = 0; i <= xLen; i++) {

					c.clear();
					c.setTime(format.parse(startTime));
					int n = c.get(Calendar.WEEK_OF_MONTH);
					// The first label, and any label falling in week 1 of a month, also shows the
					// year and month.
					if(i==0||n==1){
						xLabels[i] = startTime.substring(0,4)+"年"+startTime.substring(5, 7)+
								"月第"+n+"周";
					}else{
						xLabels[i] = "第"+n+"周";
					}
					start_time = start_time + 7 * 24 * 60 * 60 * 1000;
					// The local startTime steps forward a week for the next label; the field of
					// the same name is not changed.
					startTime = format.format(start_time);
				}
			
			}else if(filterType == MONTH_OF_CHART){
				int startYear = Integer.parseInt(startTime.substring(0, 4));
				int startMonth = Integer.parseInt(startTime.substring(5, 7));
				int endYear = Integer.parseInt(endTime.substring(0, 4));
				int endMonth = Integer.parseInt(endTime.substring(5, 7));
				// Counts calendar months between the bounds. A start in month 11 and an end in
				// month 2 of the next year give 12+(2-11)=3, so four labels: year+11月, 12月, next
				// year+01月, 02月.
				xLen = (endYear - startYear)*12 + (endMonth - startMonth);
				xLabels = new String[xLen+1];
				int y = startYear;
				int m = startMonth;
				for (int i = 0; i <= xLen; i++) {
					if(i==0||m==1){
						xLabels[i] = String.format("%02d", y)+"年"+String.format("%02d", m)+"月";
					}else{
						xLabels[i] = String.format("%02d", m)+"月";
					}
					++m;
					if(m>12){
						m = 1;
						++y;
					}
				}
			}
			// The returned count is one more than the number of steps, because both ends get a
			// label.
			return xLen + 1;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
    }
    
    private void showChart(List<ZztjEntity> zztjEntities,int filterType){
    	xValues = new ArrayList<List<Double>>();
    	yValues = new ArrayList<List<Double>>();
    	int xLen = 0;
        double[] xLimits = new double[2];
        
        String begin_time = startTime + " 00:00:00";
        String end_time = endTime + " 23:59:59";
        xLen = getXLabelCount(begin_time,end_time,filterType);
        
    	List<Double> x = new ArrayList<Double>();
    	List<Double> bloodSp = new ArrayList<Double>();
    	
    	// Each record becomes one point: x in the units of the current scale, measured from the
    	// period start, and y its sp value.
    	for (int i = 0;i < zztjEntities.size();i++) {
        	try {
                ZztjEntity entity = zztjEntities.get(i);
                // A record whose sp does not parse throws before anything is added, so x and
                // bloodSp always keep the same length.
                double sp = Double.valueOf(entity.getSp());
                
                double x_ = 0;
                long start_time = format.parse(entity.getAtTime()).getTime();
                long start_time_ = format.parse(startTime + " 00:00:00").getTime();
                
                if(filterType == DAY_OF_CHART){
                    xLimits[1] = 10;
                    // Whole and fractional days since the start date's midnight. A reading at
                    // 12:00 on the third day plots at 2.5.
                    x_ = (start_time - start_time_)/(24 * 60 * 60 * 1000d);
                }else if(filterType == WEEK_OF_CHART){
                    xLimits[1] = 5;
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.setTime(format.parse(startTime + " 00:00:00"));
                    int mWay = c.get(Calendar.DAY_OF_WEEK);
                    // Week offsets are measured from the Sunday of the start's week, as the labels
                    // are: for a Wednesday start (mWay 4), 3 days earlier.
                    start_time_ = start_time_ - (mWay - 1)*60*60*1000*24;
                    // Weeks are measured from that Sunday: a reading 10 days after it plots at
                    // about 1.43.
                    x_ = (start_time - start_time_)/(7 * 24 * 60 * 60 * 1000d);
                }else if(filterType == MONTH_OF_CHART){
                    xLimits[1] = 3;
                    int startYear = Integer.parseInt(startTime.substring(0, 4));
                    int startMonth = Integer.parseInt(startTime.substring(5, 7));
                    int entityYear = Integer.parseInt(entity.getAtTime().substring(0, 4));
                    int entityMonth = Integer.parseInt(entity.getAtTime().substring(5, 7));
                    int monthCount = (entityYear - startYear)*12 + (entityMonth - startMonth);
                    // temp is midnight on the first day of the record's month, taken from its
                    // first eight characters "yyyy-MM-" plus "01 00:00:00".
                    long temp = format.parse(entity.getAtTime().substring(0, 8)+"01 00:00:00").getTime();
                    Calendar rightNow = Calendar.getInstance();  
                    rightNow.clear();
                    rightNow.set(Calendar.YEAR,entityYear);
                    rightNow.set(Calendar.MONTH, entityMonth-1);     
                    int dayOfMonth = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
                    x_ =(start_time - temp)/(24 * 60 * 60 * 1000d);
                    // The position is whole months from the start month plus the fraction of the
                    // record's month that has passed. A reading at midnight on the 16th of a
                    // 30-day month, two months after the start, gives 2 + 15/30 = 2.5.
                    x_ = monthCount + x_/dayOfMonth;
                }
                
                // The visible window starts at the whole part of the last record's position. Its
                // width is set above: 10 days, 5 weeks or 3 months. With no records the window
                // stays [0, 0].
                xLimits[0] = (int) x_;
                xLimits[1] = xLimits[0]+xLimits[1];
                
                x.add(x_);
                bloodSp.add(sp);
    	} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	}
        
        // A window past the last label is moved left. With xLen 31 and a window of [28, 38] it
        // becomes [21, 31]. If the move would go below 0, the window is pinned at 0 and keeps its
        // width: with xLen 5 and [2, 12] the result is [0, 10].
        if(xLimits[1]>xLen){
            xLimits[0] = xLimits[0] - (xLimits[1]-xLen);
            if(xLimits[0]<0){
                xLimits[1] = xLimits[1] -(xLimits[1]-xLen) - xLimits[0];
                xLimits[0] = 0;
            }else{
                xLimits[1] = xLimits[1] - (xLimits[1]-xLen);
            }
        }
        
    	xValues.add(x);
    	yValues.add(bloodSp);
		// The chart is rebuilt from scratch on each call with a single series, the glucose values.
		MyChartFactory chartFactory = new MyChartFactory(this,null,new String[]{"","血糖值(mmol/L)"},new int[]{getResources().getColor(R.color.chart_sp_color)});
		chartFactory.addXTextLabel(xLabels,xLimits,new double[]{0,16,8});
		chartFactory.buildDataset(new String[]{"血糖"}, xValues, yValues);
		GraphicalView view = chartFactory.getLineChartView();
		view.setOnClickListener(this);
		// The old chart view is removed first, so only the latest chart is shown.
		mChartView.removeAllViews();
		mChartView.addView(view);
    }
    
    class BloodGlucoseAdapter extends BaseAdapter
    {
        /**
         * The same list object as mListEntities, so adding or clearing there changes what this
         * adapter shows.
         */
        private List<List<ZztjEntity>> datas;

        public BloodGlucoseAdapter(List<List<ZztjEntity>> mListEntities)
        {
            datas = mListEntities;
        }

        @Override
        public int getCount()
        {
            return datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            // A position past the end returns null here, while getView reads datas without that
            // check.
            return position < datas.size() ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        private ViewHolder holder;
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // One row shows one day. Column 0 holds the date, and columns 1 to 7 each hold the
            // reading whose code maps to them.
            List<ZztjEntity> zztjEntities = datas.get(position);
            if (convertView == null)
            {
            	holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.blood_glucose_table_item, null);
            	holder.column0 = (TextView) convertView.findViewById(R.id.column_0);
                holder.column1 = (TextView) convertView.findViewById(R.id.column_1);
                holder.column2 = (TextView) convertView.findViewById(R.id.column_2);
                holder.column3 = (TextView) convertView.findViewById(R.id.column_3);
                holder.column4 = (TextView) convertView.findViewById(R.id.column_4);
                holder.column5 = (TextView) convertView.findViewById(R.id.column_5);
                holder.column6 = (TextView) convertView.findViewById(R.id.column_6);
                holder.column7 = (TextView) convertView.findViewById(R.id.column_7);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Recycled row views still hold the previous day's values, so every column is blanked
            // before this day's records are written.
            holder.column0.setText("");
            holder.column1.setText("");
            holder.column2.setText("");
            holder.column3.setText("");
            holder.column4.setText("");
            holder.column5.setText("");
            holder.column6.setText("");
            holder.column7.setText("");
            
            // The records are walked from last to first, so when two share a code the one earlier
            // in the list is written last and is the one shown.
            for(int i=zztjEntities.size()-1;i>=0;i--){
            	ZztjEntity zztjEntity = zztjEntities.get(i);
            	holder.column0.setText(zztjEntity.getAtTime().split(" ")[0]);
            	String codeStr = zztjEntity.getCode();
            	if(codeStr != null){
            		// sp is parsed only for records that have a code; it decides the color, while
            		// the text shown is the raw string.
            		double sp = Double.parseDouble(zztjEntity.getSp());
            		if(codeStr.equals("kf")){
            			holder.column1.setText(zztjEntity.getSp());
            			holder.column1.setTag(zztjEntity);
            			// Codes kf, wcq, wacq and sq are shown in orange outside 3.9–6.1, and zch,
            			// wch and wach outside 4.2–7.5; values in range are black.
            			if(sp < 3.9 || sp > 6.1){
            				holder.column1.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column1.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("zch")){
            			holder.column2.setText(zztjEntity.getSp());
            			holder.column2.setTag(zztjEntity);
            			if(sp < 4.2 || sp > 7.5){
            				holder.column2.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column2.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("wcq")){
            			holder.column3.setText(zztjEntity.getSp());
            			holder.column3.setTag(zztjEntity);
            			if(sp < 3.9 || sp > 6.1){
            				holder.column3.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column3.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("wch")){
            			holder.column4.setText(zztjEntity.getSp());
            			holder.column4.setTag(zztjEntity);
            			if(sp < 4.2 || sp > 7.5){
            				holder.column4.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column4.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("wacq")){
            			holder.column5.setText(zztjEntity.getSp());
            			holder.column5.setTag(zztjEntity);
            			if(sp < 3.9 || sp > 6.1){
            				holder.column5.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column5.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("wach")){
            			holder.column6.setText(zztjEntity.getSp());
            			holder.column6.setTag(zztjEntity);
            			if(sp < 4.2 || sp > 7.5){
            				holder.column6.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column6.setTextColor(getResources().getColor(R.color.black));
            			}
            		}else if(codeStr.equals("sq")){
            			holder.column7.setText(zztjEntity.getSp());
            			holder.column7.setTag(zztjEntity);
            			if(sp < 3.9 || sp > 6.1){
            				holder.column7.setTextColor(getResources().getColor(R.color.orange));
            			}else{
            				holder.column7.setTextColor(getResources().getColor(R.color.black));
            			}
            		}
            	}
            }
            
            return convertView;
        }

    }

}
