package cn.sytalor.dc.widget;

/**
 * QuickAction 菜单中的一项：动作 id 加标题。
 * 点击时 id 原样交给 QuickAction.OnActionItemClickListener.onItemClick 的 actionId。
 */
public class ActionItem {

	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
