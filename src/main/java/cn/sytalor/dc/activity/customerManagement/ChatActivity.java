/*
 * Shows one conversation (a private chat, a group room, or a session tied to a service id and
 * type) from the chat content provider, and sends text, emoji, picture, voice and case messages
 * through the bound XMPPService. onCreate reads the intent and builds the views, and gaining
 * window focus binds the service. onServiceConnected then logs in if needed, completes the JID,
 * sends any one-shot shared content, loads history and attaches a ChatAdapter over an async query.
 * Every send first calls checkCanSent; when that is false the message is still passed to the
 * service in mode 1 and queued, and a 60-second timer resends the queue in mode 2 once the service
 * is authenticated. A content observer scrolls to the newest row and marks incoming rows read on
 * each provider change.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.health.AlarmHistoryActivity;
import cn.sytalor.dc.activity.health.HealthRecordsActivity;
import cn.sytalor.dc.activity.health.SelfExaminationActivity;
import cn.sytalor.dc.adapter.ChatAdapter;
import cn.sytalor.dc.adapter.FaceAdapter;
import cn.sytalor.dc.adapter.FacePageAdeapter;
import cn.sytalor.dc.app.DoctorClientApplication;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.db.ChatProvider;
import cn.sytalor.dc.db.ContactProvider;
import cn.sytalor.dc.db.entitys.TemporaryDB;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.chooser.ChooseImageActivity;
import cn.sytalor.dc.photo.chooser.bean.Image;
import cn.sytalor.dc.platform.ExecuteHealthServiceLog;
import cn.sytalor.dc.platform.FinishHealthServiceLog;
import cn.sytalor.dc.platform.bean.ChatRoom;
import cn.sytalor.dc.platform.bean.MucMember;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.service.XMPPService;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.TwoTextAndImageTitleBar;
import cn.sytalor.dc.util.BitmapCompress;
import cn.sytalor.dc.util.ChatRoomAvatarHelper;
import cn.sytalor.dc.util.FileCache;
import cn.sytalor.dc.util.MyLog;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.ChatListView;
import cn.sytalor.dc.widget.CirclePageIndicator;
import cn.sytalor.dc.widget.NavBarButton;

import com.google.inject.Inject;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The activity is its own touch, list-item, proximity-sensor and pull-to-refresh listener, and it
 * also handles clicks through the base class's onClick. Its state is shared across callbacks:
 * xmppService is null until onServiceConnected runs, so send paths test it through checkCanSent
 * before using it directly.
 */
public class ChatActivity extends XmppBaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, SensorEventListener, ChatListView.OnRefreshListener {
  public static final String TAG = ChatActivity.class.getSimpleName();
  private Handler mainHandler = new Handler();
  /**
   * Columns read for every chat cursor and passed to ChatAdapter. The same array also builds the
   * row count in requery, so any added column must exist in ChatProvider.
   */
  private static final String[] PROJECTION_FROM = new String[] { "_id", "jid", "date", "type", "direction",
      "message", "room_jid", "packet_id", "room_name", "delivery_status" };
  /**
   * Created once, by whichever of the three setXxxAdapter callbacks finishes first. Later query
   * results are closed instead of swapped in, so this cursor stays the live one until onDestroy
   * closes it.
   */
  ChatAdapter adapter = null;
  /**
   * Registered in onResume and unregistered in onPause, so list scrolling and mark-as-read only
   * react to provider changes while the screen is in the foreground.
   */
  ChatObserver chatObserver = new ChatObserver();
  @InjectView(R.id.chat_pic_btn)
  private Button sendPicBtn;
  @InjectView(R.id.chat_text_input)
  private EditText chatTextEt;
  @InjectView(R.id.chat_send_text_btn)
  private Button sendTextBtn;
  @InjectView(R.id.chat_message_listView)
  private ChatListView chatMessageListView;
  @InjectView(R.id.chat_other_btn)
  private ImageButton showOtherBtn;
  @InjectView(R.id.chat_send_voice_btn)
  private Button sendVoiceBtn;
  @InjectView(R.id.chat_video_btn)
  private Button sendVideoBtn;
  @InjectView(R.id.chat_case_btn)
  private Button sendCaseBtn;
  @InjectView(R.id.chat_realtime_video_btn)
  private Button realtimeVideoBtn;
  @InjectView(R.id.chat_realtime_voice)
  private Button realtimeVoiceBtn;
  @InjectView(R.id.chat_more_type_container)
  private LinearLayout moreChatTypeContainer;
  @InjectView(R.id.chat_mode_btn)
  private ImageButton switchModeBtn;
  @InjectView(R.id.chat_face_btn)
  private ImageButton faceBtn;
  @InjectView(R.id.text_input_area)
  private FrameLayout textImputArea;
  @InjectView(R.id.face_container)
  private LinearLayout faceContainer;
  @InjectView(R.id.face_pager)
  private ViewPager mFaceViewPager;
  @InjectView(R.id.face_type_select_container)
  private View faceTyleSelectContainer;
  @InjectView(R.id.face_btn_default)
  private ImageButton faceDefaultBtn;
  @InjectView(R.id.face_btn_xe)
  private ImageButton faceXeBtn;
  @InjectView(R.id.face_btn_pw)
  private ImageButton facePwBtn;
  @InjectView(R.id.face_btn_lmg)
  private ImageButton faceLmgBtn;
  @InjectView(R.id.check_up_self_btn_id)
  private NavBarButton checkUpSelfBtn;
  @InjectView(R.id.health_record_btn_id)
  private NavBarButton healthRecordBtn;
  @InjectView(R.id.alarm_history_btn_id)
  private NavBarButton alarmHistoryBtn;
  @InjectView(R.id.chat_bar)
  private RelativeLayout chat_bar  ;
  private FacePageAdeapter defaultFacePageadapter;
  private FacePageAdeapter lmgFacePageadapter;
  private FacePageAdeapter pwFacePageadapter;
  private FacePageAdeapter xeFacePageadapter;
  private WindowManager.LayoutParams windowNanagerParams;
  @Inject
  InputMethodManager inputMethodManager;
  /**
   * Index of the visible page in the face ViewPager. It is reset to 0 whenever the face set
   * changes and is updated by the page indicator listener.
   */
  private int mCurrentPage = 0;
  /**
   * True while the emoji panel is open. It is read by the Back-key handler, the "more" button and
   * setShowFace to decide whether the keyboard or the panel is in use.
   */
  private boolean mIsFaceShow = false;
  /**
   * Shared click handler for the four face-set buttons. It clears every selection first, so
   * exactly one button ends up selected, then swaps the pager adapter and returns to page 0. An id
   * outside the four cases falls back to the default set with no button selected.
   */
  private View.OnClickListener onFaceTypeBtnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      faceDefaultBtn.setSelected(false);
      faceLmgBtn.setSelected(false);
      facePwBtn.setSelected(false);
      faceXeBtn.setSelected(false);
      FacePageAdeapter adapter = defaultFacePageadapter;
      switch (v.getId()) {
        case R.id.face_btn_default:
          MyLog.debug(TAG, "选择默认表情");
          adapter = defaultFacePageadapter;
          faceDefaultBtn.setSelected(true);
          break;
        case R.id.face_btn_xe:
          MyLog.debug(TAG, "选择小e表情");
          adapter = xeFacePageadapter;
          faceXeBtn.setSelected(true);
          break;
        case R.id.face_btn_pw:
          MyLog.debug(TAG, "选择胖娃表情");
          adapter = pwFacePageadapter;
          facePwBtn.setSelected(true);
          break;
        case R.id.face_btn_lmg:
          MyLog.debug(TAG, "选择绿帽哥表情");
          adapter = lmgFacePageadapter;
          faceLmgBtn.setSelected(true);
          break;
        default:
          break;
      }
      // The new set may have fewer pages than the old one, so the page index is reset before the
      // adapter is attached to avoid pointing past its end.
      mCurrentPage = 0;
      mFaceViewPager.setAdapter(adapter);
      mFaceViewPager.setCurrentItem(mCurrentPage);
    }
  };
  /**
   * Peer JID taken from the intent data. onServiceConnected appends "@" plus the service name when
   * it is a bare account, and in group chats it is the room JID.
   */
  private String mWithJabberID = null;
  private String mWithAlias = null;
  private String mWithAvatarUrl = null;
  private String mWithRoomName = null;
  private String mWithRoomJid = null;
  /**
   * mWithServiceId and mWithServiceType arrive as the text "null" when there is no service.
   * initData turns that pair into real nulls, and the send, query and mark-as-read paths branch on
   * null.
   */
  private String mWithServiceId = null;
  private String mWithServiceType = null;
  /**
   * Service state text from the intent: "0" not started, "1" in progress, "2" closed, judging by
   * how initData and onClick use it.
   */
  private String mWithServiceStatus  = null;
  private boolean fromDoctor = false;
  private boolean fromGroupChat = false;
  private String userAccount = null;
  protected Button showUserInfoBtn;
  
  public final static String INTENT_EXTRA_ALIAS = "alias";
  public final static String INTENT_EXTRA_AVATAR = "avatar";
  public final static String INTENT_EXTRA_CHAT_ROOM_NAME = "chatRoomName";
  public final static String INTENT_EXTRA_DOCTOR = "fromDoctor";
  public final static String INTENT_EXTRA_GROUP_CHAT = "fromGroupChat";
  public final static String INTENT_EXTRA_SERVICE_ID = "service_id";
  public final static String INTENT_EXTRA_SERVICE_TYPE = "service_type";
  public final static String INTENT_EXTRA_SERVICE_STATUS = "service_status";
  public final static String INTENT_EXTRA_USERACCOUNT = "userAccount";
  /**
   * Service type whose sessions hide the basic-info bar and, on finish, broadcast
   * "update_freeQuiz".
   */
  public final static String FREE_QUIZ ="mftw";
  /**
   * Recordings must last longer than this many seconds to be sent. With the default 0 any
   * recording counts, because the length is clamped up to 1.
   */
  public int minVoiceLength = 0;
  /**
   * Voice button state: 1 means idle, and ACTION_DOWN moves it to 2 and starts recording. Only an
   * ACTION_UP while the state is 2 stops recording and returns it to 1, so a stray UP does
   * nothing.
   */
  private int flag = 1;

  /**
   * Retry timer built in initView: 60 s long with 1 s ticks. Each tick tries to flush
   * arrayListMessage, and on finish anything still queued is dropped.
   */
  private CountDownTimer timer;
  /**
   * Counts how often shared intent content was sent. onServiceConnected runs on every rebind after
   * focus returns, and this stops the same shared data from being sent twice.
   */
  private int special = 0;
  /**
   * 0 while the retry timer is idle. checkCanSent bumps it before calling timer.start(), so
   * repeated failed sends within one run do not restart the countdown.
   */
  private int timerStatus = 0 ;
  
  /**
   * Messages handed to the service while it was offline, in send order, each holding the id
   * returned for it so the retry can reuse it.
   */
  ArrayList<TemporaryDB> arrayListMessage;
  ArrayList<String> arrayList;
  
  /**
   * Fills the given entry with everything needed to resend it later and appends it to
   * arrayListMessage. The onTick switch depends on type being one of "Text", "Case", "Picture",
   * "Voice" or "Video"; dataLength is parsed as a long only for voice and video.
   */
  public void setTemporaryDB(TemporaryDB temporaryDB,String type, String userID,String data,String dataLength,String roomName,String roomJid,String strid,String service_id,String service_type){
    temporaryDB.setSendType(type);
    temporaryDB.setUserId(userID);
    temporaryDB.setData(data);
    temporaryDB.setDataLtngth(dataLength);
    temporaryDB.setRoomName(roomName);
    temporaryDB.setRoomJid(roomJid);
    temporaryDB.setDbId(strid);
    temporaryDB.setServiceId(service_id);
    temporaryDB.setServiceType(service_type);
    arrayListMessage .add(temporaryDB);
  }

  /**
   * Asks the service for this session's history, stamped with the current time in ms as text.
   * Plain chats with a null service id or type request nothing. Called on connect, on
   * pull-to-refresh and after a service is claimed.
   */
  public void GetChatLogs() {
    if(mWithServiceId!=null&&mWithServiceType!=null){
      ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
      Long tsLong = System.currentTimeMillis();
      String ts = tsLong.toString();
      xmppService.GetChatLogs(list, ts, "1", mWithServiceId, mWithServiceType,mWithRoomName);
    }
  }

  /**
   * Called on focus loss and on destroy, and it may run when nothing is bound. The framework then
   * throws IllegalArgumentException, which is logged and ignored.
   */
  @Override
  protected void unbindXMPPService() {
    try {
      unbindService(mServiceConnection);
    } catch (IllegalArgumentException e) {
      MyLog.error(TAG, "Service wasn't bound!");
    }
  }

  /**
   * The peer JID is set as the intent data, so the service can tell which chat this binding is
   * for. BIND_AUTO_CREATE starts the service if it is not already running.
   */
  @Override
  protected void bindXMPPService() {
    Intent mServiceIntent = new Intent(this, XMPPService.class);
    Uri chatURI = Uri.parse(mWithJabberID);
    mServiceIntent.setData(chatURI);
    bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
  }

  /**
   * Runs each time a binding completes, which happens after every focus gain. Every step below
   * must therefore tolerate being repeated, and the special counter and the adapter null checks
   * are what keep it idempotent.
   */
  protected ServiceConnection mServiceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      xmppService = ((XMPPService.XMPPBinder) service).getService();
      xmppService.registerConnectionStatusCallback(ChatActivity.this);
        // When the saved session is not authenticated, the stored account and password are used to
        // log in again. Otherwise the network error banner is hidden.
        if (!xmppService.isAuthenticated()) {
          String usr = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
          String password = SharedPreferenceUtil.getString("PASSWORD", "");
          xmppService.Login(usr, password);
        }else{
          mNetErrorView.setVisibility(View.GONE);
          MyLog.info(TAG, " [XMPPService] 已登录");
        }
      // A bare id such as "alice" becomes "alice@" plus the service name. That is only possible
      // once logged in, so without authentication the screen closes with a network error toast.
      if (mWithJabberID.indexOf("@") == -1) {
        if (xmppService.isAuthenticated()) {
          mWithJabberID = mWithJabberID + "@" + xmppService.getServiceName();
        } else {
          ToolUtil.showShortToast(ChatActivity.this, R.string.net_error_tip);
          finish();
        }
      }
      // For the fixed support JID, an empty local history (requery returns 0) lets the service
      // seed the conversation before the adapter query runs.
      if("support@im.example".equals(mWithJabberID)){
         int count = requery();
         if(count==0){
           xmppService.setTetxToDb(mWithJabberID);
         }
      }
      // Content forwarded from another chat arrives as extras. "special" carries case data, while
      // "specials" carries data plus a share_type: "0" text, "6" case, "2" picture path, "1" voice
      // path and length, and "7" has no action.
      String type = getIntent().getStringExtra("type");
        if(!TextUtils.isEmpty(type)&&type.equals("special")){
          if(special == 0){
            String dataString = getIntent().getStringExtra("data");
            // When online the message is sent in mode 0. Otherwise it is sent in mode 1 and the
            // returned id is queued, which is the pattern used by every send in this class.
            if (checkCanSent()) {
              xmppService.sendCaseMessage(mWithJabberID, dataString, mWithRoomName, mWithRoomJid, 0, "",mWithServiceId,mWithServiceType);
            } else {
              String  strid =  xmppService.sendCaseMessage(mWithJabberID,dataString, mWithRoomName, mWithRoomJid, 1, "",mWithServiceId,mWithServiceType);
              TemporaryDB temporaryDB = new TemporaryDB();
              setTemporaryDB(temporaryDB, "Case", mWithJabberID, dataString,"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
            }
            special++;
          }
        }else if(!TextUtils.isEmpty(type)&&type.equals("specials")){
          if(special == 0){
            String dataString = getIntent().getStringExtra("data");
            String share_type= getIntent().getStringExtra("share_type");
            if (checkCanSent()) {
              if(share_type.equals("0")){
                xmppService.sendTextMessage(mWithJabberID,dataString, mWithRoomName, mWithRoomJid, 0, "",mWithServiceId,mWithServiceType);
              }else if(share_type.equals("6")){
                xmppService.sendCaseMessage(mWithJabberID, dataString, mWithRoomName, mWithRoomJid, 0, "",mWithServiceId,mWithServiceType);
              }else if(share_type.equals("2")){
                // Picture data is split on ';' and only the first part, the local file path, is
                // used.
                String[] strs =  dataString.split(";");
                File file = new File(strs[0]); 
                xmppService.sendPictureMessage( mWithJabberID, file, mWithRoomName, mWithRoomJid,0, "",mWithServiceId,mWithServiceType);
              }else if(share_type.equals("1")){
                // For voice the data is "path;length" (sent) or "path;url;length" (received), e.g.
                // "/sdcard/v.amr;5" sends that file with length 5: the length is the last part.
                String[] strs =  dataString.split(";");
                File file = new File(strs[0]); 
                Long voiceLength = Long.parseLong(strs[strs.length - 1]);
                xmppService.sendVoiceMessage(mWithJabberID, file, voiceLength,mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
              }else if(share_type.equals("7")){
              }
              
            } else {
              // Offline branch: each share type is sent in mode 1 and queued with its type tag.
              // Pictures and voice store the absolute file path so the timer can rebuild the File.
              TemporaryDB temporaryDB = new TemporaryDB();
              if(share_type.equals("0")){
                String  strid =  xmppService.sendTextMessage(mWithJabberID,dataString, mWithRoomName, mWithRoomJid, 1, "",mWithServiceId,mWithServiceType);
                setTemporaryDB(temporaryDB, "Text", mWithJabberID, dataString, "", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
              }else if(share_type.equals("6")){
                String  strid =  xmppService.sendCaseMessage(mWithJabberID, dataString,  mWithRoomName, mWithRoomJid, 1, "",mWithServiceId,mWithServiceType);
                setTemporaryDB(temporaryDB, "Case", mWithJabberID, dataString,"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
              }else if(share_type.equals("2")){
                String[] strs =  dataString.split(";");
                File file = new File(strs[0]); 
                String  strid =  xmppService.sendPictureMessage(mWithJabberID, file,  mWithRoomName, mWithRoomJid, 1, "",mWithServiceId,mWithServiceType);
                setTemporaryDB(temporaryDB, "Picture", mWithJabberID, file.getAbsolutePath(),"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
              }else if(share_type.equals("1")){
                String[] strs =  dataString.split(";");
                File file = new File(strs[0]); 
                Long voiceLength = Long.parseLong(strs[strs.length - 1]);
                String  strid = xmppService.sendVoiceMessage(mWithJabberID, file, voiceLength, mWithRoomName, mWithRoomJid, 1, "",mWithServiceId,mWithServiceType);
                setTemporaryDB(temporaryDB, "Voice", mWithJabberID, file.getAbsolutePath(),voiceLength.toString(), mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
              }else if(share_type.equals("7")){
              }
            }
            special++;
          }
        }
      
      // History is requested and the service record fetched on every connect, before the list
      // adapter is chosen.
      GetChatLogs();
      xmppService.getServiec(mWithServiceId, mWithServiceType);
      // Group chats query by room_jid. Plain chats exclude room and service rows, and service
      // chats filter on the exact id and type, so the same peer's messages are split across
      // separate screens.
      if (fromGroupChat) {
        xmppService.GetMucMembers(mWithRoomName);
        setGroupChatAdapter();
      } else {
        if(mWithServiceId==null||mWithServiceType==null){
          setChatAdapter();
        }else{
          setChatServiceAdapter();
        }
      }
      // Pending notifications for both the peer and the room are cleared once the chat is open.
      if (!TextUtils.isEmpty(mWithJabberID)) {
        // 清除在通知栏显示的消息通知
        xmppService.clearNotifications(mWithJabberID);
      }
      if (!TextUtils.isEmpty(mWithRoomJid)) {
        // 清除在通知栏显示的消息通知
        xmppService.clearNotifications(mWithRoomJid);
      }
    }

    // Only called when the service process dies. xmppService is set to null, so checkCanSent
    // returns false and sends are queued until the next bind.
    public void onServiceDisconnected(ComponentName className) {
      xmppService.unRegisterConnectionStatusCallback();
      xmppService = null;
    }
  };

  /**
   * Order matters here. The layout must exist before views are read, arrayListMessage must exist
   * before any send can queue, and initData must run before initView because initView uses the
   * alias and the JID.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();
    // The injected InputMethodManager is overwritten with one obtained from the EditText's
    // context.
    inputMethodManager = (InputMethodManager) chatTextEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // The proximity sensor is looked up here but listened to only between registerSensorManager
    // and cancelSensorManager.
    _sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    localPowerManager = (PowerManager) getSystemService("power");
    localWakeLock = localPowerManager.newWakeLock(32, "MyPower");
    arrayListMessage = new ArrayList<TemporaryDB>();
    initData();
    initView();
    initFaceTypeBtn();
    initFacePage();
    markAsRead();
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, chatObserver);
  }
  
  /**
   * Lets onSensorChanged switch the audio mode while it is registered. It must be paired with
   * cancelSensorManager, which onDestroy also calls.
   */
  public void registerSensorManager() {
    _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
  }

  public void cancelSensorManager() {
    if (_sensorManager != null) {
      _sensorManager.unregisterListener(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering here stops the observer from posting list updates while the activity is
    // paused.
    getContentResolver().unregisterContentObserver(chatObserver);
    if (adapter != null) {
      // adapter.control() is also called before recording and on destroy, so voice playback
      // handled by the adapter does not continue in the background.
      adapter.control();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The adapter's cursor is closed by hand because it came from AsyncQueryHandler rather than a
    // managed query.
    if (adapter != null && adapter.getCursor() != null) {
      adapter.getCursor().close();
    }
    // If focus was already lost, onWindowFocusChanged has unbound the service, so unbinding again
    // is skipped.
    if (hasWindowFocus()) {
      unbindXMPPService();
    }
    if (adapter != null) {
      adapter.control();
    }
    cancelSensorManager();
  }

  /**
   * The service is tied to window focus rather than to onStart/onStop. Dialogs and child
   * activities that take focus therefore unbind it, and returning rebinds it and reruns
   * onServiceConnected.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      bindXMPPService();
    } else {
      unbindXMPPService();
    }
  }

  /**
   * Private chat: rows with this JID and no room or service. On completion the contact row
   * (synchronous query) supplies the avatar URL, then the adapter is created and scrolled to the
   * last row.
   */
  private void setChatAdapter() {
    final String selection = "jid=? AND room_jid IS NULL AND service_id IS NULL";
    new AsyncQueryHandler(getContentResolver()) {
      protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        String selection = "jid=?";
        Cursor cursor2 =
            ChatActivity.this.getContentResolver().query(ContactProvider.CONTENT_URI, null,
                selection, new String[] { mWithJabberID }, null);
        // The avatar from the intent is kept unless the contact table has a row for this JID.
        if (cursor2.moveToNext()) {
          mWithAvatarUrl = cursor2.getString(cursor2.getColumnIndex("avatar_url"));
        }
        cursor2.close();
        if (adapter == null) {
          adapter = new ChatAdapter(ChatActivity.this, cursor, PROJECTION_FROM, mWithAvatarUrl, xmppService, mWithJabberID,mWithAlias,mWithServiceId,mWithServiceType);
          chatMessageListView.setAdapter(adapter);
          chatMessageListView.setSelection(adapter.getCount() - 1);
        } else if (cursor != null) {
          cursor.close();
        }
      }
    }.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, new String[] { mWithJabberID }, null);
  }
  /**
   * Same flow as setChatAdapter, but matching the exact service id and type so each service
   * session shows its own messages.
   */
  private void setChatServiceAdapter() {
    final String selection = "jid=? AND service_id=? AND service_type=?";
    new AsyncQueryHandler(getContentResolver()) {
      protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        String selection = "jid=?";
        Cursor cursor2 =
            ChatActivity.this.getContentResolver().query(ContactProvider.CONTENT_URI, null,
                selection, new String[] { mWithJabberID }, null);
        if (cursor2.moveToNext()) {
          mWithAvatarUrl = cursor2.getString(cursor2.getColumnIndex("avatar_url"));
        }
        cursor2.close();
        if (adapter == null) {
          adapter = new ChatAdapter(ChatActivity.this, cursor, PROJECTION_FROM, mWithAvatarUrl, xmppService, mWithJabberID,mWithAlias,mWithServiceId,mWithServiceType);
          chatMessageListView.setAdapter(adapter);
          chatMessageListView.setSelection(adapter.getCount() - 1);
        } else if (cursor != null) {
          cursor.close();
        }
      }
    }.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, new String[] { mWithJabberID, mWithServiceId, mWithServiceType }, null);
  }
  /**
   * Group chat: every row whose room_jid is this room. No contact lookup is made, and the adapter
   * is flagged as a group chat.
   */
  private void setGroupChatAdapter() {
    final String selection = "room_jid=?";
    new AsyncQueryHandler(getContentResolver()) {
      protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (adapter == null) {
          adapter = new ChatAdapter(ChatActivity.this, cursor, PROJECTION_FROM, mWithAvatarUrl, xmppService, mWithJabberID,mWithAlias,mWithServiceId,mWithServiceType);
          adapter.SetIsGroupChat(true);
          chatMessageListView.setAdapter(adapter);
          chatMessageListView.setSelection(adapter.getCount() - 1);
        } else if (cursor != null) {
          cursor.close();
        }
      }
    }.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection, new String[] { mWithJabberID }, null);
  }

  /**
   * getExtras() must be non-null, and the service id, type and, when a service is set, the status
   * extras must be present. String equals is called on each of them, so a missing extra throws.
   */
  private void initData() {
    mWithJabberID = getIntent().getDataString();
    mWithAlias = getIntent().getExtras().getString(INTENT_EXTRA_ALIAS);
    mWithAvatarUrl = getIntent().getExtras().getString(INTENT_EXTRA_AVATAR);
    fromDoctor = getIntent().getBooleanExtra(INTENT_EXTRA_DOCTOR, false);
    fromGroupChat = getIntent().getBooleanExtra(INTENT_EXTRA_GROUP_CHAT, false);
    mWithServiceId = getIntent().getExtras().getString(INTENT_EXTRA_SERVICE_ID);
    mWithServiceType = getIntent().getExtras().getString(INTENT_EXTRA_SERVICE_TYPE);
    userAccount = getIntent().getExtras().getString(INTENT_EXTRA_USERACCOUNT);
    // For type FREE_QUIZ or "zx", the alias is used as the room name passed along with every send.
    if(mWithServiceType.equals(FREE_QUIZ)||mWithServiceType.equals("zx")){
      mWithRoomName = mWithAlias  ;
    }
    // The literal pair "null"/"null" means a plain chat. Both become real nulls and the title
    // texts are hidden. Otherwise the title shows an action for the service status.
    if(mWithServiceId.equals("null")&&mWithServiceType.equals("null")){
      mWithServiceId=null;
      mWithServiceType=null;
      titleBar.hideText();
      titleBar.hideText2();
    }else{
      mWithRoomName = mWithAlias ;
      titleBar.hideIcon();
      mWithServiceStatus = getIntent().getExtras().getString(INTENT_EXTRA_SERVICE_STATUS);
      titleBar.hideText2();
      // Status "0" shows the start-service label and hides the input bar until the service is
      // claimed. Status "2" hides both label and bar. Status "1" shows the finish label, and for
      // "smfw" also the second text.
      if(mWithServiceStatus.equals("0")){
        titleBar.setText("开始服务");
        chat_bar.setVisibility(View.GONE);
      }else if(mWithServiceStatus.equals("2")){
        titleBar.hideText();
        chat_bar.setVisibility(View.GONE);
      }else if(mWithServiceStatus.equals("1")){
        if(mWithServiceType.equals("smfw")){
          titleBar.setText("+预约单");
          titleBar.showText2();
        }
        titleBar.setText("结束服务");
      }
    }
    // Group chats reuse the JID as the room JID and read the room name from its own extra, which
    // replaces the alias-based name set above.
    if (fromGroupChat) {
      mWithRoomJid = mWithJabberID;
      mWithRoomName = getIntent().getExtras().getString(INTENT_EXTRA_CHAT_ROOM_NAME);
      titleBar.setIcon(R.drawable.ic_show_group);
      isShowBaicLayout.setVisibility(View.GONE);
    } else if("support@im.example".equals(mWithJabberID)){
      titleBar.setIcon(R.drawable.phone_button_normal);
      isShowBaicLayout.setVisibility(View.VISIBLE);
    }else{
      titleBar.setIcon(R.drawable.ic_show_friend);
      isShowBaicLayout.setVisibility(View.VISIBLE);
    }
    // The basic-info buttons are hidden for plain chats (null type) and for FREE_QUIZ sessions,
    // which overrides the visibility chosen just above.
    if(mWithServiceType!=null){
      if(mWithServiceType.equals("mftw")){
        isShowBaicLayout.setVisibility(View.GONE);
      }
    }else{
      isShowBaicLayout.setVisibility(View.GONE);
    }
    checkUpSelfBtn.setOnClickListener(this);
    healthRecordBtn.setOnClickListener(this);
    alarmHistoryBtn.setOnClickListener(this);
  }

  /**
   * Wires every input control. The keyboard starts hidden, and the send button, "more" button,
   * emoji panel and voice button swap visibility according to the text and the focus state.
   */
  private void initView() {
    setTitle(mWithAlias);
    windowNanagerParams = getWindow().getAttributes();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // The button is created in code and never added to a layout here. Its handler mirrors the
    // title-icon case in onClick: call support, open the friend info screen, or open the room
    // member dialog.
    showUserInfoBtn = new Button(ChatActivity.this);
    showUserInfoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
            if(!fromGroupChat){
              Log.e("CS_JID", "support@im.example");
              Log.e("jid", mWithJabberID);
              if("support@im.example".equals(mWithJabberID)){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));    
                startActivity(intent);  
                
              }else{
                Intent i = new Intent(ChatActivity.this, ShowFriendInfoActivity.class);
                i.putExtra("jid", mWithJabberID);
                i.putExtra("alias", mWithAlias);
                i.putExtra("lastMsg", "");
                i.putExtra("add", false);
                i.putExtra("id", v.getId());
                // Request code 700 makes setData finish this chat when the friend screen returns
                // data.
                startActivityForResult(i, 700);
              }
            }else{
              showChatRoomMemberDialog(v);
            }
      }
    });
    if("support@im.example".equals(mWithJabberID)){
    }
    chatMessageListView.setOnTouchListener(this);
    chatMessageListView.setOnRefreshListener(this);
    PhotoUtils.wrapPauseOnScroll(chatMessageListView, null);
    sendTextBtn.setOnClickListener(this);
    sendPicBtn.setOnClickListener(this);
    faceBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        swithFace();
      }
    });
    realtimeVoiceBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fromGroupChat) {
          ToolUtil.showShortToast(ChatActivity.this, R.string.toast_group_chat_not_support_realtime_voice);
        } else {
          // Realtime calls take the account part before '@'. The JID must already contain '@',
          // which onServiceConnected guarantees once logged in.
          String jid = mWithJabberID.substring(0, mWithJabberID.indexOf("@"));
          BaseEngine.triggerCall(jid, PhoneCall.TalkBackType.VOICE_TALK, "CLOUD");
        }
      }
    });
    realtimeVideoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fromGroupChat) {
          ToolUtil.showShortToast(ChatActivity.this, R.string.toast_group_chat_not_support_realtime_video);
        } else {
          String jid = mWithJabberID.substring(0, mWithJabberID.indexOf("@"));
          BaseEngine.triggerCall(jid, PhoneCall.TalkBackType.VIDEO_TALK, "CLOUD");
        }
      }
    });
    // Tapping the input closes the "more" panel and the emoji panel, and setShowFace(false) brings
    // up the keyboard.
    chatTextEt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        moreChatTypeContainer.setVisibility(View.GONE);
        showOtherBtn.setSelected(false);
        setShowFace(false);
      }
    });
    this.chatTextEt.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean bool = false;
        // Back while the emoji panel is open, or while the soft input mode equals 4, closes the
        // panel, shows the keyboard and consumes the key. Any other key falls through.
        if ((keyCode == 4) && ((windowNanagerParams.softInputMode == 4) || (mIsFaceShow))) {
          faceContainer.setVisibility(View.GONE);
          mIsFaceShow = false;
          inputMethodManager.showSoftInput(chatTextEt, 0);
          bool = true;
        }
        return bool;
      }
    });
    chatTextEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // On focus the right-hand button follows the text: send when there is text, otherwise the
        // "more" button. For the support JID the "more" button is never shown.
        if (hasFocus) {
          if (chatTextEt.getText().length() > 0) {
            showOtherBtn.setVisibility(View.GONE);
            sendTextBtn.setVisibility(View.VISIBLE);
          } else {
                if(!"support@im.example".equals(mWithJabberID)){
                  showOtherBtn.setVisibility(View.VISIBLE);
                }
            sendTextBtn.setVisibility(View.GONE);
          }
          moreChatTypeContainer.setVisibility(View.GONE);
          showOtherBtn.setSelected(false);
        }
      }
    });
    chatTextEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count == 1 means a single character was typed or pasted. When it ends the text with '@'
        // in a connected group chat, the member picker opens, and its result (request 500) is
        // appended in setData.
        if (count == 1) {
          String editStr = "" + s;
          if (("" + editStr.charAt(editStr.length() - 1)).equals("@") && fromGroupChat && isConnected()) {
            Map<String, MucMember> mucMembers = xmppService.getSmack().getMUCManager().getMyRoomMemberMap().get(mWithJabberID);
            if (mucMembers == null) {
              ToolUtil.showLongToast(ChatActivity.this, "暂时无法查看群成员");
            } else {
              // The member map's keys and their display names are built as two parallel arrays in
              // the same order, so index i of both refers to the same member.
              String[] chatNmae = new String[mucMembers.size()];
              mucMembers.keySet().toArray(chatNmae);
              String[] name = new String[mucMembers.size()];
              for (int i = 0; i < name.length; i++) {
                name[i] = mucMembers.get(chatNmae[i]).getName();
              }
              Intent intent = new Intent(ChatActivity.this, ClusterMemberActivity.class);
              intent.putExtra("type", "edit");
              intent.putExtra("chatNmae", chatNmae);
              intent.putExtra("name", name);
              intent.putExtra("id", chatTextEt.getId());
              startActivityForResult(intent, 500);
            }
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Keeps the send button enabled and visible only while there is text, so an empty message
        // cannot be sent from the button.
        if (s.length() > 0) {
          sendTextBtn.setEnabled(true);
          sendTextBtn.setVisibility(View.VISIBLE);
          showOtherBtn.setVisibility(View.GONE);
        } else {
          sendTextBtn.setEnabled(false);
          sendTextBtn.setVisibility(View.GONE);
              if(!"support@im.example".equals(mWithJabberID)){
                showOtherBtn.setVisibility(View.VISIBLE);
              }
        }
      }
    });
    this.switchModeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchVoiceMode();
      }
    });
    // Press to record and release to send. Releasing in the band above the button cancels.
    // Returning false leaves the event to the button itself.
    this.sendVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (adapter != null)
          adapter.control();
          int[] location = new int[2];
          // The button's top in window coordinates. The cancel band runs from 200 px above that
          // down to one button height above it.
          sendVoiceBtn.getLocationInWindow(location);  //获取在窗口中的位置
        int btn_rc_Y = location[1];  //录音按钮的纵坐标
        int del_Y = btn_rc_Y -200;  //删除范围

        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (flag == 2) {
            // event.getY() is relative to the button, so the test holds when getY is between -200
            // and -height. With a 100 px button, releasing at -150 cancels, and releasing at -50
            // or on the button sends.
            if (btn_rc_Y + event.getY() >= del_Y
                && btn_rc_Y + event.getY() <= btn_rc_Y - sendVoiceBtn.getHeight()) {

                  flag = 1;
              sendVoiceBtn.setText(R.string.chat_press_down_send_voice);
              stopRecording();
              ToolUtil.showShortToast(ChatActivity.this, "录音已取消");
              // A cancelled recording's file is deleted so it does not stay in the voice cache.
              tempVoiceFile.delete();
            } else {
              // If startRecording failed, isRecordingVoice is false and the release only resets the button.
              if (!isRecordingVoice) {
                flag = 1;
                sendVoiceBtn.setText(R.string.chat_press_down_send_voice);
               return false;
              }
              flag = 1;
              sendVoiceBtn.setText(R.string.chat_press_down_send_voice);
              ToolUtil.showShortToast(ChatActivity.this, "停止录音");
              stopRecording();
              long currentTime = System.currentTimeMillis();
              // Length in whole seconds, rounded down and then raised to at least 1. A 2500 ms
              // hold gives 2 and a 400 ms hold gives 1, and it is sent only when greater than
              // minVoiceLength.
              long voiceLength = (currentTime - startRecordVoiceTime) / 1000;
              if (voiceLength < 1) {
                voiceLength = 1;
              }
              if (voiceLength > minVoiceLength) {
                //发送录音
                if (checkCanSent()) {
                  xmppService.sendVoiceMessage(mWithJabberID, tempVoiceFile, voiceLength, mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
                } else {
                  String  strid = xmppService.sendVoiceMessage(mWithJabberID, tempVoiceFile,voiceLength, mWithRoomName, mWithRoomJid, 1,"",mWithServiceId,mWithServiceType);
                  TemporaryDB temporaryDB = new TemporaryDB();
                  setTemporaryDB(temporaryDB, "Voice", mWithJabberID,tempVoiceFile.getAbsolutePath(),""+voiceLength, mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
                }
              } else {
                ToolUtil.showShortToast(ChatActivity.this, R.string.toast_no_put_down_record);
                // A recording too short to send is deleted along with its file.
                tempVoiceFile.delete();
              }
            }
          }
        }
        // ACTION_DOWN only starts a recording when idle, so a second finger-down during a
        // recording is ignored. The start time is taken after startRecording returns.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (flag == 1) {
            sendVoiceBtn.setText(R.string.chat_press_up_send_voice);
            ToolUtil.showShortToast(ChatActivity.this, R.string.toast_start_record);
            startRecording();
            startRecordVoiceTime = System.currentTimeMillis();
            flag = 2;
          }
        }
        return false;
      }
    });
    // Toggles the "more" panel. When opening it, the keyboard is hidden first and the panel
    // appears from the callback once the keyboard reports hidden. When closing it, the keyboard is
    // shown and the emoji panel closed.
    this.showOtherBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendVoiceBtn.setVisibility(View.GONE);
        textImputArea.setVisibility(View.VISIBLE);
        switchModeBtn.setImageResource(R.drawable.chat_voice_mode_selector);
        if (moreChatTypeContainer.getVisibility() == View.GONE) {
          boolean b = inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
              super.onReceiveResult(resultCode, resultData);
              if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                showOtherBtn.setVisibility(View.VISIBLE);
                showOtherBtn.setSelected(true);
                moreChatTypeContainer.setVisibility(View.VISIBLE);
                sendTextBtn.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
              }
            }
          });
          // If the hide call returned false the callback is not relied on, so the panel is shown
          // at once. If the emoji panel was open it is swapped out here.
          if (!b && !mIsFaceShow) {
            showOtherBtn.setVisibility(View.VISIBLE);
            showOtherBtn.setSelected(true);
            moreChatTypeContainer.setVisibility(View.VISIBLE);
            sendTextBtn.setVisibility(View.GONE);
            faceContainer.setVisibility(View.GONE);
          } else if (!b && mIsFaceShow) {
            moreChatTypeContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
            mIsFaceShow = false;
            faceBtn.setSelected(mIsFaceShow);
          }
        } else {
          inputMethodManager.showSoftInput(chatTextEt, 0);
          if (chatTextEt.getText().length() > 0) {
            showOtherBtn.setVisibility(View.GONE);
            sendTextBtn.setVisibility(View.VISIBLE);
          }
          showOtherBtn.setSelected(false);
          moreChatTypeContainer.setVisibility(View.GONE);
          setShowFace(false);
        }
      }
    });
   // The timer object is created once here and only started by checkCanSent.
   timer =  new CountDownTimer(60000, 1000) {
    
    @Override
    public void onTick(long millisUntilFinished) {
      // Each tick does nothing until the service is bound and authenticated. Then the whole queue
      // is flushed in mode 2 with each entry's stored id, and the timer stops and is marked idle.
      if(checkCanSent()){
        // each handled message is removed, so the head of the list is always processed next
        int i = 0;
        while (i < arrayListMessage.size()) {
              TemporaryDB temporaryDB = arrayListMessage.get(i);
              if (temporaryDB.getSendType().equals("Voice")) {
                  File file = new File(temporaryDB.getData());
                  Long voiceLength = Long.parseLong(temporaryDB.getDataLtngth());
                  xmppService.sendVoiceMessage(temporaryDB.getUserId(), file, voiceLength, temporaryDB.getRoomName(), temporaryDB.getRoomJid(), 2,temporaryDB.getDbId(),temporaryDB.getServiceId(),temporaryDB.getServiceType());
                  arrayListMessage.remove(i);
                  if(arrayListMessage.size()==0){
                    timer.cancel();
                  }
              }else if(temporaryDB.getSendType().equals("Case")){
                xmppService.sendCaseMessage(temporaryDB.getUserId(), temporaryDB.getData(), temporaryDB.getRoomName(), temporaryDB.getRoomJid(), 2,temporaryDB.getDbId(),temporaryDB.getServiceId(),temporaryDB.getServiceType());
                arrayListMessage.remove(i);
                if(arrayListMessage.size()==0){
                  timer.cancel();
                }
              }else if(temporaryDB.getSendType().equals("Video")){
                File file = new File(temporaryDB.getData());
                Long voiceLength = Long.parseLong(temporaryDB.getDataLtngth());
                xmppService.sendVideoMessage(temporaryDB.getUserId(), file, voiceLength,temporaryDB.getRoomName(), temporaryDB.getRoomJid(), 2,temporaryDB.getDbId(),temporaryDB.getServiceId(),temporaryDB.getServiceType());
                arrayListMessage.remove(i);
                if(arrayListMessage.size()==0){
                  timer.cancel();
                }
              }else if(temporaryDB.getSendType().equals("Picture")){
                File file = new File(temporaryDB.getData());
                xmppService.sendPictureMessage(temporaryDB.getUserId(), file, temporaryDB.getRoomName(), temporaryDB.getRoomJid(), 2,temporaryDB.getDbId(),temporaryDB.getServiceId(),temporaryDB.getServiceType());
                arrayListMessage.remove(i);
                if(arrayListMessage.size()==0){
                  timer.cancel();
                }
              }else if(temporaryDB.getSendType().equals("Text")){
                xmppService.sendTextMessage(temporaryDB.getUserId(), temporaryDB.getData(), temporaryDB.getRoomName(), temporaryDB.getRoomJid(), 2,temporaryDB.getDbId(),temporaryDB.getServiceId(),temporaryDB.getServiceType());
                arrayListMessage.remove(i);
                if(arrayListMessage.size()==0){
                  timer.cancel();
                }
              }
        }
        // Stopping here means onFinish is not reached after a successful flush, so the queue is
        // only cleared when 60 s pass without a connection.
        timer.cancel();
        timerStatus = 0;
      }
    }
    
    @Override
    public void onFinish() {
      // After a full minute offline the queued retries are dropped and the timer can be started
      // again by the next failed send.
      arrayListMessage.clear();
      timerStatus = 0 ;
    }
  };
  }

  /**
   * Also handles the title bar's icon and text views and the three nav buttons. super.onClick runs
   * first so the base class can handle its own views.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);
    Intent i = new Intent();
    switch (v.getId()) {
      case R.id.chat_send_text_btn:
        sendTextMessage();
        break;
      case R.id.chat_pic_btn:
        showSentPicMenu();
        break;
      // 好友资料
      case R.id.view_right_layout_icon:
      // The title icon opens the room members for groups, dials the support number for the support
      // JID, and otherwise opens the friend info screen with request 700.
      if (fromGroupChat) {
        showChatRoomMemberDialog(v);
      } else {
            if("support@im.example".equals(mWithJabberID)){
              Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));    
              startActivity(intent);
            }else{
              i.setClass(this, ShowFriendInfoActivity.class);
              i.putExtra("jid", mWithJabberID);
              i.putExtra("alias", mWithAlias);
              i.putExtra("lastMsg", "");
              i.putExtra("id", v.getId());
              startActivityForResult(i, 700);
            }
      }
        break;
      // The title text either claims the service (status "0") or asks whether to finish it.
      // mWithServiceStatus must be non-null, which holds whenever this text is visible.
      case R.id.view_right_layout_text:
        if(mWithServiceStatus.equals("0")){
          ExecuteHealthServiceLog(mWithServiceId, mWithServiceType);
        }else{
        exitServiceDialog();
        }
        break ;
        // Each nav button opens a health screen for the account part of the peer JID, split before
        // '@'.
        case R.id.check_up_self_btn_id:
        i.setClass(this, SelfExaminationActivity.class);
        i.putExtra(INTENT_EXTRA_USERACCOUNT, mWithJabberID.split("@")[0]);
        startActivity(i);
        break;
      case R.id.health_record_btn_id:
        i.setClass(this, HealthRecordsActivity.class);
        i.putExtra(INTENT_EXTRA_USERACCOUNT, mWithJabberID.split("@")[0]);
        startActivity(i);
        break;
      case R.id.alarm_history_btn_id:
        i.setClass(this, AlarmHistoryActivity.class);
        i.putExtra(INTENT_EXTRA_USERACCOUNT, mWithJabberID.split("@")[0]);
        startActivity(i);
        break;
      default:
        break;
    }
  }

  /**
   * Toggles the emoji panel. Opening it also closes the "more" panel so only one bottom panel is
   * visible.
   */
  private void swithFace() {
    if (mIsFaceShow) {
      setShowFace(false);
    } else {
      setShowFace(true);
      showOtherBtn.setSelected(false);
      moreChatTypeContainer.setVisibility(View.GONE);
    }
  }

  /**
   * When showing, the keyboard is hidden and the panel appears once the callback reports it
   * hidden, or immediately if the hide call returned false. When hiding, the input is refocused,
   * the keyboard shown and both panels closed. The flag and the button state are updated last in
   * both cases.
   */
  private void setShowFace(boolean showFace) {
    if (showFace) {
      boolean b = inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0, new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          super.onReceiveResult(resultCode, resultData);
          if (resultCode == InputMethodManager.RESULT_HIDDEN) {
            faceContainer.setVisibility(View.VISIBLE);
          }
        }
      });
      // mIsFaceShow is still the old value here, because the assignment comes after this branch.
      if (!b && !mIsFaceShow) {
        faceContainer.setVisibility(View.VISIBLE);
      }
    } else {
      chatTextEt.requestFocus();
      inputMethodManager.showSoftInput(chatTextEt, 0);
      faceContainer.setVisibility(View.GONE);
      moreChatTypeContainer.setVisibility(View.GONE);
    }
    mIsFaceShow = showFace;
    faceBtn.setSelected(showFace);
  }

  /**
   * Swaps between the hold-to-talk button and the text area. Entering voice mode hides the
   * keyboard and emoji panel, and leaving it refocuses the input and shows the keyboard.
   */
  private void switchVoiceMode() {
    if (sendVoiceBtn.getVisibility() == View.GONE) {
      sendVoiceBtn.setVisibility(View.VISIBLE);
      textImputArea.setVisibility(View.GONE);
      switchModeBtn.setImageResource(R.drawable.chat_text_mode_selector);
      setShowFace(false);
      inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);
      try {
        Thread.sleep(80);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } else {
      sendVoiceBtn.setVisibility(View.GONE);
      textImputArea.setVisibility(View.VISIBLE);
      switchModeBtn.setImageResource(R.drawable.chat_voice_mode_selector);
      setShowFace(false);
      chatTextEt.requestFocus();
      inputMethodManager.showSoftInput(chatTextEt, 0);
    }
  }

  MediaRecorder mRecorder;
  File tempVoiceFile = null;
  long startRecordVoiceTime = 0;
  boolean isRecordingVoice = false;
  MediaPlayer mPlayer;

  /**
   * Records AMR-NB from the microphone into a new cache file. On failure the recorder is released,
   * mRecorder becomes null and isRecordingVoice stays false, which the release handler checks. The
   * path is returned in either case.
   */
  private String startRecording() {
    tempVoiceFile = FileCache.getInstance().GenerateVoiceFile(null);
    String filename = tempVoiceFile.getAbsolutePath();
    mRecorder = new MediaRecorder();
    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    mRecorder.setOutputFile(filename);
    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
    try {
      mRecorder.prepare();
      mRecorder.start();
      isRecordingVoice = true;
    } catch (Exception e) {
      MyLog.error(TAG, e);
      mRecorder.release();
      mRecorder = null;
    }

    return filename;
  }

  /**
   * stop() throws if too little audio was captured, so it is caught and the recorder is released
   * anyway. tempVoiceFile must be set, which startRecording guarantees.
   */
  private String stopRecording() {
    if (mRecorder != null) {
      try {
        mRecorder.stop();
      } catch (RuntimeException e) {
        MyLog.error(TAG, e);
      }
      mRecorder.release();
      mRecorder = null;
    }
    isRecordingVoice = false;
    return tempVoiceFile.getAbsolutePath();
  }

  /**
   * Request codes for the camera and gallery intents, matched in onActivityResult.
   */
  int cameraCode = 1;
  int galleryCode = 2;

  /**
   * Opens the multi-image chooser. Its result is handled in onActivityResult through request 99
   * and result 88.
   */
  private void showSentPicMenu() {
    ChooseImageActivity.chooseImage(this,5);
  }

  /**
   * Offers camera or gallery. The camera writes to a fixed cache file named temp.jpg, and both
   * results come back through onActivityResult.
   */
  private void showSentCaseMenu() {
    AlertDialog dlg =
        new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.chat_take_photo), getString(R.string.chat_select_picture) }, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == 0)// camera
            {
              Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileCache.getInstance().GenerateImageFile("temp.jpg")));
              ChatActivity.this.startActivityForResult(intent, cameraCode);
            } else if (which == 1) {
              Intent galleryIntent = new Intent();
              galleryIntent.setAction(Intent.ACTION_PICK);
              galleryIntent.setType("image/*");
              startActivityForResult(galleryIntent, galleryCode);
            }
          }
        }).create();
    dlg.setCanceledOnTouchOutside(true);
    dlg.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Camera and gallery results are read from an "imagePath" extra. Any other request, including
    // cancelled results, goes to setData, which only acts on 500, 600 and 700 with non-null data.
    if (resultCode == RESULT_OK && cameraCode == requestCode) {
      String imagePath = intent.getStringExtra("imagePath");
      sendPicFromCamera(imagePath);
    } else if (resultCode == RESULT_OK && galleryCode == requestCode) {
      String imagePath = intent.getStringExtra("imagePath");
      sendPicFromGallery(imagePath);
    }else{
      setData(requestCode, intent);
    }  
    // The image chooser returns request 99 and result 88 with the chosen images, and each is sent
    // as its own picture message.
    if(requestCode == 99&&resultCode== 88){
      ArrayList<Image> imgs = intent.getParcelableArrayListExtra("images_choosed");
      for (Image img : imgs) {
        sendPicFromCamera(img.getImgPath());
      }
    }
  }
  
  /**
   * 500 appends the member chosen after '@' to the input. 600 opens a new chat with the chosen
   * contact, passing the shared content, and closes this one. 700 closes this chat.
   */
  public void setData(int requestCode, Intent intent) {
    if (requestCode == 500 && intent != null) {
      String str = chatTextEt.getText() + intent.getStringExtra("text");
      chatTextEt.setText(str);
    } else if (requestCode == 600 && intent != null) {
      Intent i = new Intent(this, ChatActivity.class);
      Uri userNameUri = Uri.parse(intent.getStringExtra("jid"));
      i.setData(userNameUri);
      String type  = intent.getStringExtra("type");
      i.putExtra("type", type);
      if(!TextUtils.isEmpty(type)&&type.equals("specials")){
        i.putExtra("share_type", intent.getStringExtra("share_type"));
      }
      i.putExtra("data", intent.getStringExtra("data"));
      i.putExtra("alias", intent.getStringExtra("name"));
      i.putExtra("avatar", intent.getStringExtra("url"));
      // The literal "null" pair makes the new chat's initData treat it as a plain chat with no
      // service.
      i.putExtra("service_id", "null");
      i.putExtra("service_type", "null");
      startActivity(i);
      finish();
    } else if (requestCode == 700 && intent != null) {
      finish();
    }
  }

  /**
   * Sends the file at the given path as a picture, or sends it in mode 1 and queues it when
   * offline.
   */
  private void sendPicFromCamera(String imagePath) {
    File file = new File(imagePath);
    if (checkCanSent()) {
      xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
    } else {
      String  strid = xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 1,"",mWithServiceId,mWithServiceType);
      TemporaryDB temporaryDB = new TemporaryDB();
      setTemporaryDB(temporaryDB, "Picture", mWithJabberID, file.getAbsolutePath(),"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
    }
  }

  /**
   * Resolves a content URI to its file path, shrinks the bitmap to the screen size, saves it as a
   * random-UUID JPEG in the cache and sends that copy.
   */
  private void sendPicFromGallery(Intent intent) {
    Uri uri = intent.getData();
    ContentResolver resolver = getContentResolver();
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = resolver.query(uri, proj, null, null, null);
    if (cursor != null) {
      // 获得用户选择的图片路径所在列的索引值
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      // 将光标移至开头 ，这个很重要，不小心很容易引起越界
      cursor.moveToFirst();
      // 最后根据索引值获取图片路径
      String selectFilename = cursor.getString(column_index);
      DisplayMetrics dm = getResources().getDisplayMetrics();
      Bitmap smallBmp = BitmapCompress.getSmallBitmap(selectFilename, dm.widthPixels, dm.heightPixels);
      File file = FileCache.getInstance().putImage(UUID.randomUUID().toString() + ".jpg", smallBmp);
      if (checkCanSent()) {
        xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
      } else {
        String  strid =  xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 1,"",mWithServiceId,mWithServiceType);
        String s = "Picture" + "," + mWithJabberID + "," + file.getAbsolutePath() + "," + mWithRoomName + "," + mWithRoomJid + "," + strid;
        TemporaryDB temporaryDB = new TemporaryDB();
        setTemporaryDB(temporaryDB, "Picture", mWithJabberID, file.getAbsolutePath(),"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
      }
    }
  }

  private void sendPicFromGallery(String imagePath) {
    File file = new File(imagePath);
    if (checkCanSent()) {
      xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
    } else {
      String  strid = xmppService.sendPictureMessage(mWithJabberID, file, mWithRoomName, mWithRoomJid, 1,"",mWithServiceId,mWithServiceType);
      TemporaryDB temporaryDB = new TemporaryDB();
      setTemporaryDB(temporaryDB, "Picture", mWithJabberID, file.getAbsolutePath(),"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
    }
  }

  /**
   * Trims the input first, so whitespace-only text is neither sent nor cleared.
   */
  private void sendTextMessage() {
    String content = chatTextEt.getText().toString().trim();
    if (!TextUtils.isEmpty(content)) {
      sendTextMessage(content);
      chatTextEt.setText(null);
      sendTextBtn.setEnabled(false);
    }
  }

  /**
   * Shared by the send button and the custom-face grid, where the face name itself is the message
   * text.
   */
  private void sendTextMessage(String content) {
    if (!TextUtils.isEmpty(content)) {
      if (checkCanSent()) {
        xmppService.sendTextMessage(mWithJabberID, content, mWithRoomName, mWithRoomJid, 0,"",mWithServiceId,mWithServiceType);
      } else {
        String  strid = xmppService.sendTextMessage(mWithJabberID, content, mWithRoomName, mWithRoomJid, 1,"",mWithServiceId,mWithServiceType);
        TemporaryDB temporaryDB = new TemporaryDB();
        setTemporaryDB(temporaryDB, "Text", mWithJabberID, content,"", mWithRoomName, mWithRoomJid,strid,mWithServiceId,mWithServiceType);
      }
    }
  }

  /**
   * Touching the list hides the keyboard, and touching the input shows it and closes the emoji
   * panel. Returning false keeps scrolling and clicks working.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (v.getId()) {
      case R.id.chat_message_listView:
        inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);
        break;
      case R.id.chat_text_input:
        inputMethodManager.showSoftInput(chatTextEt, 0);
        setShowFace(false);
        break;
      default:
        break;
    }
    return false;
  }

  private void initFaceTypeBtn() {
    faceDefaultBtn.setSelected(true);
    faceDefaultBtn.setOnClickListener(onFaceTypeBtnClickListener);
    faceLmgBtn.setOnClickListener(onFaceTypeBtnClickListener);
    facePwBtn.setOnClickListener(onFaceTypeBtnClickListener);
    faceXeBtn.setOnClickListener(onFaceTypeBtnClickListener);
  }

  /**
   * Builds all four face sets up front and shows the default one. The indicator takes over the
   * pager's page listener so mCurrentPage follows swipes.
   */
  private void initFacePage() {
    initDefaultFacePage();
    initOtherFacePage(FaceAdapter.FaceType.Lmg);
    initOtherFacePage(FaceAdapter.FaceType.Pw);
    initOtherFacePage(FaceAdapter.FaceType.Xe);
    mFaceViewPager.setAdapter(defaultFacePageadapter);
    mFaceViewPager.setCurrentItem(mCurrentPage);

    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(mFaceViewPager);

    defaultFacePageadapter.notifyDataSetChanged();
    faceContainer.setVisibility(View.GONE);

    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int arg0) {
        mCurrentPage = arg0;
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }
    });
  }

  /**
   * The default set is always six pages of seven-column grids.
   */
  private void initDefaultFacePage() {
    List<View> lv = new ArrayList<View>();
    for (int i = 0; i < 6; i++) {
      lv.add(getDefaultFaceGridView(i));
    }

    defaultFacePageadapter = new FacePageAdeapter(lv);
  }

  private void initOtherFacePage(FaceAdapter.FaceType faceType) {
    List<View> lv = new ArrayList<View>();
    FaceAdapter.getLmgFaceMap();
    switch (faceType) {
      case Lmg:
        // Page count rounds up. For example, 25 faces with a page size of 8 gives ceil(3.125) = 4
        // pages, the last partly filled.
        int pageSize = (int) Math.ceil((double) FaceAdapter.getLmgFaceMap().size() / FaceAdapter.OTHER_FACE_PAGE_SIZE);
        for (int i = 0; i < pageSize; i++) {
          lv.add(getOtherFaceGridView(i, faceType));
        }
        lmgFacePageadapter = new FacePageAdeapter(lv);
        break;
      case Pw:
        pageSize = (int) Math.ceil((double) FaceAdapter.getPwFaceMap().size() / FaceAdapter.OTHER_FACE_PAGE_SIZE);
        for (int i = 0; i < pageSize; i++) {
          lv.add(getOtherFaceGridView(i, faceType));
        }
        pwFacePageadapter = new FacePageAdeapter(lv);
        break;
      case Xe:
        pageSize = (int) Math.ceil((double) FaceAdapter.getXeFaceMap().size() / FaceAdapter.OTHER_FACE_PAGE_SIZE);
        for (int i = 0; i < pageSize; i++) {
          lv.add(getOtherFaceGridView(i, faceType));
        }
        xeFacePageadapter = new FacePageAdeapter(lv);
        break;
      default:
        break;
    }
  }

  /**
   * Custom faces use page-size/2 columns, so each page is two rows. Tapping a face sends its name
   * as a text message at once instead of inserting it.
   */
  private GridView getOtherFaceGridView(int i, FaceAdapter.FaceType faceType) {
    GridView gv = new GridView(this);
    gv.setNumColumns(FaceAdapter.OTHER_FACE_PAGE_SIZE / 2);
    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gv.setBackgroundColor(Color.TRANSPARENT);
    gv.setCacheColorHint(Color.TRANSPARENT);
    gv.setHorizontalSpacing(1);
    gv.setVerticalSpacing(1);
    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    gv.setGravity(Gravity.CENTER);
    gv.setAdapter(new FaceAdapter(this, faceType, i));
    // Swallows move events so the grid itself does not scroll. Horizontal swipes are left to the
    // pager.
    gv.setOnTouchListener(forbidenScroll());
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        FaceAdapter adapter = (FaceAdapter) arg0.getAdapter();
        if (adapter.getItem(arg2) == null)
          return;
        String faceName = adapter.getFaceName(arg2);
        MyLog.debug(TAG, "自定义表情名称：" + faceName);
        sendTextMessage(faceName);
      }
    });
    return gv;
  }

  private GridView getDefaultFaceGridView(int i) {
    GridView gv = new GridView(this);
    gv.setNumColumns(7);
    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gv.setBackgroundColor(Color.TRANSPARENT);
    gv.setCacheColorHint(Color.TRANSPARENT);
    gv.setHorizontalSpacing(1);
    gv.setVerticalSpacing(1);
    gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    gv.setGravity(Gravity.CENTER);
    gv.setAdapter(new FaceAdapter(this, FaceAdapter.FaceType.Default, i));
    gv.setOnTouchListener(forbidenScroll());
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // The slot just past the last face is the delete key. It removes one character before the
        // cursor, or a whole "[...]" tag when the text from the cursor minus one to the end is
        // exactly "]". With "ab[smile]" and the cursor at 9, indexes 2..9 go and "ab" remains.
        if (arg2 == FaceAdapter.DEFAULT_FACE_PAGE_SIZE) {
          int selection = chatTextEt.getSelectionStart();
          String text = chatTextEt.getText().toString();
          if (selection > 0) {
            String text2 = text.substring(selection - 1);
            if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
              int start = text.lastIndexOf("[");
              int end = selection;
              chatTextEt.getText().delete(start, end);
              return;
            }
            chatTextEt.getText().delete(selection - 1, selection);
          }
          return;
        }
        FaceAdapter adapter = (FaceAdapter) arg0.getAdapter();
        if (adapter.getItem(arg2) == null)
          return;
        // The face image is scaled to 40x40 and attached as an ImageSpan over its "[...]" text, so
        // the input shows the picture while the text holds the tag. An 80x60 source scales by 0.5
        // and about 0.667.
        Bitmap bitmap = BitmapFactory.decodeResource(ChatActivity.this.getResources(), adapter.getFaceResId(arg2));
        String emojiStr = adapter.getFaceName(arg2);
        if (bitmap != null) {
          int rawHeigh = bitmap.getHeight();

          int rawWidth = bitmap.getWidth();

          int newHeight = 40;

          int newWidth = 40;

          float heightScale = ((float) newHeight) / rawHeigh;

          float widthScale = ((float) newWidth) / rawWidth;

          Matrix matrix = new Matrix();

          matrix.postScale(widthScale, heightScale);

          Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
          ImageSpan imageSpan = new ImageSpan(ChatActivity.this, newBitmap);

          SpannableString spannableString = new SpannableString(emojiStr);

          // The span covers from the first '[' through the first ']', so the face name must
          // contain both.
          spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          chatTextEt.append(spannableString);
        } else {
          String ori = chatTextEt.getText().toString();
          int index = chatTextEt.getSelectionStart();
          StringBuilder stringBuilder = new StringBuilder(ori);
          stringBuilder.insert(index, emojiStr);
          chatTextEt.setText(stringBuilder.toString());
          chatTextEt.setSelection(index + emojiStr.length());
        }

      }
    });
    return gv;
  }

  /**
   * Returns a listener that consumes ACTION_MOVE and passes all other events on.
   */
  private View.OnTouchListener forbidenScroll() {
    return new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
      }
    };
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    int vid = view.getId();
    switch (vid) {
      case R.id.chat_container:
        MyLog.debug(TAG, "chat_container");
        break;
      case R.id.chat_content:
        MyLog.debug(TAG, "chat_content");
        break;
      default:
        MyLog.debug(TAG, String.valueOf(vid));
        break;
    }
  }

  /**
   * True only when the service is bound and authenticated. Otherwise it starts the retry timer if
   * idle and returns false, and the caller then sends in mode 1 and queues the message.
   */
  private boolean checkCanSent() {
    boolean result = false;
    if (xmppService != null) {
      if (xmppService.isAuthenticated()) {
        result = true;
      } else {
        if(timerStatus == 0){
          timerStatus++;
          timer.start();
        }
        result = false;
      }
    } else {
      if(timerStatus == 0){
        timerStatus++;
        timer.start();
      }
      result = false;
    }
    return result;
  }

  /**
   * Throttle state for markAsRead: calls within 500 ms of the last run are skipped.
   */
  long lastMarkAsReadTs = 0;
  boolean isMarkAsReading = false;

  /**
   * Sets delivery_status to 1 on incoming rows (direction 0) for this chat, using the same row
   * split as the adapters: room rows, service rows, or plain rows with no room and no service.
   */
  private void markAsRead() {
    if (!isMarkAsReading && lastMarkAsReadTs + 500 <= System.currentTimeMillis()) {
      lastMarkAsReadTs = System.currentTimeMillis();
      isMarkAsReading = true;
      MyLog.debug(TAG, "markAsRead: " + mWithJabberID);
      ContentValues values = new ContentValues();
      values.put("delivery_status", 1);
      if (fromGroupChat) {
        getContentResolver().update(ChatProvider.CONTENT_URI, values, "room_jid=? AND direction=?", new String[] { mWithJabberID, String.valueOf(0) });
      } else {
        if(mWithServiceId!=null){
          getContentResolver().update(ChatProvider.CONTENT_URI, values, "jid=? AND room_jid IS NULL AND direction=? AND service_id =?",
              new String[] { mWithJabberID, String.valueOf(0), mWithServiceId });
        }else{
          getContentResolver().update(ChatProvider.CONTENT_URI, values, "jid=? AND room_jid IS NULL AND direction=? AND service_id IS NULL",
              new String[] { mWithJabberID, String.valueOf(0) });
        }
      }
      isMarkAsReading = false;
    }
  }

  /**
   * Needs a connection and a loaded member map, and shows a toast when the map is missing. Member
   * ids, names and avatar URLs go to the member screen as arrays, with request 700 so this chat
   * closes if the screen returns data.
   */
  void showChatRoomMemberDialog(View v) {
    if (isConnected()) {
      Map<String, MucMember> mucMembers = xmppService.getSmack().getMUCManager().getMyRoomMemberMap().get(mWithJabberID);
      ChatRoom chatRoom = xmppService.getSmack().getMUCManager().getMyRoomMap().get(mWithJabberID);
      if (mucMembers == null) {
        ToolUtil.showLongToast(this, "暂时无法查看群成员");
      } else {
        String[] chatNmae = new String[mucMembers.size()];
        mucMembers.keySet().toArray(chatNmae);
        String[] image = ChatRoomAvatarHelper.getAuatarUrl(this, mWithJabberID);
        String[] name = new String[mucMembers.size()];
        for (int i = 0; i < name.length; i++) {
          name[i] = mucMembers.get(chatNmae[i]).getName();
        }
        Intent i = new Intent(this, ChatRoomMemberDataActivity.class);
        i.putExtra("jid", mWithJabberID);
        i.putExtra("chatroom", chatRoom);
        i.putExtra("chatNmae", chatNmae);
        i.putExtra("image_url", image);
        i.putExtra("name", name);
        i.putExtra("id", v.getId());
        startActivityForResult(i, 700);
      }
    }
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.chat_layout);
  }

  TwoTextAndImageTitleBar titleBar;
  
  /**
   * The title bar is kept in a field because initData and the HTTP callbacks change its texts and
   * icon later.
   */
  @Override
  protected DoctorTitleBar createTitleBar() {
    titleBar = new TwoTextAndImageTitleBar();
    return titleBar;
  }

  /**
   * A reading at the sensor's maximum range means nothing is near and sets the normal audio mode.
   * Any smaller reading sets in-call mode.
   */
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    f_proximiny = sensorEvent.values[0];
    MyLog.info("tag", "--> " + f_proximiny + " | " + mProximiny.getMaximumRange());
    if (f_proximiny == mProximiny.getMaximumRange()) {
      audioManager.setMode(AudioManager.MODE_NORMAL);
    } else {
      audioManager.setMode(AudioManager.MODE_IN_CALL);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @InjectView(R.id.is_show_basic_layout_id)
  LinearLayout isShowBaicLayout;

  float f_proximiny;

  AudioManager audioManager = null;
  SensorManager _sensorManager = null;
  Sensor mProximiny = null;
  private PowerManager localPowerManager = null;
  private PowerManager.WakeLock localWakeLock = null;
  /**
   * Set by pull-to-refresh so the next observer callback ends the refresh animation instead of
   * jumping to the newest message.
   */
  private boolean refreshStatus = false;

  /**
   * Pull-to-refresh asks the server for history. The rows it writes trigger ChatObserver, which
   * then completes the refresh.
   */
  @Override
  public void onRefresh() {
    refreshStatus = true;
    GetChatLogs();
  }

  /**
   * Reacts to any change under the chat URI, including ones from other chats, because it is
   * registered with descendant notification.
   */
  private class ChatObserver extends ContentObserver {
    public ChatObserver() {
      super(mainHandler);
    }

    @Override
    public void onChange(boolean selfChange) {
      MyLog.debug(TAG, "ChatObserver.onChange: " + selfChange);
      if (adapter != null) {

        // The work is posted 10 ms later on the main thread so the adapter's cursor has refreshed
        // before the count is read.
        mainHandler.postDelayed(new Runnable() {
          public void run() {
            if (!refreshStatus) {
              int count = adapter.getCount();
              MyLog.info(TAG, "msg count = " + count);
              chatMessageListView.setSelection(count - 1);
            } else {
              chatMessageListView.onRefreshComplete();
              refreshStatus = false;
            }
            markAsRead();
          }
        }, 10);
      }
    }
  }
  /**
   * Asks for confirmation, and only the positive button calls FinishHealthServiceLog.
   */
  void exitServiceDialog(){
    new AlertDialog.Builder(this)
    .setTitle(R.string.exit_service)
    .setMessage(R.string.exit_service_why)
    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          FinishHealthServiceLog(mWithServiceId, mWithServiceType);
        }
    })
    .setNegativeButton(android.R.string.no, null)
    .create()
    .show();
}

  /**
   * Posts a claim for the service. On resultCode "0" the input bar and finish label appear, the
   * list screens are told to refresh, the status becomes "1" and history is loaded. Any other code
   * means another doctor took it, and the chat closes.
   */
  public void ExecuteHealthServiceLog(final String serviceLogId,final String serviceLogType) {
    AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(ChatActivity.this, false);
    clientUtils.httpPost("", "/hrs/servlet/executeHealthServiceLog", new ExecuteHealthServiceLog(serviceLogId,serviceLogType));
    clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
      @Override
      public void onResult(boolean isSuccess, String data, AsyncHttpClientUtils.PagingResult pagingResult) {
        if (isSuccess) {
          JSONObject result;
          try {
            result = new JSONObject(data);
            String resultCode = result.getString("resultCode");
            String reason = result.getString("reason");
            if (resultCode.equals("0")) {
              Toast.makeText(ChatActivity.this, "抢答成功", Toast.LENGTH_SHORT).show();
              chat_bar.setVisibility(View.VISIBLE);
              Intent intent = new Intent("update_freeQuiz");
              DoctorClientApplication.getInstance().sendBroadcast(intent);
              titleBar.setText("结束服务");
              mWithServiceStatus = "1" ;
              // Both outcomes remove the service entry from the XMPP service, because the session
              // is no longer unclaimed.
              xmppService.removeService(mWithServiceId);
              GetChatLogs();
            } else{
              Toast.makeText(ChatActivity.this, "该问题已被其他医生抢答", Toast.LENGTH_SHORT).show();
              xmppService.removeService(mWithServiceId);
              finish();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          Log.e("TAG", "refreshAll出错:" + data);
        }
      }
    });
  }

  /**
   * Posts the finish request and reads the "result" key. On "0" a refresh broadcast is sent for
   * FREE_QUIZ or "zx" types, the service entry is removed and the chat closes. Other codes only
   * show a toast.
   */
  public void FinishHealthServiceLog(final String serviceLogId,final String serviceLogType) {
    AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(ChatActivity.this, false);
    clientUtils.httpPost("", "/hrs/servlet/finishHealthServiceLog", new FinishHealthServiceLog(serviceLogId,serviceLogType));
    clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
      @Override
      public void onResult(boolean isSuccess, String data, AsyncHttpClientUtils.PagingResult pagingResult) {
        if (isSuccess) {
          JSONObject result;
          try {
            result = new JSONObject(data);
            String resultCode = result.getString("result");
            String reason = result.getString("reason");
            if (resultCode.equals("0")) {
              Intent intent = null;
              if(serviceLogType.equals(FREE_QUIZ)){
                intent = new Intent("update_freeQuiz");
              }else if(serviceLogType.equals("zx")){
                intent = new Intent("android.intent.action.zx.refresh");
              }
              
              if (intent != null) {
                DoctorClientApplication.getInstance().sendBroadcast(intent);
              }
              Toast.makeText(ChatActivity.this, "结束服务成功", Toast.LENGTH_SHORT).show();
              xmppService.removeService(mWithServiceId);
              finish();
            } else {
              Toast.makeText(ChatActivity.this, "结束服务失败", Toast.LENGTH_SHORT).show();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          Log.e("TAG", "refreshAll出错:" + data);
        }
      }
    });
  }
  /**
   * Counts every stored row for this JID, regardless of room or service, by walking the cursor. It
   * runs synchronously on the calling thread.
   */
  public int requery() {
        int count = 0 ;
        String  includeWhere ="jid=?";
        Cursor childCursor =getContentResolver().query(ChatProvider.CONTENT_URI, PROJECTION_FROM,includeWhere, new String[] { mWithJabberID }, null);
        childCursor.moveToFirst();
        while (!childCursor.isAfterLast()) {
          childCursor.moveToNext();
          count++;
      }
      childCursor.close();
      return count ;
  } 
}
