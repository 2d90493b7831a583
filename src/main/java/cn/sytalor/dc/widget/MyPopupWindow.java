package cn.sytalor.dc.widget;

import android.widget.PopupWindow;

/**
 * 聊天列表的弹出窗口类型。ChatAdapter 和 HistorcalDataChatAdapter 只声明了这个类型的字段，
 * 从未创建或调用，所以这里没有 PopupWindow 之外的成员。
 */
public class MyPopupWindow extends PopupWindow {
}
