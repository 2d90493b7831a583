/*
 * Shows one row per month of income, with its year, month and total, and lets a tap on a row's
 * header expand it into that month's pay records grouped by day. getView binds each row and uses
 * the shared fields clickPosition, isItemClick and isFirstLoad to decide which single row is
 * expanded. On first load it expands the row matching the current calendar month. Expanding a row
 * that has no day views calls getIncome. getIncome posts paged requests, collects every page into
 * one list, then builds one day view per run of same-date records and calls notifyDataSetChanged.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetIncomeMessage;
import cn.sytalor.dc.platform.GetIncomeMessage.GetIncomeOfMonthResponse;
import cn.sytalor.dc.platform.GetIncomeMessage.IncomeOfYear;
import cn.sytalor.dc.platform.bean.IncomeEntity;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.widget.MyScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IncomesOfYearAdapter extends BaseAdapter {
	
	/**
	 * Reassigned on every getView call, so the request callbacks use the holder passed to
	 * getIncome rather than this field.
	 */
	private ViewHolder holder = null;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Cleared once the current month's row has been expanded automatically, so that happens at
	 * most once per adapter.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Zero-padded month such as "03", compared against characters 5..6 of getMonths().
	 */
	private String currentMonth;
	/**
	 * Position of the one expanded row; -1 means every row is collapsed.
	 */
	private int clickPosition = -1;
	/**
	 * True only between a header tap and the next bind of the tapped row; tells getView that a
	 * visible row should collapse.
	 */
	private boolean isItemClick = false;
	private List<IncomeOfYear> dataList;
	private IncomesOfMonthAdapter adapter;
	private static final int PAGE_SIZE = 100;
	
	public IncomesOfYearAdapter(Context context, List<IncomeOfYear> dataList){
		this.context = context;
		this.dataList = dataList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Calendar.MONTH is zero-based, hence the +1; the "00" pattern then pads it, so 3 becomes
		// "03".
		currentMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		DecimalFormat df = new DecimalFormat("00");
		currentMonth = df.format(new BigDecimal(currentMonth));
    }

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// An out-of-range position yields null instead of throwing.
		if(position < dataList.size()) {
			return dataList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getClickPosition() {
		return clickPosition;
	}

	public void setClickPosition(int clickPosition) {
		this.clickPosition = clickPosition;
	}

	public boolean isItemClick() {
		return isItemClick;
	}

	public void setItemClick(boolean isItemClick) {
		this.isItemClick = isItemClick;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.personal_center_income_item, null);
			holder.incomeYearLayout = (RelativeLayout) convertView.findViewById(R.id.income_year_layout);
			holder.incomeMonthLayout = (LinearLayout) convertView.findViewById(R.id.income_month_layout);
			holder.incomeYear = (TextView) convertView.findViewById(R.id.income_year);
			holder.incomeMonth = (TextView) convertView.findViewById(R.id.income_month);
			holder.incomeMoney = (TextView) convertView.findViewById(R.id.income_money);
			holder.incomeWeek = (TextView) convertView.findViewById(R.id.income_week);
			holder.incomeYear = (TextView) convertView.findViewById(R.id.income_year);
			holder.incomeListView = (ListView) convertView.findViewById(R.id.income_list_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Expects getMonths() in yyyy-MM form: characters 0..3 are the year and 5..6 the month. A
		// shorter string throws.
		String year = dataList.get(position).getMonths().substring(0, 4);
		String month = dataList.get(position).getMonths().substring(5, 7);
		
		// Set again on every bind because the listener captures this position. A tap marks the row
		// as chosen and rebinds all rows.
		holder.incomeYearLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setClickPosition(position);
				setItemClick(true);
				notifyDataSetChanged();
			}
		});
		
		holder.incomeYear.setText(year + context.getResources().getString(R.string.year));
		holder.incomeMonth.setText(month + context.getResources().getString(R.string.month));
		holder.incomeMoney.setText(context.getResources().getString(R.string.symbol) + dataList.get(position).getGetPriceByMonths());
		// Opens the current month's row and requests its data. The block below then sees the
		// layout already visible with isItemClick false, so it leaves the row open and sends no
		// second request.
		if(isFirstLoad && currentMonth.equals(month)) {
			holder.incomeMonthLayout.setVisibility(View.VISIBLE);
			clickPosition = position;
			isFirstLoad = false;
			isItemClick = false;
			getIncome(holder, dataList.get(position).getMonths(), PAGE_SIZE, 1);
		}
		// A click on an already expanded row collapses it. A click on a hidden row shows it and
		// requests data only when it has no day views of its month yet. isItemClick is cleared so the rebind
		// from notifyDataSetChanged does not collapse the row again.
		if(clickPosition == position) {
			if(holder.incomeMonthLayout.getVisibility() == View.VISIBLE) {
				if(isItemClick) {
					holder.incomeMonthLayout.setVisibility(View.GONE);
				}
			} else {
				if(holder.incomeMonthLayout.getChildCount() == 0 || !dataList.get(position).getMonths().equals(holder.incomeMonthLayout.getTag())) {
					holder.incomeMonthLayout.removeAllViews();
					getIncome(holder, dataList.get(position).getMonths(), PAGE_SIZE, 1);
				}
				holder.incomeMonthLayout.setVisibility(View.VISIBLE);
				isItemClick = false;
			}
		} else {
			// Collapses every other row, including recycled views that were expanded for a
			// different position.
			holder.incomeMonthLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Requests the income records of a month page by page and adds one
	 * day view per pay date to the month layout of the holder.
	 */
	public void getIncome(final ViewHolder holder, final String visitTime, final int pageSize, int pageNum) {
		// Records which month the layout's day views belong to, so getView can tell when a
		// recycled layout holds another month.
		holder.incomeMonthLayout.setTag(visitTime);
		getIncome(holder, visitTime, pageSize, pageNum, new ArrayList<IncomeEntity>());
	}
	
	private void getIncome(final ViewHolder holder, final String visitTime, final int pageSize, final int pageNum, final List<IncomeEntity> incomeList) {
		AsyncHttpClientUtils clientUtilsGetIncome = new AsyncHttpClientUtils(context, true);
		clientUtilsGetIncome.httpPost(null, "/mms/servlet/searchIncomeListServlet", new GetIncomeMessage(visitTime, pageSize, pageNum));
		// Each request chain uses its own client and record list, so its listener is not replaced.
		clientUtilsGetIncome.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
			
			@Override
			public void onResult(boolean isSuccess, String result, PagingResult pagingResult) {
				if(isSuccess) {
					GetIncomeOfMonthResponse getIncomeOfMonthResponse = (GetIncomeOfMonthResponse) GsonUtil.json2bean(result, GetIncomeOfMonthResponse.class);
					if(getIncomeOfMonthResponse.getList() != null) {
						// Page 1 starts the list fresh; later pages append to the same list passed
						// down the chain.
						if(pageNum == 1) {
							incomeList.clear();
						}
						incomeList.addAll(getIncomeOfMonthResponse.getList());
						// Recurses with the next page number. Day views are built only after the
						// last page arrives.
						if(pagingResult.hasNextPage()) {
							getIncome(holder, visitTime, PAGE_SIZE, pagingResult.getPageNum() + 1, incomeList);
						} else if(!incomeList.isEmpty()) {
							// Groups records by the first 10 characters of the pay time, but only
							// runs of consecutive records. For example, dates A, A, B give two day
							// views holding two records and one record.
							String tempData = incomeList.get(0).getPayTime().toString().substring(0, 10);
							LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.personal_center_income_month_item, null);
							TextView tvDay = (TextView) view.findViewById(R.id.income_day);
							TextView tvWeek = (TextView) view.findViewById(R.id.income_week);
							MyScrollListView listView = (MyScrollListView) view.findViewById(R.id.income_list_view);
							List<IncomeEntity> tempList = new ArrayList<IncomeEntity>();
							for(IncomeEntity item : incomeList) {
								if(tempData.equals(item.getPayTime().toString().substring(0, 10))) {
									// Characters 8..9 of the pay time are shown as the day.
									tvDay.setText(item.getPayTime().substring(8, 10));
									tvWeek.setText(item.getWeekDay());
									tempList.add(item);
								} else {
									// When the date changes, the finished group gets its adapter
									// and is added. A new view is then inflated for the new date,
									// and the current item starts the new group.
									adapter = new IncomesOfMonthAdapter(context, tempList);
									listView.setAdapter(adapter);
									holder.incomeMonthLayout.addView(view);
									tempList.clear();
									tempData = item.getPayTime().toString().substring(0, 10);
									view = (LinearLayout) mInflater.inflate(R.layout.personal_center_income_month_item, null);
									tvDay = (TextView) view.findViewById(R.id.income_day);
									tvWeek = (TextView) view.findViewById(R.id.income_week);
									listView = (MyScrollListView) view.findViewById(R.id.income_list_view);
									tempList.add(item);
									tvDay.setText(item.getPayTime().substring(8, 10));
									tvWeek.setText(item.getWeekDay());
								}
							}
							// The loop only closes a group on a date change, so the last group is
							// added here.
							adapter = new IncomesOfMonthAdapter(context, tempList);
							listView.setAdapter(adapter);
							holder.incomeMonthLayout.addView(view);
						}
					}
					// Runs after every successful page, including pages that still have more to
					// fetch, so the rows rebind with whatever day views exist.
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout incomeYearLayout;
		TextView incomeYear;
		TextView incomeMonth;
		TextView incomeMoney;
		TextView incomeWeek;
		LinearLayout incomeMonthLayout;
		ListView incomeListView;
	}
}
