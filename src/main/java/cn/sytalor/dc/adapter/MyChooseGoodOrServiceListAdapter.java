/*
 * Shows each commodity version of one item as a GoodVersionBtnBg labelled type;model and tracks
 * which version is chosen. setList supplies the versions, the item id and name, a CheckBox and the
 * caller's SelectGoodBean list. The click handler edits that list in place, and
 * getSelectedGoodVersionList hands it back. Two private lists of selected models and item ids
 * shadow it; setList does not clear them, so they carry over between calls.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.sytalor.dc.R;
import cn.sytalor.dc.platform.SearchDoctorServOrCommodity;
import cn.sytalor.dc.platform.bean.SelectGoodBean;
import cn.sytalor.dc.widget.GoodVersionBtnBg;

import java.util.ArrayList;
import java.util.List;

public class MyChooseGoodOrServiceListAdapter extends BaseAdapter {

	private Context context;
	private final int TAG_BEAN = R.id.goodsTv;
	private final int TAG_MODEL = R.id.goodsMode;
	/**
	 * Every row is tagged under this key with the same item id from setList, not with the version
	 * id.
	 */
	private final int TAG_ID = R.id.goodVersionID;
	private List<SearchDoctorServOrCommodity.CommodityVersionBean> attributeValues;
	/**
	 * Last clicked button, shared by every row so the next click can call ChageImage on it.
	 */
	private GoodVersionBtnBg temp;
	private String id;
	private String name;
	private CheckBox box;
	private List<SelectGoodBean> selectGoodListData;
	private List<String> selectGoodVersionModelListData = new ArrayList<String>();
	private List<String> selectGoodIdListData = new ArrayList<String>();

	public MyChooseGoodOrServiceListAdapter(Context context) {
		this.context = context;
	}

	public void setList(
			List<SearchDoctorServOrCommodity.CommodityVersionBean> attributeValues,
			final String attrName, final String attrId, CheckBox boxON_OFF,
			List<SelectGoodBean> goodListData) {
		this.attributeValues = attributeValues;
		id = attrId;
		name = attrName;
		box = boxON_OFF;
		selectGoodListData = goodListData;
	}

	@Override
	public int getCount() {
		return attributeValues.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public List<SelectGoodBean> getSelectedGoodVersionList() {
		return selectGoodListData;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchDoctorServOrCommodity.CommodityVersionBean baseInfoBean = attributeValues
				.get(position);
		final String goodModel = baseInfoBean.getModel();
		final String goodType = baseInfoBean.getType();
		final String goodId = baseInfoBean.getId();
		final double goodPrice = baseInfoBean.getPrice();
		final GoodVersionBtnBg baseView;
		baseView = new GoodVersionBtnBg(context);
		baseView.setText(goodType + ";" + goodModel);
		// Each bind builds a fresh SelectGoodBean with type 2 that holds the item id and name plus
		// this version's id, model, type and price.
		final SelectGoodBean beanTag = new SelectGoodBean();
		beanTag.setId(id);
		beanTag.setName(name);
		beanTag.setType(2);
		beanTag.setCommodityVersionId(goodId);
		beanTag.setCommodityVersionModel(goodModel);
		beanTag.setCommodityVersionType(goodType);
		beanTag.setPrice(goodPrice);
		baseView.setTag(TAG_BEAN, beanTag);
		baseView.setTag(TAG_MODEL, goodModel);
		baseView.setTag(TAG_ID, id);
		baseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempModel = (String) v.getTag(TAG_MODEL);
				String tempId = (String) v.getTag(TAG_ID);
				SelectGoodBean beanTemp = (SelectGoodBean) v.getTag(TAG_BEAN);

				if (temp != null) {
					temp.ChageImage();
				}
				temp = baseView;
				baseView.ChageImage();

				// Model and id both recorded: the click deselects, removing the bean, model and
				// id, restoring the normal image and unchecking the box.
				if (selectGoodVersionModelListData.contains(tempModel)
						&& selectGoodIdListData.contains(tempId)) {
					selectGoodListData.remove(beanTemp);
					selectGoodVersionModelListData.remove(tempModel);
					selectGoodIdListData.remove(tempId);
					baseView.initView(R.drawable.good_up_image_normal);
					box.setChecked(false);
					return;
				}

				// Id recorded under another model: the first bean with this item id and its model
				// are dropped, and this version takes their place. Example: after picking M1 for
				// item P the model list is [M1] and the ids are [P]; clicking M2 leaves [M2] and
				// [P], with the M2 bean in the shared list.
				if (!selectGoodVersionModelListData.contains(tempModel)
						&& selectGoodIdListData.contains(tempId)) {
					for (int k = 0; k < selectGoodListData.size(); k++) {
						SelectGoodBean tempBean = selectGoodListData.get(k);
						String oldId = tempBean.getId();
						String oldModel = tempBean.getCommodityVersionModel();
						if (tempId.equals(oldId)) {
							selectGoodListData.remove(tempBean);
							selectGoodVersionModelListData.remove(oldModel);
							break;
						}
					}
					selectGoodVersionModelListData.add(tempModel);
					selectGoodListData.add(beanTemp);
					box.setChecked(true);
					return;
				}

				// Nothing recorded yet: all three lists gain this version and the box is checked.
				// A recorded model with no recorded id matches none of the cases, so only the
				// ChageImage calls take effect.
				if (!selectGoodVersionModelListData.contains(tempModel)
						&& !selectGoodIdListData.contains(tempId)) {
					selectGoodListData.add(beanTemp);
					selectGoodVersionModelListData.add(tempModel);
					selectGoodIdListData.add(tempId);
					box.setChecked(true);
					return;
				}
			}
		});
		return baseView;
	}
}
