/*
 * Shows urine test records in a list whose rows scroll horizontally in step with a shared header.
 * Each row splits its record's comma-separated results and turns each part into display text
 * through UrineAnalysisUtil. A map from record id to a checked flag starts all false in the
 * constructor and is set for every record by checkAll. Each inflated row registers a listener on
 * the header's scroll view, so scrolling the header moves that row to the same offset.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.db.entitys.ZztjEntity;
import cn.sytalor.dc.util.UrineAnalysisUtil;
import cn.sytalor.dc.widget.MyHScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrineAnalysisAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Header layout whose horizontal_scroll_view drives the rows' scrolling; it must contain that
	 * id.
	 */
	private View mHead;
	private Context context;
	/**
	 * Keyed by id.toString(), so records with equal ids share one entry.
	 */
	private HashMap<String, Boolean> selectedMap;
	/**
	 * The caller's list is kept by reference; getCount and getView read it directly.
	 */
	private List<ZztjEntity> urineDatas;

	
	/**
	 * Holders of every inflated row, appended once per inflation and never removed.
	 */
	private List<ViewHolder> mHolderList;

	public UrineAnalysisAdapter(Context context, List<ZztjEntity> urineDatas,View mHead) {
		this.context = context;
		this.mHead = mHead;
		this.urineDatas=urineDatas;
		mInflater = LayoutInflater.from(context);
		mHolderList = new ArrayList<ViewHolder>();
		selectedMap = new HashMap<String, Boolean>();
		initSelectedDate();

	}

	
	/**
	 * Records added to urineDatas after construction have no entry here until this or checkAll
	 * runs again.
	 */
	public void initSelectedDate(){
		for (int i = 0; i < urineDatas.size(); i++) {
				selectedMap.put(urineDatas.get(i).id.toString(), false);
		}
	}
	
	/***
	 * 全选事件
	 * 
	 * @param isCheckAll
	 */
	public void checkAll(boolean isCheckAll) {
		// Sets the same flag for every record, then redraws the list.
		for (int i = 0; i < urineDatas.size(); i++) {
			selectedMap.put(urineDatas.get(i).getId().toString(), isCheckAll);
		}
		notifyDataSetChanged();
		
	}

	

	@Override
	public int getCount() {
		return urineDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return urineDatas.get(position)==null? null:urineDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		final ZztjEntity h = urineDatas.get(position);
		ViewHolder holder = null;
		// Only newly inflated rows get a holder and a header listener; recycled rows keep both,
		// since the listener is tied to the row's scroll view and not to a position.
		if (convertView == null) {
			synchronized (context) {
				convertView = mInflater.inflate(
						R.layout.activity_urine_evaluate_list_item, null);
				holder = new ViewHolder();
				MyHScrollView scrollView1 = (MyHScrollView) convertView
						.findViewById(R.id.horizontal_scroll_view);
				holder.scrollView = scrollView1;
				/*获取ListView的Item的界面的文本框TextView*/
				holder.mTtime = (TextView) convertView.findViewById(R.id.ue_time);
				holder.mUrineLEU = (TextView) convertView.findViewById(R.id.urine_leu);
				holder.mUrineNIT = (TextView) convertView.findViewById(R.id.urine_nit);
				holder.mUrineUBG = (TextView) convertView.findViewById(R.id.urine_ubg);
				holder.mUrinePRO = (TextView) convertView.findViewById(R.id.urine_pro);
				holder.mUrinePH = (TextView) convertView.findViewById(R.id.urine_ph);
				holder.mUrineBLD = (TextView) convertView.findViewById(R.id.urine_bld);
				holder.mUrineSG  = (TextView) convertView.findViewById(R.id.urine_sg);
				holder.mUrineKET = (TextView) convertView.findViewById(R.id.urine_ket);
				holder.mUrineBIL = (TextView) convertView.findViewById(R.id.urine_bil);
				holder.mUrineGLU = (TextView) convertView.findViewById(R.id.urine_glu);
				holder.mUrineVC  = (TextView) convertView.findViewById(R.id.urine_vc);

				// Each new row adds one listener on the header, so a header scroll is copied to
				// every inflated row.
				MyHScrollView headSrcrollView = (MyHScrollView) mHead
						.findViewById(R.id.horizontal_scroll_view);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView1));
				convertView.setTag(holder);
				mHolderList.add(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//更新数据
		holder.mTtime.setText(h.getAtTime());
		//httpUrl中保存各项检测值，以','分割
		/*判断返回的字符串是否为空*/
		if (h.getHttpUrl() != null && !h.getHttpUrl().equals("")) {
			// Parts are read in fixed order, part 0 for LEU, part 4 for PH and part 10 for VC, so
			// at least eleven parts are needed; split drops trailing empty parts, so "a,b,,,"
			// yields only two and the reads past index 1 throw ArrayIndexOutOfBoundsException.
			String [] URINE = h.getHttpUrl().split(",");
			holder.mUrineLEU.setText(UrineAnalysisUtil.getUrineLEU(URINE[0]));
			holder.mUrineNIT.setText(UrineAnalysisUtil.getUrineNIT(URINE[1]));
			holder.mUrineUBG.setText(UrineAnalysisUtil.getUrineUBG(URINE[2]));
			holder.mUrinePRO.setText(UrineAnalysisUtil.getUrinePRO(URINE[3]));
			holder.mUrinePH.setText(UrineAnalysisUtil.getUrinePH(URINE[4]));
			holder.mUrineBLD.setText(UrineAnalysisUtil.getUrineBLD(URINE[5]));
			holder.mUrineSG.setText(UrineAnalysisUtil.getUrineSG(URINE[6]));
			holder.mUrineKET.setText(UrineAnalysisUtil.getUrineKET(URINE[7]));
			holder.mUrineBIL.setText(UrineAnalysisUtil.getUrineBIL(URINE[8]));
			holder.mUrineGLU.setText(UrineAnalysisUtil.getUrineGLU(URINE[9]));
			holder.mUrineVC.setText(UrineAnalysisUtil.getUrineVC(URINE[10]));
		} else {
			holder.mUrineLEU.setText("");
			holder.mUrineNIT.setText("");
			holder.mUrineUBG.setText("");
			holder.mUrinePRO.setText("");
			holder.mUrinePH.setText("");
			holder.mUrineBLD.setText("");
			holder.mUrineSG.setText("");
			holder.mUrineKET.setText("");
			holder.mUrineBIL.setText("");
			holder.mUrineGLU.setText("");
			holder.mUrineVC.setText("");
		}
		return convertView;
	}

	
	/*Listview 界面中单个Item关联布局*/
	class ViewHolder {
		TextView mTtime;
		TextView mUrineLEU;
		TextView mUrineNIT;
		TextView mUrineUBG;
		TextView mUrinePRO;
		TextView mUrinePH;
		TextView mUrineBLD;
		TextView mUrineSG;
		TextView mUrineKET; 
		TextView mUrineBIL;
		TextView mUrineGLU;
		TextView mUrineVC;
		/**
		 * The row's horizontal scroller, which the header listener moves.
		 */
		HorizontalScrollView scrollView;
	}

	

	/**
	 * Moves one row's scroll view to whatever offset the header reports.
	 */
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Animates to the header's new x and y, keeping the row's columns aligned with the
			// header's.
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}
}
