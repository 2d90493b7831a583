/*
 * Puts plain strings on a wheel unchanged, such as the half-hour times from
 * WheelShareTime.initData.
 */
package cn.sytalor.dc.wheel;

import java.util.List;

public class ShareTimeWheelAdapter implements WheelAdapter {

    private List<String> listdata;

    public ShareTimeWheelAdapter(List<String> listDatas) {
        listdata = listDatas;
    }

    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return listdata.get(index);
        }
        return null;
    }

    public int getItemsCount() {
        return listdata.size();
    }

    public int getMaximumLength() {
        // 1000 instead of -1 keeps the wheel from taking its default width.
        return 1000;
    }
}
