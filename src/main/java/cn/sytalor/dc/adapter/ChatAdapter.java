/*
 * Turns each row of a chat-message cursor into a left or right speech-bubble view, depending on
 * the row's direction column. getView reads the row's columns, reuses a recycled view only if it
 * was built for the same direction, and passes everything to bindViewData. bindViewData then sets
 * the avatar, the sender name, the send status and a content layout chosen by the message type:
 * picture, voice, plain text, health-data card or system notice. It also decides whether to show a
 * time header by comparing the row with the one before it. Voice playback is shared across the
 * whole list through one MediaPlayer, one AnimationDrawable and the isPlayingVoice flag. ChatUtil
 * carries out resends, long-press menus and navigation to contact pages.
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
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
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
import cn.sytalor.dc.db.ChatRoomContactProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.entitys.Contact;
import cn.sytalor.dc.fetus.FetusListActivity;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.brower.BrowserPhotoActivity;
import cn.sytalor.dc.platform.bean.MucMember;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Ignores SimpleCursorAdapter's own column-to-view binding and builds every row itself in getView,
 * so the cursor must expose the columns read there: date, _id, message, direction, jid, type,
 * packet_id, delivery_status, room_name and room_jid.
 */
public class ChatAdapter extends SimpleCursorAdapter {
    /**
     * Kept as ChatActivity rather than Context because voice playback calls its
     * registerSensorManager and cancelSensorManager methods.
     */
    private ChatActivity mContext;
    private LayoutInflater mInflater;
    MyPopupWindow popupWindow;
    AudioManager am;
    /**
     * Read while binding each row: when true, incoming rows show a sender name and a per-member
     * avatar instead of the single peer avatar.
     */
    private boolean isGroupChat = false;
    private String toAvatarUrl = null;
    /**
     * The signed-in user's avatar, read once from preferences in the constructor; it defaults to
     * an empty string when the preference is not set.
     */
    private String fromAvatarUrl = null;
    ChatUtil chatUtil;
    /**
     * The animation of the voice icon that is currently playing, shared by all rows; it is
     * non-null only between a play tap and the stop tap or completion.
     */
    AnimationDrawable animationDrawable;
    /**
     * One minute in milliseconds; a time header appears above a message only if it comes more than
     * this long after the previous row.
     */
    private static final int MSG_DATE_INTERVAL = 1000 * 60;
    long preChatDate = 0;
    private FDImageLoader fdImageLoader;
    private static final int DELAY_NEWMSG = 200;
    /**
     * Cache of group-chat senders keyed by jid, created the first time an incoming group row is
     * bound; this class only adds entries and never removes them.
     */
    private Map<String, Contact> chatRoomContactMap = null;
    /**
     * A single player for the whole list, so at most one voice clip plays at a time; it is set
     * back to null after each stop, completion or failed prepare.
     */
    MediaPlayer mPlayer;
    boolean isPlayingVoice = false;
    public static final String TAG = "ChatAdapter";

    /**
     * May be null; resends then do nothing, and the group-member lookup on avatar click falls back
     * to the name shown on screen.
     */
    XMPPService xmppService;
    String mWithJabberID;
    String mWithAlias;
    /**
     * When both the service id and the service type are null, an avatar tap opens a contact page;
     * otherwise the tap is ignored.
     */
    String mWithServiceId;
    String mWithServiceType;

    public ChatAdapter(ChatActivity context, Cursor cursor, String[] from,
			String toAvatarUrl, XMPPService xmppService,
			String mWithJabberID, String mWithAlias,
			String mWithServiceId, String mWithServiceType) {
		// Layout 0 and a null target-view array are enough here because getView inflates and binds
		// the views itself and never asks the superclass for a layout.
		super(context, 0, cursor, from, null);
		this.toAvatarUrl = toAvatarUrl;
		this.fromAvatarUrl = SharedPreferenceUtil.getString(
				"USER_AVATAR_URL", "");
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.xmppService = xmppService;
		this.mWithJabberID = mWithJabberID;
		this.mWithAlias = mWithAlias;
		this.mWithServiceId = mWithServiceId;
		this.mWithServiceType = mWithServiceType;

		// Configures the loader instance returned by getInstance and hands it to ChatUtil: cache
		// folder on storage, pixel upper limit, a 3dp corner rounding converted to pixels, and
		// bitmap display on.
		this.fdImageLoader = FDImageLoader.getInstance(mContext);
		this.fdImageLoader.setImageSubDirInSDCard("SmartMedical/imageViews");
		this.fdImageLoader.setImageUpperLimitPix(1000);
		this.fdImageLoader.setBitmapShow(true);
		this.fdImageLoader.setRound(FDUnitUtil.dp2px(mContext, 3.0F));

		am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// ChatUtil gets this adapter, the image loader, the audio manager and the service, so
		// resends, popup menus and navigation all run through it.
		chatUtil = new ChatUtil(mContext, this, fdImageLoader, am,
				xmppService);

		// Calls getCount on the cursor passed in, so the constructor needs a non-null cursor.
		int dataSize = cursor.getCount();
		Log.i(TAG, "dataSize" + dataSize);
	}

	@Override
	public void onContentChanged() {
		// Reset to 0 before the superclass reacts to the changed data.
		preChatDate = 0;
		super.onContentChanged();
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        long dateMilliseconds = cursor.getLong(cursor
                .getColumnIndex("date"));
        int _id = cursor.getInt(cursor
                .getColumnIndex("_id"));
        String message = cursor.getString(cursor
                .getColumnIndex("message"));
        // A direction value of 1 marks a message sent by this user, drawn on the right; any other
        // value is drawn on the left as received.
        int come = cursor.getInt(cursor
                .getColumnIndex("direction"));
        boolean from_me;
        if (come == 1)
            from_me = true;
        else
            from_me = false;
        String jid = cursor.getString(cursor
                .getColumnIndex("jid"));
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));
        String packet_id = cursor.getString(cursor
                .getColumnIndex("packet_id"));
        int delivery_status = cursor.getInt(cursor
                .getColumnIndex("delivery_status"));
        String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
        String roomJid = cursor.getString(cursor.getColumnIndex("room_jid"));
        View view;
        ViewHolder holder;

        // The holder is stored under a tag key that depends on the direction value. A view built
        // for direction 0 has nothing under key +1, so a right-hand row never reuses a left-hand
        // view; it inflates a new chat_item_right instead.
        if (convertView != null && convertView.getTag(2130837920 + come) != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag(2130837920 + come);
            // Clears the picture, text, tags and some listeners left over from the row this view
            // last showed, before the new row is bound.
            holder.reset();
        } else {
            if (come == 1) {
                view = mInflater
                        .inflate(R.layout.chat_item_right, parent, false);
            } else {
                view = mInflater.inflate(R.layout.chat_item_left, null);
            }
            holder = buildHolder(view);
            view.setTag(2130837920 + come, holder);
        }

        // The packet_id column goes into bindViewData's _id parameter, which is used for resends.
        // The row _id, turned into a string, goes into its id parameter, which is used by the
        // long-press menus.
        bindViewData(position, holder, dateMilliseconds, from_me, type, jid, roomName, roomJid, message,
                delivery_status, packet_id, _id+"");
        return view;
    }

    /**
     * Fills a holder for one message. Avatar and status come first, then the type-specific
     * content, then the time header, and last the visibility for system notices (type -1). Its
     * listeners capture the row's final values, so each tap acts on the message that was bound,
     * not on whatever the cursor points to later.
     */
    private void bindViewData(final int position, final ViewHolder holder, final long dateMilliseconds, final boolean from_me, final int type,
                              final String jid, String roomName, String roomJid, final String message,
                              final int delivery_status, final String _id, final String id) {

        // The content view's click listener is not removed by reset, so one left by an earlier
        // voice row can still be attached. With the tag null, that listener's null check skips
        // playback; only voice rows set the tag again further down.
        holder.content.setTag(null);

        int bgRId;

        if (from_me) {
            holder.voiceIv.setImageResource(R.drawable.voice_playing_3); // 右
            bgRId = R.drawable.balloon_r_selector;
            holder.content.setTextColor(Color.BLACK);

            switch (delivery_status) {

                // Status 3 means the message is still being sent. For the first 60000 ms after its
                // timestamp a spinner shows; after that, chat_tv shows instead and can be tapped
                // to resend. For example, a message 30 s old shows the spinner and one 90 s old
                // shows chat_tv.
                case 3: // 发送中
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - dateMilliseconds < 60000) {
                        holder.chat_pb.setVisibility(View.VISIBLE);
                        holder.chat_tv.setVisibility(View.GONE);
                    } else {
                        holder.chat_pb.setVisibility(View.GONE);
                        holder.chat_tv.setVisibility(View.VISIBLE);
                    }
                    // Types 4 and 5 never show a spinner or resend control, even while their
                    // status is 3.
                    if (type == 4 || type == 5) {
                        holder.chat_pb.setVisibility(View.GONE);
                        holder.chat_tv.setVisibility(View.GONE);

                    }
                    break;
                default:
                    holder.chat_pb.setVisibility(View.GONE);
                    holder.chat_tv.setVisibility(View.GONE);
                    break;
            }
            PhotoUtils.showImageRound(holder.avatar, fromAvatarUrl);
            // A resend switches straight back to the spinner and passes the message's packet id
            // and service fields to ChatUtil. Without a service, only the view changes.
            holder.chat_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    holder.chat_pb.setVisibility(View.VISIBLE);
                    holder.chat_tv.setVisibility(View.GONE);
                    if (xmppService != null)
                    chatUtil.sendChatMessage(type, jid, message, roomName, roomJid, _id, mWithServiceId, mWithServiceType);
                }
            });
        } else {

            holder.voiceIv.setImageResource(R.drawable.voice_playing_l_3); // 左
            bgRId = R.drawable.balloon_text_l_selector;
            holder.content.setTextColor(Color.BLACK);
            String name = jid;
            // To find an incoming group sender's name, the code checks the cache first. On a miss
            // it queries ChatRoomContactProvider by jid, and only if that finds a row does it
            // query ContactProvider as well.
            if (isGroupChat) {
                if (chatRoomContactMap == null) {
                    chatRoomContactMap = new HashMap<String, Contact>();
                }
                if (chatRoomContactMap.containsKey(jid))// 先从缓存contactMap查找好友，没有缓存再从DB查
                {
                    name = chatRoomContactMap.get(jid).getAlias();
                } else {
                    Cursor tempCursor = mContext.getContentResolver().query(
                            ChatRoomContactProvider.CONTENT_URI, null, "jid=?", new String[] { jid },
                            null);
                    Contact contact = null;
                    if (tempCursor.moveToFirst()) {
                        contact = new Contact();
                        contact.setJid(jid);
                        name = tempCursor.getString(tempCursor.getColumnIndexOrThrow("alias"));
                        contact.setAlias(name);// 使用alias
                        contact.setAvatar(tempCursor.getString(tempCursor
                                .getColumnIndexOrThrow("avatar_url")));
                        chatRoomContactMap.put(jid, contact);// 缓存对象
                    }
                    tempCursor.close();
                    // And update alias for contact if exists

                    tempCursor = mContext.getContentResolver().query(ContactProvider.CONTENT_URI,
                            null, "jid=?", new String[] { jid }, null);
                    // Runs only when the chat-room lookup found the member. A ContactProvider
                    // alias replaces the room alias, but its avatar is used only when the room row
                    // had no avatar.
                    if (contact != null && tempCursor.moveToFirst()) {

                        name = tempCursor.getString(tempCursor.getColumnIndexOrThrow("alias"));
                        contact.setAlias(name);

                        String avatarUrl = tempCursor.getString(tempCursor
                                .getColumnIndexOrThrow("avatar_url"));
                        if (avatarUrl != null && contact.getAvatar() == null) {
                            contact.setAvatar(avatarUrl);
                        }
                    }
                    tempCursor.close();

                }
                // When no alias was found and the name is still the raw jid, the part after the
                // last "@" is dropped; for example "user01@host" is shown as "user01".
                if (jid.equals(name) && !TextUtils.isEmpty(jid) && jid.lastIndexOf("@") != -1)
                    name = jid.substring(0, jid.lastIndexOf("@"));

                holder.name.setText(name);
                holder.name.setVisibility(View.VISIBLE);
                // A member with no cached entry gets the default avatar that showImageRound gives
                // for a null URL.
                if (chatRoomContactMap.containsKey(jid)) {
                    String avatarUrl = chatRoomContactMap.get(jid).getAvatar();
                    PhotoUtils.showImageRound(holder.avatar, avatarUrl);
                } else {
                    PhotoUtils.showImageRound(holder.avatar, null);
                }
            } else {
                PhotoUtils.showImageRound(holder.avatar, toAvatarUrl);
            }
        }
        // Works out which contact page to open from who sent the message. Own messages use the
        // stored account and nickname. In a one-to-one chat an incoming message uses the peer's
        // jid and alias, and in a group the member's name from the group manager.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWithServiceId == null && mWithServiceType == null) {
                    String jids = jid;
                    String name = null;
                    if (!isGroupChat) {
                        if (from_me) {
                            // The user's own jid is built by adding a fixed domain suffix to the
                            // stored account; if no account is stored, only the suffix remains.
                            jids = SharedPreferenceUtil.getString(
                                    "USER_ACCOUNT", "")
                                    + "@cluster.openfire";
                            name = SharedPreferenceUtil
                                    .getString("NICKNAME", "");
                        } else {
                            jids = jid;
                            name = mWithAlias;
                        }
                    } else {
                        if (from_me) {
                            jids = SharedPreferenceUtil.getString(
                                    "USER_ACCOUNT", "")
                                    + "@cluster.openfire";
                            name = SharedPreferenceUtil
                                    .getString("NICKNAME", "");

                        } else {
                            // The member map is looked up first by the room's jid and then by the
                            // sender's jid; if any step yields nothing, the name currently shown
                            // in holder.name is used.
                            Map<String, MucMember> mucMemberMap = xmppService == null ? null : xmppService.getSmack()
                                    .getMUCManager().getMyRoomMemberMap()
                                    .get(mWithJabberID);
                            MucMember member = mucMemberMap == null ? null : mucMemberMap.get(jid);
                            name = member != null ? member.getName() : holder.name.getText().toString();
                            jids = jid;
                        }
                    }
                    chatUtil.goToActivity(jids, name);
                }
            }
        });
        holder.container.setBackgroundResource(bgRId);
        switch (type) {
            // An image message is a ";"-separated string whose first field is a local file path.
            // An incoming message with exactly three fields, such as "path;b;remoteUrl", gets the
            // third field as its click target; an own message always uses the local path.
            case 2:// 图片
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
                // Decodes a thumbnail at a third of the screen's width and height on the calling
                // thread; if decoding returns null, the picture view stays hidden by reset.
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                Bitmap bitmap = BitmapCompress.getSmallBitmap(localPic, dm.widthPixels / 3,
                        dm.heightPixels / 3);
                if (bitmap != null) {
                    holder.picIv.setImageBitmap(bitmap);
                    holder.picIv.setVisibility(View.VISIBLE);
                }
                holder.picIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tag starting with "http" is shown as is; any other tag is treated as a
                        // local path and opened only if the file exists. Incoming pictures without
                        // three fields have no tag, so tapping them does nothing.
                        if (v.getTag() != null) {
                            String path = (String) v.getTag();
                            if (path.startsWith("http")) {
                                BrowserPhotoActivity.browserSimplePhoto(mContext, path);
                            } else {
                                File fi = new File(path);
                                if (fi.exists()) {
                                    BrowserPhotoActivity.browserSimplePhoto(mContext,
                                            PhotoUtils.getUrlFromFile(fi));
                                } else {
                                    Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The last argument to popView is 0 for own pictures and 1 for incoming
                        // ones, so ChatUtil can offer a different menu.
                        if (from_me) {
                            chatUtil.popView(holder, message, id, type, v, 0);
                        } else {
                            chatUtil.popView(holder, message, id, type, v, 1);
                        }

                        return true;
                    }
                };
                holder.picIv.setOnLongClickListener(longClickListener);
                break;

            // A voice message is ";"-separated, with the audio file path first. The duration is
            // the third field when there are at least three fields; own messages with exactly two
            // fields use the second. Any other case keeps the default "voice message" label.
            case 1: // 语音
                holder.content.setText("语音消息"); // 默认消息

                String[] temp = message.split(";");
                if (temp.length >= 3) {
                    holder.content.setText(getVoiceString(from_me, temp[2]));
                } else {
                    if (from_me) {
                        if (temp.length >= 2) {
                            holder.content.setText(getVoiceString(from_me, temp[1]));
                        }
                    }
                }
                // The file path stored here is what the click handler plays; if the path is empty
                // or missing, the handler shows the "file does not exist" toast.
                holder.content.setTag(temp[0]);
                holder.voiceIv.setVisibility(View.VISIBLE);
                holder.videoIv.setVisibility(View.GONE);
                holder.caseIv.setVisibility(View.GONE);

                holder.content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Any tap while a clip is playing stops it, whichever row the tap came
                        // from. A tap starts a clip only when nothing is playing and mPlayer is
                        // null, so a second tap on another row stops the current clip instead of
                        // switching to it.
                        String m = (String) v.getTag();
                        if (v.getTag() != null) {
                            // 如果为真,停止播放音频
                            if (isPlayingVoice && animationDrawable != null) {
                                if (!from_me) {
                                    holder.voiceIv.setImageResource(R.drawable.voice_playing_l_3);
                                } else {
                                    holder.voiceIv.setImageResource(R.drawable.voice_playing_3);
                                }
                                // The animation is stopped first; the isRunning check after it
                                // then lets the player stop and release, provided it is still
                                // playing.
                                animationDrawable.stop();
                                // 判断MediaPlayer对象是否回收资源
                                if (!animationDrawable.isRunning()) {
                                    if (mPlayer != null && mPlayer.isPlaying()) {
                                        mPlayer.stop();
                                        mPlayer.release();
                                        mPlayer = null;
                                    }
                                }
                                mContext.cancelSensorManager();
                                animationDrawable = null;
                                isPlayingVoice = false;
                            } else {
                                try {
                                    File fi = new File(m);
                                    if (fi.exists()) {
                                        // 创建一个新的多媒体播放器对象
                                        if (mPlayer == null) {
                                            mPlayer = new MediaPlayer();
                                            if (!from_me) {
                                                holder.voiceIv
                                                        .setImageResource(R.drawable.voice_playing_l);
                                            } else {
                                                holder.voiceIv
                                                        .setImageResource(R.drawable.voice_playing_r);
                                            }
                                            // The drawable set just before this is cast to
                                            // AnimationDrawable, so voice_playing_l and
                                            // voice_playing_r must be animation resources or the
                                            // cast fails.
                                            animationDrawable = (AnimationDrawable) holder.voiceIv
                                                    .getDrawable();
                                            animationDrawable.stop();
                                            mPlayer.setDataSource(m);
                                            mPlayer.prepare();
                                            // 监听什么时候播放结束
                                            mPlayer
                                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            if (!from_me) {
                                                                holder.voiceIv
                                                                        .setImageResource(R.drawable.voice_playing_l_3);
                                                            } else {
                                                                holder.voiceIv
                                                                        .setImageResource(R.drawable.voice_playing_3);
                                                            }
                                                            animationDrawable.stop();
                                                            mPlayer.release();
                                                            mContext.cancelSensorManager();
                                                            mPlayer = null;
                                                            isPlayingVoice = false;
                                                        }
                                                    });
                                            animationDrawable.start();
                                            // 播放之前,注册传感器动态监听
                                            mContext.registerSensorManager();
                                            mPlayer.start();
                                            isPlayingVoice = true;
                                        }
                                    } else {
                                        Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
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
                View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Voice rows always pass 0 to popView, whatever their direction.
                        chatUtil.popView(holder, message, id, type, v, 0);
                        return true;
                    }
                };
                holder.content.setOnLongClickListener(longClickListener2);
                break;
            // Types 4 and 5 show the raw message text with no spannable conversion and no
            // long-press menu.
            case 4:
            case 5:
                holder.content.setText(message); // 默认消息
                holder.content.setTextColor(Color.BLACK);
                break;
            // A health-data message is comma-separated: a name, a ";"-separated list of data ids,
            // a type code and an optional fourth field. A message with fewer than three fields
            // shows no content, because reset left the text empty.
            case 6: // 健康数据
                String[] ss = message.split(",");
                if (ss.length > 2) {
                    holder.content.setAutoLinkMask(Linkify.MAP_ADDRESSES);
                    holder.caseIv.setVisibility(View.VISIBLE);
                    holder.videoIv.setVisibility(View.GONE);
                    String messageName = ss[0];
                    final String[] messageIds = ss[1].split(";");
                    final String messageType = ss[2];
                    View.OnLongClickListener longClickListener3 = new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // With four fields the message goes to popView unchanged; with three,
                            // ",1" is added, so "N,7;8,5" becomes "N,7;8,5,1".
                            if (ss.length == 4) {
                                chatUtil.popView(holder, message, id, type, v, 0);
                            } else {
                                chatUtil.popView(holder, message + ",1", id, type, v, 0);
                            }
                            return true;
                        }
                    };
                    holder.content.setOnLongClickListener(longClickListener3);
                    // Type codes 1 to 3 are shown as a health record and 5 as alarm history. Any
                    // other code is shown as a self-check and is resolved to a specific screen on
                    // click.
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
                    holder.content.setTag(null);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            if (messageType.equals("1") || messageType.equals("2")
                                    || messageType.equals("3")) {
                                intent = new Intent(mContext, HealthRecordsActivity.class);
                            } else if (messageType.equals("5")) {
                                intent = new Intent(mContext, AlarmHistoryActivity.class);
                            } else {
                                // A self-check code is read as "prefix-number". For example, "6-2"
                                // gives typeNum 2 and opens BloodGlucoseActivity. A code without
                                // "-", with a non-numeric part, or with a number outside 1 to 9
                                // leaves intent null, so the click does nothing.
                                String[] s = messageType.split("-");
                                int typeNum = 0;
                                if (s.length > 1) {
                                    try {
                                        typeNum = Integer.parseInt(s[1]);
                                    } catch (NumberFormatException e) {
                                        typeNum = 0;
                                    }
                                }
                                switch (typeNum) {
                                    case 1:
                                        intent = new Intent(mContext, BloodPressureActivity.class);
                                        break;
                                    case 2:
                                        intent = new Intent(mContext, BloodGlucoseActivity.class);
                                        break;
                                    case 3:
                                        intent = new Intent(mContext,
                                                BloodCoagulationActivity.class);
                                        break;
                                    case 4:
                                        intent = new Intent(mContext, CholesterolActivity.class);
                                        break;
                                    case 5:
                                        intent = new Intent(mContext, UricAcidActivity.class);
                                        break;
                                    case 6:
                                        intent = new Intent(mContext, TemperatureActivity.class);
                                        break;
                                    case 7:
                                        intent = new Intent(mContext, UrineAnalysisActivity.class);
                                        break;
                                    case 8:
                                        intent = new Intent(mContext,
                                                ECGMonitoringActivity.class);
                                        break;
                                    case 9:
                                        intent = new Intent(mContext, FetusListActivity.class);
                                        break;
                                    default:
                                        break;
                                }

                            }
                            // The target screen receives the message's name as userName and the
                            // split id list as dataIds.
                            if (intent != null) {
                                intent.putExtra("userName", messageName);
                                ArrayList<String> dataIds = new ArrayList<>();
                                for (String id : messageIds) {
                                    dataIds.add(id);
                                }
                                intent.putStringArrayListExtra("dataIds", dataIds);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
                break;
            default:
                // Every type not handled above, including plain text and type -1 notices, is bound
                // as text with a long-press menu.
                setTextV(holder, message, id, type);
                break;
        }

        // 获取上一条数据
        final Cursor cursor = getCursor();
        boolean needShowDate = false;
        if (position == 0) {
            needShowDate = true;
        } else {
            cursor.moveToPosition(position - 1);
            long preDate = cursor.getLong(cursor.getColumnIndex("date"));
            // The header is shown when this message is more than 60000 ms later than the previous
            // row: a gap of 60001 ms shows it, and a gap of exactly 60000 ms hides it. The first
            // row always gets a header.
            if (preDate + MSG_DATE_INTERVAL < dateMilliseconds) {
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

        // Type -1 is a notice with no bubble or avatar; its text replaces the time header,
        // overriding the decision just made above.
        if (type == -1) {
            holder.container.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
            holder.time.setText(message);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops and releases the player only if it is currently playing. The icon animation, the
     * sensor registration and isPlayingVoice are left as they are.
     */
    public void control() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Binds text and emoticon content through XMPPHelper's spannable conversion and clears the
     * content tag. It attaches one long-press menu to both the text and its bubble.
     */
    private void setTextV(final ViewHolder holder, final String message, final String id,
                          final int type) {
        holder.videoIv.setVisibility(View.GONE);
        holder.caseIv.setVisibility(View.GONE);
        holder.content.setText(XMPPHelper.convertNormalStringToSpannableString(mContext,message,false));
        holder.content.setTag(null);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                chatUtil.popView(holder, message, id, type, v, 0);
                return true;
            }
        };
        holder.content.setOnLongClickListener(longClickListener);// 为内容配置长按菜单
        holder.container.setOnLongClickListener(longClickListener);// 为内容配置长按菜单
        // The text view sits inside the bubble, so a press on the text is mirrored onto the
        // container to show the bubble's pressed state.
        View.OnTouchListener touchListener2 = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.container.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holder.container.setPressed(false);
                }

                // Returning false leaves the event unconsumed, so the long-click listener on the
                // content view still fires.
                return false;

            }
        };
        holder.content.setOnTouchListener(touchListener2);
    }

    // 将获取控件这部分单独分离成一个方法，将它放在内部静态类中保存
    private ViewHolder buildHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.container = (RelativeLayout) view.findViewById(R.id.chat_container);
        holder.voiceIv = (ImageView) view.findViewById(R.id.voice_imageView);
        holder.videoIv = (ImageView) view.findViewById(R.id.left_imageView);
        holder.caseIv = (ImageView) view.findViewById(R.id.case_imageView);
        holder.picIv = (ImageView) view.findViewById(R.id.pic_imageView);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        holder.content = (TextView) view.findViewById(R.id.chat_content);
        holder.time = (TextView) view.findViewById(R.id.datetime);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.chat_tv = (TextView) view.findViewById(R.id.chat_tv);
        holder.chat_pb = (ProgressBar) view.findViewById(R.id.chat_pb);
        return holder;
    }

    /**
     * isGroupChat is read while rows are bound, so a change through SetIsGroupChat affects only
     * the rows bound after it.
     */
    public boolean IsGroupChat() {
        return isGroupChat;
    }

    public void SetIsGroupChat(boolean isGroupChat) {
        this.isGroupChat = isGroupChat;
    }

    /**
     * Builds a bubble label padded with two spaces per second, capped at ten seconds; the duration
     * sits before the padding on own messages and after it on incoming ones. Own "4" gives two
     * spaces, "4s", then eight spaces; incoming "15" gives two spaces, twenty spaces, then "15s".
     * A non-numeric value stops at the parse: own rows keep the label already added, and incoming
     * rows get only the two leading spaces.
     */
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

    // 这种方式的view对象缓存，避免了每次都要findViewById()，优化列表滚动效果
    public static class ViewHolder {
        RelativeLayout container;
        ImageView picIv;
        ImageView voiceIv;
        ImageView videoIv;
        ImageView caseIv;
        TextView content;
        TextView time;
        ProgressBar progressBar;
        ImageView avatar;
        TextView name;
        TextView chat_tv;
        ProgressBar chat_pb;

        /**
         * Clears the state that only some message types set: the picture and its click target, the
         * text, the content tag and long press, the voice icon, and the bubble's click listener.
         */
        public void reset() {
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
            if (container != null) {
                container.setOnClickListener(null);
            }
        }
    }
}
