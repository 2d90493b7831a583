/*
 * Binds a cursor of stored chat messages to list rows. Sent rows (direction 1) use a right-hand
 * layout and all other rows a left-hand one, and each row is filled by message type: picture,
 * voice, notice, health-record card or plain text. getView reads one cursor row, reuses or builds
 * a ViewHolder, then bindViewData sets the bubble, avatar, type content, listeners and date
 * header, re-reading the previous cursor row to decide the header. Voice playback state (one
 * MediaPlayer, its animation and a playing flag) is shared by all rows, so a tap on any voice row
 * while a clip plays stops it. Long-press menus, photo dialogs and avatar navigation are handed to
 * ChatUtil, and the proximity sensor is switched through the hosting activity.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.consultService.HistoricalConsultInfoActivity;
import cn.sytalor.dc.activity.freeQuiz.HistorcalDataChatActivity;
import cn.sytalor.dc.activity.health.AlarmHistoryActivity;
import cn.sytalor.dc.activity.health.BloodCoagulationActivity;
import cn.sytalor.dc.activity.health.BloodGlucoseActivity;
import cn.sytalor.dc.activity.health.BloodPressureActivity;
import cn.sytalor.dc.activity.health.CholesterolActivity;
import cn.sytalor.dc.activity.health.ECGMonitoringActivity;
import cn.sytalor.dc.activity.health.HealthRecordsActivity;
import cn.sytalor.dc.activity.health.TemperatureActivity;
import cn.sytalor.dc.activity.health.UricAcidActivity;
import cn.sytalor.dc.activity.health.UrineAnalysisActivity;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.ChatUtil;
import cn.sytalor.dc.util.FDImageLoader;
import cn.sytalor.dc.util.FDUnitUtil;
import cn.sytalor.dc.util.TimeUtil;
import cn.sytalor.dc.widget.MyPopupWindow;
import cn.sytalor.dc.xmpp.XMPPHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HistorcalDataChatAdapter extends SimpleCursorAdapter {
	public static final String TAG = "HistorcalDataChatAdapter";

	private LayoutInflater mInflater;

	private String toAvatarUrl = null;// 对方头像
	private String fromAvatarUrl = null;// 自己头像
	/**
	 * Caches the views of one inflated row so binding does not repeat findViewById; a field may be
	 * null if a layout lacks that id, which is why reset() checks each one.
	 */
	public static class ViewHolder {
		TextView time, content;
		ImageView avatar, picIv, videoIv, voiceIv, caseIv;
		ProgressBar progressBar;
		RelativeLayout container;
		TextView name, chat_tv;
		ProgressBar chat_pb;// 进度条

		/**
		 * Clears what earlier rows may have set on the reused views. Picture, voice and case views
		 * start hidden, and each message type shows what it needs.
		 */
		public void reset() {// 清空重用view携带的上一轮数据
			if (picIv != null) {
				picIv.setTag(null);
				picIv.setImageBitmap(null);
				picIv.setVisibility(View.GONE);
				picIv.setOnClickListener(null);
			}
			if (content != null) {
				content.setText("");
				content.setTextColor(Color.BLACK);
				content.setTag(null);
				content.setOnLongClickListener(null);
			}
			if (voiceIv != null) {
				voiceIv.setVisibility(View.GONE);
			}
			if (caseIv != null) {
				caseIv.setVisibility(View.GONE);
			}
			if (container != null) {
				container.setOnClickListener(null);
			}
		}
	}

	/**
	 * Also used as the host activity: proximitySensor casts it to one of two activity types, so
	 * the adapter must be created with such an activity as its context.
	 */
	private Context mContext;
	XMPPService xmppService;
	String mWithJabberID;// 聊天的对方jid
	String mWithAlias;// 聊天的对方name
	String mWithServiceId;// 聊天的对方服务id
	String mWithServiceType;// 聊天的对方服务类型

	/**
	 * Obtained through getInstance and configured in the constructor, then handed to ChatUtil for
	 * its own image work.
	 */
	private FDImageLoader fdImageLoader;

	AudioManager am;
	MyPopupWindow popupWindow;
	/**
	 * Receives this adapter and owns the long-press menus, the photo dialog and the avatar
	 * navigation used by the row listeners.
	 */
	ChatUtil chatUtil;
	public HistorcalDataChatAdapter(Context context, Cursor c, String[] from,
			String toAvatarUrl, XMPPService xmppService,
			String withJabberID, String withAlias, String withServiceId,
			String withServiceType) {
		// Layout id 0 and null target ids are passed because getView inflates and binds every row
		// itself instead of using SimpleCursorAdapter's column mapping.
		super(context, 0, c, from, null);
		this.toAvatarUrl = toAvatarUrl;
		// Own avatar URL is read from preferences once, here, with an empty default when none is
		// stored.
		this.fromAvatarUrl = SharedPreferenceUtil
				.getString("USER_AVATAR_URL", "");// 自己头像
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);

		// 对方信息
		this.xmppService = xmppService;
		this.mWithJabberID = withJabberID;
		this.mWithAlias = withAlias;
		this.mWithServiceId = withServiceId;
		this.mWithServiceType = withServiceType;

		// 初始化图片加载
		fdImageLoader = FDImageLoader.getInstance(mContext);
		fdImageLoader.setImageSubDirInSDCard("SmartMedical/imageViews");// 在sdcard下的相对路径
		fdImageLoader.setImageUpperLimitPix(1000);// 修改最大宽高
		fdImageLoader.setBitmapShow(true);
		fdImageLoader.setRound(FDUnitUtil.dp2px(mContext, 3.0F));// 图片圆角

		am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		chatUtil = new ChatUtil(mContext, this,
				fdImageLoader, am, xmppService);

		// The cursor is dereferenced here, so the constructor needs a non-null cursor.
		int dataSize = c.getCount();
		Log.i(TAG, "dataSize" + dataSize);
	}

	@Override
	public void onContentChanged() {
		// Clears the remembered previous chat date whenever the cursor content changes, before the
		// superclass handles the change.
		preChatDate = 0;
		super.onContentChanged();
	}

	/**
	 * Moves the shared cursor to the requested position and reads each column by name;
	 * getColumnIndex returns -1 for an absent column and reading index -1 fails, so the cursor
	 * must contain every column read here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 读取数据
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		String message = cursor.getString(cursor.getColumnIndex("message"));
		// 1为自己发送
		int come = cursor.getInt(cursor.getColumnIndex("direction"));
		boolean from_me = (come == 1) ? true : false;
		String jid = cursor.getString(cursor.getColumnIndex("jid"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		String packet_id = cursor.getString(cursor.getColumnIndex("packet_id"));
		int delivery_status = cursor.getInt(cursor
				.getColumnIndex("delivery_status"));
		String roomName = cursor.getString(cursor
				.getColumnIndex("room_name"));
		String roomJid = cursor.getString(cursor
				.getColumnIndex("room_jid"));
		// 上下行都存放holdview
		if (convertView == null || convertView.getTag(R.id.you + come) == null) {
			if (come == 1) {
				convertView = mInflater.inflate(R.layout.chat_item_right, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
			}
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.id.you + come, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.you + come);
			// A reused holder is cleared before binding so that tags, text and listeners from the
			// previous row do not carry over.
			viewHolder.reset();
		}

		// packet_id fills the _id parameter and the row _id, as a string, fills id; inside
		// bindViewData it is id that the menus receive.
		bindViewData(position, viewHolder, dateMilliseconds, from_me, type,
				jid, roomName, roomJid, message, delivery_status, packet_id, _id
						+ "");
		return convertView;
	}

	// 赋值
	private void bindViewData(int position, final ViewHolder holder,
			long dateMilliseconds, final boolean from_me, final int type,
			final String jid, String roomName, String roomJid,
			final String message, int delivery_status, final String _id,
			final String id) {
		holder.content.setTag(null);// 清除上一次的语音路径

		int bgRId;
		// Sent rows hide the progress bar and status text; received rows leave both as the layout
		// set them.
		if (from_me) {
			// 更换自己语音图标
			holder.voiceIv.setImageResource(R.drawable.voice_playing_3);

			bgRId = R.drawable.balloon_r_selector;
			holder.content.setTextColor(Color.BLACK);
			//隐藏进度条
			holder.chat_pb.setVisibility(View.GONE);
			holder.chat_tv.setVisibility(View.GONE);
			//加载自己头像
			PhotoUtils.showImage(holder.avatar, fromAvatarUrl, R.drawable.user_default);
		} else {
			// 更换他人语音图标
			holder.voiceIv.setImageResource(R.drawable.voice_playing_l_3);
			bgRId = R.drawable.balloon_text_l_selector;
			holder.content.setTextColor(Color.BLACK);
			//加载他人头像
			PhotoUtils.showImage(holder.avatar, toAvatarUrl, R.drawable.user_default);
		}
		//头像点击监听
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String jids;
				String name;
				if (from_me) {// 自己发送的信息
					// For own messages the jid is rebuilt from the stored account plus a fixed
					// domain suffix rather than taken from the cursor row.
					jids = SharedPreferenceUtil.getString(
							"USER_ACCOUNT", "") + "@cluster.openfire";// 我的jid
					name = SharedPreferenceUtil
							.getString("NICKNAME", "");// 我的昵称
				} else {
					jids = jid;
					name = mWithAlias;
				}
				chatUtil.goToActivity(jids, name);
			}
		});

		holder.container.setBackgroundResource(bgRId);

		// Picture messages hold semicolon-separated fields, and the first is the local path used
		// for the thumbnail. Sent pictures tag that path; received ones tag the third field only
		// when exactly three fields exist, otherwise the tag stays null and a tap does nothing.
		if (type == 2) {// 图片
			String[] pics = message.split(";");
			String localPic = pics[0];
			if (from_me) {
				holder.picIv.setTag(localPic);
			} else {
				if (pics.length == 3) {
					String sourcePicUrl = pics[2];
					holder.picIv.setTag(sourcePicUrl);
				}
			}

			holder.videoIv.setVisibility(View.GONE);
			holder.caseIv.setVisibility(View.GONE);

			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// The thumbnail is decoded to at most a third of the screen width and height; if
			// decoding returns null, picIv is not made visible.
			Bitmap bitmap = BitmapCompress.getSmallBitmap(localPic,
					dm.widthPixels / 3, dm.heightPixels / 3);
			if (bitmap != null) {
				holder.picIv.setImageBitmap(bitmap);
				holder.picIv.setVisibility(View.VISIBLE);
			}

			holder.picIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() != null) {
						String m = (String) v.getTag();
						
						//=================================================================================
						//			IMAGE(图片)
						//	localPIC;sourceURL
						//	localPIC;smallURL;sourceURL
						//=================================================================================
						if (m.startsWith("http")) {// 服务器上的图片
							chatUtil.createPhotoDialog(m);
						} else {
							File fi = new File(m);
							if (fi.exists()) {
								chatUtil.createPhotoDialog(m);
							} else {
								Toast.makeText(mContext, "文件不存在", 0).show();
							}
						}
					}
				}
			});
			// 长按图片菜单
			OnLongClickListener longClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The last argument is 0 for own pictures and 1 for received ones; only
					// pictures ever pass 1.
					if (from_me) {
						chatUtil.popViews(holder, message, id, type,
								v, 0);
					} else {
						chatUtil.popViews(holder, message, id, type,
								v, 1);
					}
					return true;
				}
			};
			holder.picIv.setOnLongClickListener(longClickListener);
		} else if (type == 1) {// 语音
			holder.content.setText("语音消息");
			// Voice fields start with the audio file path. The duration comes from the third
			// field, or from the second for own messages with only two fields. For example,
			// "p;x;7" shows a 7-second label, while a received "p;x" keeps the plain label.
			String[] temp = message.split(";");
			if (temp.length >= 3) {// 第三段为语音时长
				holder.content.setText(getVoiceString(from_me, temp[2]));
			} else if (from_me && temp.length >= 2) {
				holder.content.setText(getVoiceString(from_me, temp[1]));
			}
			holder.content.setTag(temp[0]);// 设置语音路径到textView中便于点击播放
			holder.voiceIv.setVisibility(View.VISIBLE);
			holder.videoIv.setVisibility(View.GONE);
			holder.caseIv.setVisibility(View.GONE);

			holder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String m = (String) v.getTag();
					if (v.getTag() != null) {
						// 正在播放时点击则停止播放
						if (isPlayingVoice && animationDrawable != null) {
							if (!from_me) {
								holder.voiceIv
										.setImageResource(R.drawable.voice_playing_l_3);
							} else {
								holder.voiceIv
										.setImageResource(R.drawable.voice_playing_3);
							}

							animationDrawable.stop();

							// The player is stopped only after the animation reports that it is no
							// longer running.
							if (!animationDrawable.isRunning()) {
								if (mPlayer != null && mPlayer.isPlaying()) {
									mPlayer.stop();
									mPlayer.release();
									mPlayer = null;
								}
							}
							proximitySensor(false);// 停止传感器监听
							animationDrawable = null;
							isPlayingVoice = false;
						} else {
							try {
								File fi = new File(m);
								if (fi.exists()) {
									// A player is created only when none exists; otherwise the tap
									// does nothing.
									if (mPlayer == null) {
										mPlayer = new MediaPlayer();

										if (!from_me) {
											holder.voiceIv
													.setImageResource(R.drawable.voice_playing_l);
										} else {
											holder.voiceIv
													.setImageResource(R.drawable.voice_playing_r);
										}
										// Setting the animated resource first lets getDrawable
										// return it for the cast, which requires these resources
										// to be animation lists; the animation is held stopped
										// until prepare succeeds.
										animationDrawable = (AnimationDrawable) holder.voiceIv
												.getDrawable();
										animationDrawable.stop();

										mPlayer.setDataSource(m);
										mPlayer.prepare();
										// On completion the icon is reset and the player and
										// sensor are released, so the next tap builds a fresh
										// player.
										mPlayer.setOnCompletionListener(new OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												if (!from_me) {
													holder.voiceIv
															.setImageResource(R.drawable.voice_playing_l_3);
												} else {
													holder.voiceIv
															.setImageResource(R.drawable.voice_playing_3);
												}
												animationDrawable.stop();
												mPlayer.release();
												proximitySensor(false);// 停止传感器监听
												mPlayer = null;
												isPlayingVoice = false;
											}
										});
										// Animation, sensor and playback start together, and
										// isPlayingVoice marks the shared state so that the next
										// tap takes the stop branch.
										animationDrawable.start();// 启动播放语音动画
										proximitySensor(true);// 开始传感器监听
										mPlayer.start();
										isPlayingVoice = true;
									}
								} else {
									Toast.makeText(mContext, "文件不存在", 0).show();
								}
							} catch (IOException e) {
								Log.e("", "prepare() failed");
								if (mPlayer != null) {
									mPlayer.release();
									mPlayer = null;
								}
							}
						}
					}
				}
			});
			// 长按菜单
			OnLongClickListener longClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chatUtil.popViews(holder, message, id, type,
							v, 0);
					return true;
				}
			};

			holder.content.setOnLongClickListener(longClickListener);

		} else if (type == 4 || type == 5) {// 提示
			holder.content.setText(message);
			holder.content.setTextColor(Color.BLACK);
		} else if (type == 6) {// 病例
			// Health-record cards are comma separated: a name, semicolon-separated data ids, a
			// record kind and an optional fourth field. A message without the fourth field has
			// ",1" appended before the menu gets it, so a three-field message reaches the menu
			// with four.
			String[] ss = message.split(",");
			// With fewer than three fields nothing card-specific is bound.
			if (ss.length > 2) {
				holder.content.setAutoLinkMask(Linkify.MAP_ADDRESSES);
				holder.caseIv.setVisibility(View.VISIBLE);
				holder.videoIv.setVisibility(View.GONE);
				final String messageName = ss[0];
				final String[] messageIds = ss[1].split(";");
				final String messageType = ss[2];
				// 长按菜单
				OnLongClickListener longClickListener = new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (ss.length == 4) {
							chatUtil.popViews(holder, message, id,
									type, v, 0);
						} else {
							chatUtil.popViews(holder,
									message + ",1", id, type, v,
									0);
						}
						return true;
					}
				};

				holder.content.setOnLongClickListener(longClickListener);

				// Kinds "1" to "3" are health records and "5" is alarm history; any other kind is
				// a self-check written as text, a dash and a number.
				if (messageType.equals("1") || messageType.equals("2")
						|| messageType.equals("3")) {
					holder.caseIv.setImageResource(R.drawable.record);
					holder.content.setText(messageName + "的健康档案");
				} else if (messageType.equals("5")) {
					holder.caseIv.setImageResource(R.drawable.alarm);
					holder.content.setText("告警历史");
				} else {
					holder.caseIv.setImageResource(R.drawable.self_help);
					holder.content.setText(messageName + "的自助体检");
				}
				// 气泡点击监听
				holder.content.setTag(null);
				// Tapping the bubble opens the matching activity, passing the name and the list of
				// data ids as extras.
				holder.container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = null;

						// healthRecordsActivity、BloodPressureActivity、
						// BloodGlucoseActivity、BloodCoagulationActivity
						// CholesterolActivity、UricAcidActivity、TemperatureActivity
						// UrineAnalysisActivity、ECGMonitoringActivity、
						// AlarmHistoryActivity
						if (messageType.equals("1")
								|| messageType.equals("2")
								|| messageType.equals("3")) {
							intent = new Intent(mContext,
									HealthRecordsActivity.class);
						} else if (messageType.equals("5")) {
							intent = new Intent(mContext,
									AlarmHistoryActivity.class);
						} else {
							// The number after the dash picks the screen: "4-2" gives 2 and opens
							// the glucose screen. Numbers outside 1 to 8 leave intent null so the
							// tap does nothing, and a kind with no dash or a non-numeric suffix
							// throws during the tap.
							String[] temp = messageType.split("-");
							int typeNum = Integer.parseInt(temp[1]);
							switch (typeNum) {
							case 1:
								intent = new Intent(mContext,
										BloodPressureActivity.class);
								break;
							case 2:
								intent = new Intent(mContext,
										BloodGlucoseActivity.class);
								break;
							case 3:
								intent = new Intent(mContext,
										BloodCoagulationActivity.class);
								break;
							case 4:
								intent = new Intent(mContext,
										CholesterolActivity.class);
								break;
							case 5:
								intent = new Intent(mContext,
										UricAcidActivity.class);
								break;
							case 6:
								intent = new Intent(mContext,
										TemperatureActivity.class);
								break;
							case 7:
								intent = new Intent(mContext,
										UrineAnalysisActivity.class);
								break;
							case 8:
								intent = new Intent(mContext,
										ECGMonitoringActivity.class);
								break;
							}
						}

						if (intent != null) {
							intent.putExtra("userName", messageName);
							ArrayList<String> dataIds = new ArrayList<String>();
							for (String id : messageIds) {
								dataIds.add(id);
							}
							intent.putStringArrayListExtra("dataIds", dataIds);

							mContext.startActivity(intent);
						}
					}
				});
			}
		} else {// 普通文本
			// Every other type, including 0 and -1, is bound as text converted to a spannable
			// string.
			setTextV(holder, message, id, type);
		}

		boolean needShowDate = false;
		// Moves the shared cursor to the previous row; getView repositions it on each call, so
		// this move does not affect later rows.
		Cursor cursor = getCursor();

		if (position == 0) {
			needShowDate = true;
		} else {
			cursor.moveToPosition(position - 1);
			long preDate = cursor.getLong(cursor.getColumnIndex("date"));
			// The header shows on the first row and whenever the gap to the previous message
			// exceeds the interval. Dates of 30,000 and 100,000 ms differ by 70,000, so the header
			// shows; 30,000 and 80,000 differ by 50,000, so it stays hidden.
			if (MSG_DATE_INTERVAL + preDate < dateMilliseconds) {
				// 比上一条消息超过60秒
				needShowDate = true;
			}
		}

		if (needShowDate) {
			String date = TimeUtil.getChatTime(dateMilliseconds);
			holder.time.setText(date);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// Type -1 rows hide the bubble and avatar and put the message in the time view, overriding
		// the date set above.
		if (type == -1) {// 提示消息
			holder.container.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.GONE);
			holder.time.setText(message);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			// Visibility is restored for other types because a reused row may have been a -1
			// notice, and reset() does not restore it.
			holder.avatar.setVisibility(View.VISIBLE);
			holder.container.setVisibility(View.VISIBLE);
		}

	}

	// 正在播放的语音AnimationDrawable
	AnimationDrawable animationDrawable;
	/**
	 * Single player shared by all rows; null when idle.
	 */
	MediaPlayer mPlayer;
	/**
	 * Set when playback starts and cleared on stop or completion; it decides whether a tap stops
	 * or plays.
	 */
	boolean isPlayingVoice = false;

	/**
	 * Lets the host stop playback. It releases the player only while it is playing and does not
	 * reset the animation, isPlayingVoice or the sensor.
	 */
	public void control() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	// 上次消息的时间
	long preChatDate = 0;
	/**
	 * Sixty seconds in milliseconds, compared against the gap between consecutive message dates.
	 */
	private static final int MSG_DATE_INTERVAL = 60 * 1000;


	// 普通文本
	private void setTextV(final ViewHolder holder, final String message,
			final String id, final int type) {
		holder.videoIv.setVisibility(View.GONE);
		holder.caseIv.setVisibility(View.GONE);
		holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,
						message, false));
		holder.content.setTag(null);		
		// 长按到文字或空白处 复制等功能
		OnLongClickListener longClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				chatUtil.popViews(holder, message, id, type,
						v, 0);
				return true;
			}
		};
		holder.content.setOnLongClickListener(longClickListener);
		holder.container.setOnLongClickListener(longClickListener);

		// 点击背景气泡变色
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.container.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					holder.container.setPressed(false);
				}
				return false;
			}
		};
		holder.content.setOnTouchListener(touchListener);
	}
	// 初始化holdView
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.container = (RelativeLayout) convertView
				.findViewById(R.id.chat_container);
		holder.voiceIv = (ImageView) convertView
				.findViewById(R.id.voice_imageView);
		holder.videoIv = (ImageView) convertView
				.findViewById(R.id.left_imageView);
		holder.caseIv = (ImageView) convertView
				.findViewById(R.id.case_imageView);
		holder.picIv = (ImageView) convertView.findViewById(R.id.pic_imageView);
		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar1);
		holder.content = (TextView) convertView
				.findViewById(R.id.chat_content);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.chat_tv = (TextView) convertView.findViewById(R.id.chat_tv);
		holder.chat_pb = (ProgressBar) convertView.findViewById(R.id.chat_pb);
		
		return holder;
	}

	// 显示语音长度
	private String getVoiceString(boolean fromMe, String lengthString) {
		StringBuilder sb = new StringBuilder("  ");
		try {
			if (fromMe) {
				sb.append(lengthString + "s");
			}
			int length = Integer.parseInt(lengthString);
			if (length > 10) {
				length = 10;
			}
			for (int i = 0; i < length; i++) {
				sb.append("  ");
			}
			if (!fromMe) {
				sb.append(lengthString + "s");
			}
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/** 两个历史聊天页（免费提问、咨询）都用本适配器：开始 / 停止它们的距离传感器监听 */
	private void proximitySensor(boolean on) {
		// Any context that is not a HistoricalConsultInfoActivity is cast to
		// HistorcalDataChatActivity, so the adapter must be hosted by one of the two.
		if (mContext instanceof HistoricalConsultInfoActivity) {
			if (on) {
				((HistoricalConsultInfoActivity) mContext).registerSensorManager();
			} else {
				((HistoricalConsultInfoActivity) mContext).cancelSensorManager();
			}
		} else if (on) {
			((HistorcalDataChatActivity) mContext).registerSensorManager();
		} else {
			((HistorcalDataChatActivity) mContext).cancelSensorManager();
		}
	}

}
