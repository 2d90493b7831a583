/*
 * Lists group members with a name, an avatar and a checkbox, and records which members the user
 * picks. Picks are held in three lists: positions in changeCk, plus the matching names and jids
 * returned by getArrayLists and getArrayLists2. The click handler adds to and removes from all
 * three together, so they stay aligned by index. Each row is inflated anew and reads its checked
 * state from changeCk. Its avatar comes from a request for all members, whose results are matched
 * to the row by nickname. The avatar loader is configured once in the constructor.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.SearchAllUserInformation;
import cn.sytalor.dc.util.FDImageLoader;
import cn.sytalor.dc.util.FDUnitUtil;
import cn.sytalor.dc.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClusterMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	// 存放复选框选择状态
	private List<Integer> changeCk = new ArrayList<Integer>();
	// 存放recordList集合数据中是否被选中的标志
	private List<Boolean> goodsIsChecked = new ArrayList<Boolean>();

	/**
	 * Names of picked members in the order they were checked. Index i matches the same index in
	 * selectedJids and changeCk.
	 */
	ArrayList<String> selectedNames;
	ArrayList<String> selectedJids;
	Context context;
	/**
	 * Each record must hold "name" and "jid". Calling toString on a missing value throws when a
	 * row is drawn.
	 */
	private List<? extends Map<String, ?>> recordList;

	// 头像图片加载工具
	private FDImageLoader fdImageLoader;

	public ClusterMemberAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		this.mInflater = LayoutInflater.from(context);
		selectedNames = new ArrayList<String>();
		selectedJids = new ArrayList<String>();
		this.recordList = data;
		// initCheckBoxState reads recordList, so the data must be assigned before this call. A
		// null list throws here.
		this.initCheckBoxState();
		this.context = context;
		fdImageLoader = FDImageLoader.getInstance(this.context);
		fdImageLoader.setImageSubDirInSDCard("SmartMedical/imageViews");
		fdImageLoader.setImageUpperLimitPix(100);
		fdImageLoader.setBitmapShow(true);
		// The corner radius is 3 dp, converted to pixels for the device's density.
		fdImageLoader.setRound(FDUnitUtil.dp2px(this.context, 3.0F));
	}

	/**
	 * 初始化CheckBox的选中状态
	 */
	public void initCheckBoxState() {
		// Rebuilds goodsIsChecked with one flag per record. It compares changeCk entries, in their
		// stored order, against rising positions and moves to the next entry only on a match. With
		// changeCk [1,3] and 5 records, the flags are false,true,false,true,false. With [3,1],
		// only position 3 is flagged, because the entry 1 is never reached.
		int count = recordList.size();
		int i, j;
		goodsIsChecked.clear();
		if (this.changeCk.size() > 0) {
			for (i = 0, j = 0; i < count; i++) {
				if (j < changeCk.size()) {
					System.out.println(this.changeCk.get(j));

					if (this.changeCk.get(j) == i) {
						goodsIsChecked.add(true);
						j++;
					} else {
						goodsIsChecked.add(false);
					}
				} else {
					goodsIsChecked.add(false);
				}
			}
		} else {
			for (i = 0; i < count; i++) {
				goodsIsChecked.add(false);
			}
		}
	}

	public ArrayList<String> getArrayLists() {
		return this.selectedNames;
	}
	
	public ArrayList<String> getArrayLists2() {
		return this.selectedJids;
	}

	public int getCount() {
		return recordList.size();
	}

	public Object getItem(int position) {
		return recordList.size();
	}

	public long getItemId(int position) {
		return recordList.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		convertView = mInflater.inflate(R.layout.cluster_member_item, null);

		final ImageView iv = (ImageView) convertView
				.findViewById(R.id.cluster_member_iv);
		final TextView tv = (TextView) convertView
				.findViewById(R.id.cluster_member_tv);
		CheckBox checkbox = (CheckBox) convertView
				.findViewById(R.id.cluster_member_cb);
		// The checked state comes from changeCk, so a newly inflated row shows whatever the click
		// handler has recorded for its position.
		checkbox.setChecked(changeCk.contains(position));

		if (recordList.size() > 0) {
			tv.setText(recordList.get(position).get("name").toString());
			iv.setImageResource(R.drawable.user_default);
			String userAccount = "";
			// Builds one comma-separated account string for all members, such as "a,b" from jids
			// "a@x" and "b@y". Every jid must contain "@" or substring throws.
			for (int i = 0; i < recordList.size(); i++) {
				String jid = "" + recordList.get(i).get("jid");
				String userId = jid.substring(0, jid.indexOf("@"));
				if (i == recordList.size() - 1) {
					userAccount += userId;
				} else {
					userAccount += userId + ",";
				}
			}
			// Each getView call sends its own request for all members. The callback loads an
			// avatar only into this row's image view.
			AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(context,
					false);
			clientUtils.httpPost("",
					"/uums/servlet/searchAllUserInfoServlet",
					new SearchAllUserInformation(userAccount));
			clientUtils
					.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
						@Override
						public void onResult(boolean isSuccess, String json,
								AsyncHttpClientUtils.PagingResult pagingResult) {
							if (isSuccess) {
								SearchAllUserInformation.SearchAllUserInformationResponse rsp = (SearchAllUserInformation.SearchAllUserInformationResponse) GsonUtil
										.json2bean(json,
												SearchAllUserInformation.SearchAllUserInformationResponse.class);
								if (rsp.isOk()) {
									for (SearchAllUserInformation.UserInformationBean userInformationBean : rsp
											.getList()) {
										// A user-info entry is matched by nickname against this
										// row's "name". Every entry whose nickname equals it is
										// loaded into this row's image view.
										String name = "" + recordList.get(position).get("name");
										if (name
												.equals(userInformationBean
														.getNickName())) {
											fdImageLoader.displayImage(
													userInformationBean
															.getImagePath(), iv);
										}

									}

								} else {
									Log.e("TAG", "refreshAll失败:"
											+ rsp.getReason());

								}
							} else {
								Log.e("TAG", "refreshAll出错:" + json);
							}
						}
					});

			final String itemName = recordList.get(position).get("name")
					.toString();
			final String itemJid = recordList.get(position).get("jid")
					.toString();
			// Backgrounds alternate by position: 0, 2 and 4 get the first drawable, and the odd
			// positions get the second.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(R.drawable.health_record_item_bg1);
			} else {
				convertView
						.setBackgroundResource(R.drawable.health_record_item_bg2);
			}

			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// A click toggles the box, and this runs before the click listener below
					// updates changeCk. The flags rebuilt here therefore reflect the selection as
					// it was before that click.
					initCheckBoxState();

				}

			});

			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cbBox = (CheckBox) v;
					// Checking appends the name, jid and position to the ends of the three lists
					// together, which keeps them aligned by index.
					if (cbBox.isChecked()) {
						selectedNames.add(itemName);
						selectedJids.add(itemJid);
						changeCk.add(position);
						System.out.println(changeCk.toString());
					} else {

						// Scans from the end so that removing an element does not shift the
						// indexes still to be visited. Each match is removed at the same index
						// from all three lists.
						for (int i = changeCk.size() - 1; i >= 0; i--) {
							// The stored Integer is unboxed to compare against position, so the
							// values are compared, not the references.
							if (changeCk.get(i) == position) {
								selectedNames.remove(i);
								selectedJids.remove(i);
								changeCk.remove(i);
								System.out.println(changeCk.toString());
							}
						}

					}

				}
			});

		}

		return convertView;
	}

}
