/*
 * Routes chat-screen actions to the platform and to the XMPP service: sending outgoing messages by
 * an integer type code, opening a contact's detail screen, showing a picture in a full-screen
 * dialog, and showing a long-press menu on a message. The menu's actions copy text, forward
 * through ContactsActivity, save a picture to the gallery or delete the row from ChatProvider and
 * refresh the list. All state comes in through the constructor and is shared by every method;
 * createPhotoDialog and setPhoto both register a listener on the same fdImageLoader. Menu actions
 * assume mContext is a FragmentActivity and adapter is a BaseAdapter; otherwise the casts throw
 * ClassCastException.
 */
package cn.sytalor.dc.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ContactsActivity;
import cn.sytalor.dc.activity.customerManagement.ShowFriendInfoActivity;
import cn.sytalor.dc.adapter.ChatAdapter;
import cn.sytalor.dc.adapter.HistorcalDataChatAdapter;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.widget.ActionItem;
import cn.sytalor.dc.widget.QuickAction;

import java.io.File;

public class ChatUtil {
	/**
	 * List adapter of the chat screen; after each delete it is cast to BaseAdapter and
	 * notifyDataSetChanged is called so the view rereads its data.
	 */
	Adapter adapter;
	Context mContext;
	FDImageLoader fdImageLoader;
	/**
	 * Every outgoing message in sendChatMessage is handed to this service.
	 */
	XMPPService xmppService;
	AudioManager am;

	public ChatUtil(Context mContext, Adapter adapter,
					FDImageLoader fdImageLoader, AudioManager am,
					XMPPService xmppService) {
		this.adapter = adapter;
		this.am = am;
		this.mContext = mContext;
		this.fdImageLoader = fdImageLoader;
		this.xmppService = xmppService;
	}

	/**
	 * 发送聊天消息
	 *
	 * @param message
	 *            发送的内容
	 * @param jid
	 *            发送消息给谁
	 * @param type
	 *            消息类型
	 */
	public void sendChatMessage(int type, String jid, String message,
			String roomName, String roomJid, String _id, String service_id,
			String service_type) {
		// Type codes: 0 text, 6 case, 2 picture, 1 voice, 7 video; any other value sends nothing
		// and reports no error.
		if (type == 0) {
			xmppService.sendTextMessage(jid, message, roomName, roomJid, 2, _id,
					service_id, service_type);
		} else if (type == 6) {
			xmppService.sendCaseMessage(jid, message, roomName, roomJid, 2, _id,
					service_id, service_type);
		} else if (type == 2) {
			// Only the part before the first ';' is used as the local file path, e.g.
			// "/sdcard/a.jpg;x" gives "/sdcard/a.jpg". A null message throws NullPointerException
			// here.
			String localPic = message.split(";")[0];
				File file = new File(localPic);
				xmppService.sendPictureMessage(jid, file, roomName, roomJid, 2, _id,
				service_id, service_type);
		} else if (type == 1) {
			File file;
			// Voice messages are encoded as "path;duration", e.g. "/sdcard/v.amr;12" gives that
			// file and 12L. A missing second part throws ArrayIndexOutOfBoundsException; a
			// non-numeric one throws NumberFormatException.
			String[] temp = message.split(";");
			file = new File(temp[0]);
			Long duration = Long.parseLong(temp[1]);
			xmppService.sendVoiceMessage(jid, file, duration, roomName, roomJid,
					2, _id, service_id, service_type);
		} else if (type == 7) {
			File file;
			// Same "path;duration" encoding and failure cases as the voice branch.
			String[] temp = message.split(";");
			file = new File(temp[0]);
			Long duration = Long.parseLong(temp[1]);
			xmppService.sendVideoMessage(jid, file, duration, roomName, roomJid,
					2, _id, service_id, service_type);
		}
	}

	/**
	 *
	 * @param jid
	 *            聊天好友jid
	 * @param name
	 *            聊天好友姓名
	 */
	public void goToActivity(String jid, String name) {
		// One fixed jid never opens the detail screen and the call does nothing. Calling equals on
		// the literal keeps a null jid from throwing; null is passed on as the extra.
		if (!"10000000@chat.example".equals(jid)) {
			Intent intent = new Intent(mContext, ShowFriendInfoActivity.class);
			intent.putExtra("jid", jid);
			intent.putExtra("alias", name);
			// The detail screen is opened with an empty last message and add set to false.
			intent.putExtra("lastMsg", "");
			intent.putExtra("add", false);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 显示大图
	 *
	 * @param imagePath
	 *            图片路径
	 */
	public void createPhotoDialog(String imagePath) {
		// Fullscreen dialog style; it is dismissed by tapping the image or by touching outside it.
		final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		LinearLayout frameLayout = new LinearLayout(mContext);
		frameLayout.setGravity(Gravity.CENTER);
		final ScrollView scrollView = new ScrollView(mContext);
		// The scroll view stays hidden while the progress bar spins, and is only shown once a
		// non-null bitmap arrives in the listener.
		scrollView.setVisibility(View.GONE);

		final ProgressBar bar = new ProgressBar(mContext);
		bar.setIndeterminate(true);
		bar.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		final ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(lp);

		// Minimum size of 200dp high and the screen width keeps the empty image view from
		// collapsing to zero before the bitmap loads.
		iv.setMinimumHeight((int) FDUnitUtil.dp2px(mContext, 200.0F));
		iv.setMinimumWidth(DisplayManagerUtil.getWidth(mContext));


		// The listener is registered before displayImage, so it is in place when the load result
		// comes back.
		fdImageLoader.setFDImageLoaderListener(new FDImageLoaderListener() {

			@Override
			public void bitmap(Bitmap bitmap, View view) {

				// On a null bitmap nothing changes: the bar keeps spinning and the image stays
				// hidden.
				if (bitmap != null) {
					bar.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);

					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(lp);
					// Height is screen width times height/width so the aspect ratio holds.
					// Building a float from the width makes the division floating-point; with int
					// division an 800x600 bitmap would give 0. With floats on a 1080-wide screen:
					// 1080 * 0.75 = 810.
					view.setMinimumHeight((int) (DisplayManagerUtil.getWidth(mContext)*(bitmap.getHeight()/Float.valueOf(bitmap.getWidth()+""))));
					view.setMinimumWidth(DisplayManagerUtil.getWidth(mContext));
					// The bitmap is drawn as the view's background, stretched to the size set
					// above.
					view.setBackgroundDrawable(FDBitmapUtil
							.bitmap2drawable(bitmap));
				}
			}

			@Override
			public void bitmap(Bitmap bitmap, String uri) {

			}
		});
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		fdImageLoader.displayImage(imagePath, iv);
		// The scroll view is added before the bar; both sit in the centered LinearLayout, and only
		// one of them is visible at a time after loading.
		frameLayout.addView(scrollView);
		frameLayout.addView(bar);
		scrollView.addView(iv);
		dialog.setContentView(frameLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 弹出框
	 *
	 * @param id
	 *            消息id
	 * @param type
	 *            消息类型
	 * @param relay
	 *            是否转发
	 * @param message
	 *            发送的内容
	 * @param view
	 *            popView应该落在哪个视图上
	 */
	public void popView(final ChatAdapter.ViewHolder holder, final String message, final String id,
			final int type, View view, final int relay) {
		// Builds a long-press menu whose action ids mean different things by type and relay; the
		// switch below must mirror this table exactly.
		final QuickAction quickAction = new QuickAction(mContext, 0);

		// Menu table: type 0 gives 1 copy, 2 forward, 3 delete. Type 2 with relay 0 gives 1
		// forward, 3 delete; with other relay values 1 save, 2 forward, 3 delete. Type 6 with
		// relay 0 gives 1 forward, 2 delete, otherwise only 1 delete. Any other type gives 1
		// forward, 2 delete.
		if (type == 0) {
			quickAction.addActionItem(new ActionItem(1, "复制"));
			quickAction.addActionItem(new ActionItem(2, "转发"));
			quickAction.addActionItem(new ActionItem(3, "删除"));
		} else if (type == 2) {
			if (relay == 0) {
				quickAction.addActionItem(new ActionItem(1, "转发"));
				quickAction.addActionItem(new ActionItem(3, "删除"));

			} else {
				quickAction.addActionItem(new ActionItem(1, "保存"));
				quickAction.addActionItem(new ActionItem(2, "转发"));
				quickAction.addActionItem(new ActionItem(3, "删除"));

			}
		} else if (type == 6) {
			if (relay == 0) {
				quickAction.addActionItem(new ActionItem(1, "转发"));
				quickAction.addActionItem(new ActionItem(2, "删除"));
			} else {
				quickAction.addActionItem(new ActionItem(1, "删除"));
			}
		} else {
			quickAction.addActionItem(new ActionItem(1, "转发"));
			quickAction.addActionItem(new ActionItem(2, "删除"));
		}

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Each case checks type and relay again to find which label was shown under that
				// id.
				switch (actionId) {
				case 1:
					// 复制
					if (type == 0) {
						ClipboardManager clip = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(message);
						Toast.makeText(mContext, "内容已复制", Toast.LENGTH_SHORT).show();
					}
					// 图片保存到本地
					else if (type == 2) {
						if (relay == 0) {
							// 转发

							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							// The whole message string goes out as healthRecordsId, with
							// share_type as the type in text. Request code 600 means the result
							// arrives in the hosting activity's onActivityResult.
							intent.putExtra("healthRecordsId",
									message);
							intent.putExtra("type",
									"share");
							intent.putExtra("share_type",
									type + "");
							// The "id" extra matches the action id that was tapped: 1 in this case
							// and 2 in case 2.
							intent.putExtra("id", 1);
							((FragmentActivity) mContext).startActivityForResult(intent,
									600);
						} else {

							// Saving reads the third ';'-separated part as the image path, e.g.
							// "a;b;c" gives "c"; fewer than three parts throws
							// ArrayIndexOutOfBoundsException.
							String[] pics = message.split(";");
							String localPic ;
							localPic = pics[2];
							setPhoto(localPic);

						}

					} else if (type == 6) {
						if (relay == 0) {
							// 转发
							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							intent.putExtra("healthRecordsId",
									message);
							intent.putExtra("type",
									"share");
							intent.putExtra("share_type",
									type+"");
							intent.putExtra("id", 1);
							((FragmentActivity) mContext).startActivityForResult(intent,
									600);
						} else {
							// 删除
							mContext.getContentResolver().delete(
									ChatProvider.CONTENT_URI, "_id=?",
									new String[] { id });
							((BaseAdapter) adapter).notifyDataSetChanged();
						}
					}

					else {
						// 转发
						Intent intent = new Intent(mContext,
								ContactsActivity.class);
						intent.putExtra("healthRecordsId",
								message);
						intent.putExtra("type",
								"share");
						intent.putExtra("share_type",
								type+"");
						intent.putExtra("id", 1);
						((FragmentActivity) mContext).startActivityForResult(intent,
								600);
					}

					break;
				case 2:
					// 转发
					if (type == 0) {
						Intent intent = new Intent(mContext,
								ContactsActivity.class);
						intent.putExtra("healthRecordsId",
								message);
						intent.putExtra("type",
								"share");
						intent.putExtra("share_type",
								type+"");
						intent.putExtra("id", 2);
						((FragmentActivity) mContext).startActivityForResult(intent,
								600);

					} else if (type == 2) {

						// For type 2 with relay 0, id 2 is never in the menu, so this delete
						// branch is not reached from that table.
						if (relay == 0) {
							// 删除
							mContext.getContentResolver().delete(
									ChatProvider.CONTENT_URI, "_id=?",
									new String[] { id });
							((BaseAdapter) adapter).notifyDataSetChanged();
						}

						else {
							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							intent.putExtra("healthRecordsId",
									message);
							intent.putExtra("type",
									"share");
							intent.putExtra("share_type",
									type+"");
							intent.putExtra("id", 2);
							((FragmentActivity) mContext).startActivityForResult(intent,
									600);
						}

					} else {
						// 删除
						mContext.getContentResolver().delete(
								ChatProvider.CONTENT_URI, "_id=?",
								new String[] { id });
						((BaseAdapter) adapter).notifyDataSetChanged();
					}
					break;
				// Id 3 is only added for type 0 and type 2, so this case deletes only for those
				// menus.
				case 3:
					// 删除
					mContext.getContentResolver().delete(
							ChatProvider.CONTENT_URI, "_id=?",
							new String[] { id });
					((BaseAdapter) adapter).notifyDataSetChanged();
					break;
				}
			}
		});

		quickAction.show(view);

	}

	/**
	 * Same menu table and actions as popView, for rows of the historical-data adapter; keep both
	 * methods in step when changing either.
	 */
	public void popViews(final HistorcalDataChatAdapter.ViewHolder holder, final String message, final String id,
						 final int type, View view, final int relay) {
		final QuickAction quickAction = new QuickAction(mContext, 0);

		if (type == 0) {
			quickAction.addActionItem(new ActionItem(1, "复制"));
			quickAction.addActionItem(new ActionItem(2, "转发"));
			quickAction.addActionItem(new ActionItem(3, "删除"));
		} else if (type == 2) {
			if (relay == 0) {
				quickAction.addActionItem(new ActionItem(1, "转发"));
				quickAction.addActionItem(new ActionItem(3, "删除"));

			} else {
				quickAction.addActionItem(new ActionItem(1, "保存"));
				quickAction.addActionItem(new ActionItem(2, "转发"));
				quickAction.addActionItem(new ActionItem(3, "删除"));

			}
		} else if (type == 6) {
			if (relay == 0) {
				quickAction.addActionItem(new ActionItem(1, "转发"));
				quickAction.addActionItem(new ActionItem(2, "删除"));
			} else {
				quickAction.addActionItem(new ActionItem(1, "删除"));
			}
		} else {
			quickAction.addActionItem(new ActionItem(1, "转发"));
			quickAction.addActionItem(new ActionItem(2, "删除"));
		}

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Action ids are read with the same per-type mapping as in popView.
				switch (actionId) {
					case 1:
						// 复制
						if (type == 0) {
							ClipboardManager clip = (ClipboardManager) mContext
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(message);
							Toast.makeText(mContext, "内容已复制", Toast.LENGTH_SHORT).show();
						}
						// 图片保存到本地
						else if (type == 2) {
							if (relay == 0) {
								// 转发

								Intent intent = new Intent(mContext,
										ContactsActivity.class);
								intent.putExtra("healthRecordsId",
										message);
								intent.putExtra("type",
										"share");
								intent.putExtra("share_type",
										type + "");
								intent.putExtra("id", 1);
								((FragmentActivity) mContext).startActivityForResult(intent,
										600);
							} else {

								String[] pics = message.split(";");
								String localPic ;
								// Same rule as popView: the third ';'-separated part is the path
								// of the picture to save.
								localPic = pics[2];
								setPhoto(localPic);

							}

						} else if (type == 6) {
							if (relay == 0) {
								// 转发
								Intent intent = new Intent(mContext,
										ContactsActivity.class);
								intent.putExtra("healthRecordsId",
										message);
								intent.putExtra("type",
										"share");
								intent.putExtra("share_type",
										type+"");
								intent.putExtra("id", 1);
								((FragmentActivity) mContext).startActivityForResult(intent,
										600);
							} else {
								// 删除
								mContext.getContentResolver().delete(
										ChatProvider.CONTENT_URI, "_id=?",
										new String[] { id });
								((BaseAdapter) adapter).notifyDataSetChanged();
							}
						}

						else {
							// 转发
							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							intent.putExtra("healthRecordsId",
									message);
							intent.putExtra("type",
									"share");
							intent.putExtra("share_type",
									type+"");
							intent.putExtra("id", 1);
							((FragmentActivity) mContext).startActivityForResult(intent,
									600);
						}

						break;
					case 2:
						// 转发
						if (type == 0) {
							Intent intent = new Intent(mContext,
									ContactsActivity.class);
							intent.putExtra("healthRecordsId",
									message);
							intent.putExtra("type",
									"share");
							intent.putExtra("share_type",
									type+"");
							// The extra again matches the tapped action id, here 2.
							intent.putExtra("id", 2);
							((FragmentActivity) mContext).startActivityForResult(intent,
									600);

						} else if (type == 2) {

							if (relay == 0) {
								// 删除
								mContext.getContentResolver().delete(
										ChatProvider.CONTENT_URI, "_id=?",
										new String[] { id });
								((BaseAdapter) adapter).notifyDataSetChanged();
							}

							else {
								Intent intent = new Intent(mContext,
										ContactsActivity.class);
								intent.putExtra("healthRecordsId",
										message);
								intent.putExtra("type",
										"share");
								intent.putExtra("share_type",
										type+"");
								intent.putExtra("id", 2);
								((FragmentActivity) mContext).startActivityForResult(intent,
										600);
							}

						} else {
							// 删除
							mContext.getContentResolver().delete(
									ChatProvider.CONTENT_URI, "_id=?",
									new String[] { id });
							((BaseAdapter) adapter).notifyDataSetChanged();
						}
						break;
					// Reached only from type 0 and type 2 menus, the only ones that add id 3.
					case 3:
						// 删除
						mContext.getContentResolver().delete(
								ChatProvider.CONTENT_URI, "_id=?",
								new String[] { id });
						((BaseAdapter) adapter).notifyDataSetChanged();
						break;
				}
			}
		});

		quickAction.show(view);

	}

	public void setPhoto(String imagePath) {
		// The hidden ImageView serves only as a load target for the loader and is never added to
		// any layout.
		ImageView iv = new ImageView(mContext);
		iv.setVisibility(View.GONE);

		fdImageLoader.displayImage(imagePath, iv);
		// When the bitmap arrives it is inserted into the system gallery with a fixed title and
		// description, and a toast confirms the save.
		fdImageLoader.setFDImageLoaderListener((new FDImageLoaderListener() {
			@Override
			public void bitmap(Bitmap bitmap, String uri) {

			}

			@Override
			public void bitmap(Bitmap loadedImage, View view) {
				// A null bitmap saves nothing and shows no message.
				if (loadedImage != null) {
					MediaStore.Images.Media
							.insertImage(mContext.getContentResolver(),
									loadedImage, "myPhoto",
									"this is a Photo");
					Toast.makeText(mContext, "图片已保存",
							Toast.LENGTH_SHORT).show();

				}// 图片加载成功后插入系统相册
			}
		}));
	}
}
