/*
 * Shows the names of GetCommodityCategoryList.CommodityCategoryClass entries on a wheel, one per
 * list position.
 */
package cn.sytalor.dc.wheel;

import cn.sytalor.dc.platform.GetCommodityCategoryList;

import java.util.List;

/**
 * 类别选择滚轮适配器
 *
 */
public class CategoryTypeWheelAdapter implements WheelAdapter {

    private List<GetCommodityCategoryList.CommodityCategoryClass> listdata;

    /**
     * Stores the caller's list itself, so later edits to that list change the count and the items
     * shown.
     */
    public CategoryTypeWheelAdapter(List<GetCommodityCategoryList.CommodityCategoryClass> listDatas) {
        listdata = listDatas;
    }

    public String getItem(int index) {
        // Out-of-range indexes yield null rather than an exception.
        if (index >= 0 && index < getItemsCount()) {
            return listdata.get(index).getName();
        }
        return null;
    }

    public int getItemsCount() {
        return listdata.size();
    }

    public int getMaximumLength() {
        return 1000;
    }
}
