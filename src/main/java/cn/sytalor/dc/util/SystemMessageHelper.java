/*
 * Updates, hides and deletes rows of the system-message, chat and chat-room content providers
 * through the ContentResolver, and builds the dialogs and quick-action menus that trigger those
 * changes. The mark methods only rewrite a title or set delivery_status to 1 on matching
 * system-message rows. The two quick-action menus turn an action id into row deletes, or into
 * updates that set show_status and delivery_status to 1 on chat rows and zero last_date on chat
 * rooms. Clearing everything from the system-message menu goes through a confirmation dialog
 * first, while the contact menu clears at once.
 */
package cn.sytalor.dc.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ChatRoomProvider;
import cn.sytalor.dc.db.SystemMessageProvider;
import cn.sytalor.dc.widget.ActionItem;
import cn.sytalor.dc.widget.QuickAction;

public class SystemMessageHelper {

	/**
	 * <pre>
	 * 将 tag_id 以 zztjId 开头的测量通知标记为已保存
	 * 
	 * @param context 程序上下文
	 * @param zztjId
	 * </pre>
	 */
	public static void markZztjMessageSaved(Context context, String zztjId) {
		ContentValues cv = new ContentValues();
		cv.put("title", "测量通知(已保存)");
		// The LIKE pattern is zztjId followed by %, so this is a prefix match: for zztjId "A1",
		// rows with tag_id "A1" and "A1-3" both get the new title; a % or _ inside zztjId also
		// acts as a wildcard.
		context.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, "tag_id like ? ", new String[] { zztjId + "%" });
	}

	/**
	 * <pre>
	 * 将 tag_id 以 zztjId 开头的测量通知标记为不保存
	 * 
	 * @param context 程序上下文
	 * @param zztjId
	 * </pre>
	 */
	public static void markZztjMessageUnSave(Context context, String zztjId) {
		ContentValues cv = new ContentValues();
		cv.put("title", "测量通知(不保存)");
		// Uses the same prefix match as markZztjMessageSaved and differs only in the title
		// written, so whichever of the two runs last decides the mark.
		context.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, "tag_id like ? ", new String[] { zztjId + "%" });
	}

	/**
	 * Sets delivery_status to 1 on the single system message whose _id equals msgId; an id that
	 * matches no row updates nothing.
	 */
	public static void markReaded(Context context, String msgId) {
		ContentValues cv = new ContentValues();
		cv.put("delivery_status", 1);
		context.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, " _id = ? ", new String[] { msgId });
	}

	public static void markReadedTagId(Context context, String msgId) {
		ContentValues cv = new ContentValues();
		cv.put("delivery_status", 1);
		// Although the parameter is named msgId, this matches the tag_id column exactly, with no
		// wildcard, so every row sharing that tag is marked.
		context.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, " tag_id = ? ", new String[] { msgId });
	}

	public static void markReadedType(Context context, String type) {
		ContentValues cv = new ContentValues();
		cv.put("delivery_status", 1);
		// Limits the update to the logged-in account taken from the application singleton, so
		// messages of the same type stored for other users are not changed.
		context.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, " user_id=? and type = ? ",
				new String[] {DoctorClientApplication.getInstance().getUserAccount(), type });
	}

	public static void showDetailDialog(Context context, String title, String data, String content) {
		// Passes no button text and no listener, so the action button is never set up and keeps
		// its layout default.
		showDetailDialog(context, title, data, content, null, null);
	}

	@SuppressWarnings("deprecation")
	public static void showDetailDialog(final Context context, String title, String data, String content, String btnText,
			final View.OnClickListener onClickListener) {
		View view = View.inflate(context, R.layout.system_message_detail_dialog, null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setView(view);

		ScrollView view1 = (ScrollView) view.findViewById(R.id.textMsgContainer);
		WebView webView = (WebView) view.findViewById(R.id.systemMsgWebView);

		((TextView) view.findViewById(R.id.msg_title)).setText(title);
		((TextView) view.findViewById(R.id.msg_date)).setText(data);
		TextView textView = ((TextView) view.findViewById(R.id.msg_content));
		// 含有 html 标签的内容用 WebView 显示，否则用 TextView
		if (content.indexOf("<") == -1) {
			webView.setVisibility(View.GONE);
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			textView.setVisibility(View.GONE);
		}

		// The dialog is shown before the button is wired, and the click handler captures this
		// dialog so it can dismiss it.
		final AlertDialog dialog = dialogBuilder.show();
		dialog.setCanceledOnTouchOutside(true);

		if (onClickListener != null) {
			final TextView dealBtn = (TextView) view.findViewById(R.id.deal_btn);

			dealBtn.setText(btnText);
			dealBtn.setVisibility(View.VISIBLE);
			dealBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses first, then forwards the click with the button as the view, so the
					// caller's handler runs after the dialog has closed.
					dialog.dismiss();
					onClickListener.onClick(v);
				}
			});

		}
	}

	public static void showSystemMessageBar(final Context context, View view, final String msgId,final String groupName, final String serviceId) {
		// Passes a null messageType through to the clear-all action.
		showSystemMessageBar(context, view, msgId, null, groupName, serviceId);
	}
	
	public static void showSystemMessageBar(final Context context, View view, final String msgId, final String messageType,final String groupName, final String serviceId) {
		QuickAction quickAction = new QuickAction(context, 0);

		quickAction.addActionItem(new ActionItem(1, "删除消息"));
		quickAction.addActionItem(new ActionItem(2, "清空所有消息"));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:
					Log.e("test:::::::::", "11111111111111111");
					// The system-message row is deleted only when groupName is non-empty and msgId
					// has no '@'; with an empty groupName and no '@', action 1 changes nothing.
					if (!TextUtils.isEmpty(groupName) && msgId.indexOf("@") == -1) {
						Log.e("test:::::::::", "222222222222222");
						context.getContentResolver().delete(SystemMessageProvider.CONTENT_URI, " _id = ? ", new String[] { msgId });
					}
					// 含 @ 的是聊天 jid：隐藏该聊天的记录
					if (msgId.indexOf("@") != -1) {
						ContentValues cv = new ContentValues();
						cv.put("show_status", 1);
						cv.put("delivery_status", 1);
						// A null or empty serviceId matches only chat rows whose service_id IS
						// NULL, not every row for the jid.
						if (serviceId != null && !serviceId.isEmpty()) {
							context.getContentResolver().update(ChatProvider.CONTENT_URI, cv, "jid=? AND service_id=?", new String[] { msgId, serviceId });
						} else {
							context.getContentResolver().update(ChatProvider.CONTENT_URI, cv, "jid=? AND service_id IS NULL ", new String[] { msgId });
						}
						cv = new ContentValues();
						// The chat-room update matches by jid alone, so it runs the same whatever
						// the serviceId.
						cv.put("last_date", 0);
						context.getContentResolver().update(ChatRoomProvider.CONTENT_URI, cv, "jid = ? ",
								new String[] { msgId });
					}
					break;
				case 2:
					// Only opens a confirmation dialog; nothing is deleted until the user
					// confirms.
					deleteAllSystemMessage(context, messageType);
					break;
				}
			}
		});

		quickAction.show(view);
	}

	public static void showContactMessageBar(final Context context, View view, final String jid) {
		QuickAction quickAction = new QuickAction(context, 0);

		quickAction.addActionItem(new ActionItem(1, "删除该聊天"));
		quickAction.addActionItem(new ActionItem(2, "清空所有聊天"));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// cv starts with last_date 0 and is reused in case 2, where show_status and
				// delivery_status are added, so that chat update also writes last_date 0.
				ContentValues cv = new ContentValues();
				cv.put("last_date", 0);
				switch (actionId) {
				case 1:
					context.getContentResolver().update(ChatRoomProvider.CONTENT_URI, cv, "jid = ? ",
							new String[] { jid });
					ContentValues chatCv = new ContentValues();
					chatCv.put("show_status", 1);
					chatCv.put("delivery_status", 1);
					// Unlike the system-message bar, this hides every chat row for the jid,
					// whatever its service_id.
					context.getContentResolver().update(ChatProvider.CONTENT_URI, chatCv, "jid=? ", new String[] { jid });
					break;
				case 2:
					// Clear-all here runs at once with no confirmation, deleting every system
					// message and updating every chat and chat-room row.
					context.getContentResolver().delete(SystemMessageProvider.CONTENT_URI, null, null);
					cv.put("show_status", 1);
					cv.put("delivery_status", 1);
					context.getContentResolver().update(ChatProvider.CONTENT_URI, cv, null, null);
					ContentValues cv1 = new ContentValues();
					cv1.put("last_date", 0);
					context.getContentResolver().update(ChatRoomProvider.CONTENT_URI, cv1, null, null);
					break;
				}
			}
		});

		quickAction.show(view);
	}

	/**
	 * <pre>
	 * 确认后清空所有系统消息，并隐藏所有聊天记录
	 * 
	 * @param context
	 * @param messageType
	 * </pre>
	 */
	public static void deleteAllSystemMessage(final Context context, final String messageType) {
		new AlertDialog.Builder(context).setTitle("确定清空所有消息").setIcon(android.R.drawable.ic_delete)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A null selection makes the delete and both updates apply to every row
						// each provider exposes.
						context.getContentResolver().delete(SystemMessageProvider.CONTENT_URI, null, null);
						ContentValues cv = new ContentValues();
						cv.put("show_status", 1);
						cv.put("delivery_status", 1);
						context.getContentResolver().update(ChatProvider.CONTENT_URI, cv, null, null);
						ContentValues cv1 = new ContentValues();
						cv1.put("last_date", 0);
						context.getContentResolver().update(ChatRoomProvider.CONTENT_URI, cv1, null, null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the dismissal the dialog performs for its own
					// buttons.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}
}
