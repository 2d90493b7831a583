/*
 * Declares five good-list callbacks, each taking a good id; one also takes an int status.
 */
package cn.sytalor.dc.util;

/**
 * 更改列表商品状态  订阅者
 *
 */
public interface RefreshGoodUIObserver {

    void changeGoodSoldOutState(String goodId);

    void changeGoodPutAwayState(String goodId);

    void deleteGoodInfo(String goodId);

    void searchResultChangeGoodStatus(String goodId,int changeStatus);

    void searchResultDeleteGoodInfo(String goodId);
}
