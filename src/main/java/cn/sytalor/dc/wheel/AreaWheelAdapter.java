/*
 * Shows the names of GetProCityAreaTown.AreaClass entries on a wheel, one per list position.
 */
package cn.sytalor.dc.wheel;

import cn.sytalor.dc.platform.GetProCityAreaTown;

import java.util.List;

/**
 * 区域选择滚轮适配器
 */

public class AreaWheelAdapter implements WheelAdapter {

    private List<GetProCityAreaTown.AreaClass> listdata;

    public AreaWheelAdapter(List<GetProCityAreaTown.AreaClass> listDatas) {
        listdata = listDatas;
    }

    public String getItem(int index) {
        // Indexes outside 0 to size-1 give null instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            return listdata.get(index).getName();
        }
        return null;
    }

    public int getItemsCount() {
        return listdata.size();
    }

    public int getMaximumLength() {
        // Fixed at 1000, never -1, so the wheel does not fall back to its default width.
        return 1000;
    }
}
