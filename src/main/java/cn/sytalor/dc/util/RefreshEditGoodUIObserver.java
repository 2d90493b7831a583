/*
 * Declares one callback that receives a list of Path objects and a string from
 * RefreshEditGoodUISubject.
 */
package cn.sytalor.dc.util;

import cn.sytalor.dc.platform.bean.Path;

import java.util.ArrayList;

/**
 * 刷新编辑商品页面 订阅者
 *
 */
public interface RefreshEditGoodUIObserver {

    void refreshUI(ArrayList<Path> goodsPicsList, String data);
}
