/*
 * Edits an existing service package. When the launching intent carries a package id, the package
 * is fetched and the reply fills the form, the service rows and the image pager; the save action
 * then checks the form and posts the whole package back. The services are ServiceInfoBean objects
 * held in comitServerServiceInfolist, and each row's checkboxes and text watchers write the use
 * type and count straight into its bean, so that list is exactly what gets saved. The area and
 * service chooser screens report back through onActivityResult. New head images arrive through
 * refreshUI, which depends on the observer registration made in onCreate and removed in onDestroy.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetServicePackageInfo;
import cn.sytalor.dc.platform.NewOrUpdateDoctorProduct;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.platform.bean.AddressData;
import cn.sytalor.dc.platform.bean.AddressItem;
import cn.sytalor.dc.platform.bean.Path;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.MyViewPager;
import cn.sytalor.dc.util.RefreshChangePackageUISubject;
import cn.sytalor.dc.util.RefreshEditGoodUIObserver;
import cn.sytalor.dc.util.RefreshEditGoodUISubject;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyConfirmDialog;
import cn.sytalor.dc.widget.MyZoomBigImageDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Server replies reach this class as a PlatformExecuteListener. Lists of head images reach it as a
 * RefreshEditGoodUIObserver.
 */
public class EditPackageActivity extends BaseActivity implements PlatformExecuteListener, RefreshEditGoodUIObserver {

    /**
     * Used only as the pager's offscreen page limit, which keeps one page on each side of the
     * current one alive.
     */
    private static int TOTAL_COUNT = 1;

    /**
     * Each request passes one of these type strings to httpPost. onPlatformExecuted compares the
     * reply's type against them to tell a load reply from a save reply.
     */
    private static final String GET_SERVICEPACKAGE_INFO = "getServicePackageInfo";
    private static final String SAVE_PACKAGE_CONTENT = "savePackageContent";

    @InjectView(R.id.package_name_id)
    EditText etPackageName;

    @InjectView(R.id.current_price_edit_id)
    EditText etCurrentPrice;

    @InjectView(R.id.original_price_edit_id)
    EditText etOriginalPrice;

    @InjectView(R.id.edit_validity_text_id)
    EditText etValidityText;

    @InjectView(R.id.edit_package_info_id)
    EditText etPackageInfo;

    @InjectView(R.id.seller_info_text_id)
    EditText etSellerInfoText;

    /**
     * This is a TextView, so the package code is only displayed and never read back. The save
     * sends the code field that the load filled in.
     */
    @InjectView(R.id.edit_number_text_id)
    TextView etNumberText;

    /**
     * These two buttons mirror status. reashUI checks one of them, and the listeners in onCreate
     * turn the check into status "1" or "2".
     */
    @InjectView(R.id.radio_putaway_id)
    RadioButton radioPutawayBtn;
    @InjectView(R.id.radio_down_id)
    RadioButton radioDownBtn;

    @InjectView(R.id.viewpager)
    private MyViewPager viewPager;

    @InjectView(R.id.is_show_package_of_service_layout_id)
    LinearLayout isShowPackageOfServiceLayout;

    @InjectView(R.id.radio_group_id)
    RadioGroup radioGroup;

    @InjectView(R.id.send_address_layout_id)
    RelativeLayout mSendAddressLayout;

    @InjectView(R.id.is_show_send_address_layout_id)
    LinearLayout mIsShowAddressLayout;

    @InjectView(R.id.send_area_text_id)
    TextView tvAddressText;

    @InjectView(R.id.add_send_address_area_id)
    TextView tvAddSendAddressArea;

    @InjectView(R.id.send_area_icon_id)
    ImageView ivSendAreaIcon;

    @InjectView(R.id.add_service_of_package_id)
    TextView addServiceTextBtn;

    @InjectView(R.id.container)
    private LinearLayout viewPagerContainer;

    @InjectView(R.id.viewGroup)
    private LinearLayout group;

    /**
     * Holds one tile per head image plus a final upload tile. showHeadImage rebuilds it, and
     * MyPagerAdapter hands its entries to the pager by position.
     */
    private ImageView[] mImageViews;
    private LayoutInflater inflater;
    private OneTextTitleBar titleBar;

    /**
     * The fields from here on first receive the loaded package. The save click then overwrites the
     * editable ones with the parsed form values before posting them.
     */
    private String name;
    /**
     * Stays "" until a package is loaded. The user cannot edit it.
     */
    private String code = "";
    private double price;
    private double originalPrice;
    private int validMonth;
    /**
     * True while the town list under the send-address row is collapsed. Each click on that row
     * flips it.
     */
    private boolean isShowPackageSendAddress = true;
    /**
     * While this is non-empty, saving is refused and this text is shown. Only the pgjy row's
     * watcher sets it. A valid pgjy entry, deleting the pgjy row or a new chooser selection clears it.
     */
    private String noSummitReson = "";
    /**
     * The towns of the chosen area, taken from addressDateArgs. The delete icon in
     * showSelectedArea removes entries from this list.
     */
    private List<AddressItem> towns;
    /**
     * Set from the loaded package. If no package id was passed, it stays "" and is sent as "".
     */
    private String id = "";
    private String uuid = "";
    private String description = null;
    private String seller = "";
    private String status = "1";
    /**
     * Points to the month field of the last pgjy row that was built, and is replaced on every
     * rebuild. The pgjy watcher reads its text through this field.
     */
    private EditText pgjyMonthText;
    /**
     * The area sent with the save. It is null until the load reply or the area chooser provides
     * one.
     */
    private AddressData addressDateArgs = null;
    /**
     * Starts as an empty list in onCreate. The load reply replaces it with the stored pictures,
     * and refreshUI refills it in place.
     */
    private List<Path> headPathList = null;
    /**
     * The service list that is saved. Row listeners change its beans in place, the load reply
     * replaces it, and the chooser result clears and refills it.
     */
    private ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> comitServerServiceInfolist = new ArrayList<>();
    /**
     * Mirrors the service codes of the rows on screen. It is passed to the service chooser so the
     * chooser knows what is already in the package.
     */
    private ArrayList<String> seriverCodeList = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.edit_package_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views and titleBar are used right after this call. titleBar is assigned
        // only in createTitleBar, so both must be ready once super.onCreate returns.
        super.onCreate(savedInstanceState);

        setTitle("修改套餐");
        String text = getResources().getString(R.string.base_service_save_text);
        // The title bar's text acts as the save button. Its click is handled in onClick under
        // view_right_layout_text.
        titleBar.setText(text);

        inflater = LayoutInflater.from(this);

        // A request goes out only when a non-empty packageId extra is present. Without one, the
        // form stays blank and id, code and uuid stay "".
        Intent intent = getIntent();
        if (intent != null) {
            String packageId = intent.getStringExtra("packageId");
            if (!TextUtils.isEmpty(packageId)) {
                loadQuestPackageInfoMethod(packageId);
            }
        }

        setListener();

        // Registered so that refreshUI receives new head image lists. onDestroy removes the
        // registration.
        RefreshEditGoodUISubject.getInstance().registObserver(this);

        headPathList = new ArrayList<>();

        // Only a change to checked writes status, so the button being unchecked in the same switch
        // leaves status alone. When reashUI checks a button, these listeners write the same status
        // value again.
        RadioButton putAwayRadio = (RadioButton) findViewById(R.id.radio_putaway_id);
        putAwayRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    status = "1";
                }
            }
        });

        RadioButton downRadio = (RadioButton) findViewById(R.id.radio_down_id);
        downRadio.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    status = "2";
                }
            }
        });
    }


    /**
     * 加载服务套餐中的信息
     */
    private void loadQuestPackageInfoMethod(String id) {
        // The reply comes back to onPlatformExecuted tagged GET_SERVICEPACKAGE_INFO.
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, null);
        clientUtils.httpPost(GET_SERVICEPACKAGE_INFO, "/hrs/servlet/getServicePackageInfo", new GetServicePackageInfo(id));
    }

    /**
     * 显示套餐中的服务内容
     */
    private void showPackageContent(List<NewOrUpdateDoctorProduct.ServiceInfoBean> selectListData) {
        // Rebuilds every row from scratch: the old rows and the code list are cleared, then one
        // row is added per bean. The delete buttons remove their bean from
        // comitServerServiceInfolist and call this again with the same list.
        isShowPackageOfServiceLayout.setVisibility(View.VISIBLE);

        if (isShowPackageOfServiceLayout != null && isShowPackageOfServiceLayout.getChildCount() > 0) {
            isShowPackageOfServiceLayout.removeAllViews();
        }
        if (seriverCodeList != null && seriverCodeList.size() > 0) {
            seriverCodeList.clear();
        }
        for (int i = 0; i < selectListData.size(); i++) {
            final NewOrUpdateDoctorProduct.ServiceInfoBean bean = selectListData.get(i);
            String code = bean.getServiceCode();
            // A pgjy service gets a row with a single month field. Every other code gets three
            // use-type checkboxes and two count fields.
            if (code.equals("pgjy")) {
                View pgjyItemView = inflater.inflate(R.layout.pgjy_item_layout, null);
                final ImageView deleteBtn = (ImageView) pgjyItemView.findViewById(R.id.delete_this_package_info_id);
                final TextView nameText = (TextView) pgjyItemView.findViewById(R.id.title_name_id);
                pgjyMonthText = (EditText) pgjyItemView.findViewById(R.id.time_month_id);

                // Each edit of the pgjy month runs the checks below in order. Any failure shows a
                // toast, stores that message in noSummitReson and sets the count to 0. For
                // example, month 6 with package validity 12 stores 6 and clears the reason, while
                // 13 with validity 12 is refused. Later edits to the validity field do not run
                // these checks again.
                pgjyMonthText.addTextChangedListener(new TextWatcher() {
                    String showText = "";

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        String pgjyMonth = pgjyMonthText.getText().toString().trim();
                        if (TextUtils.isEmpty(pgjyMonth)) {
                            showText = "评估建议的有效期不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            noSummitReson = showText;
                            bean.setCount(0);
                            return;
                        } else if (!pgjyMonth.matches("\\d{1,9}")) {
                            showText = "评估建议的有效期必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            noSummitReson = showText;
                            bean.setCount(0);
                            return;
                        } else {
                            int count = Integer.valueOf(pgjyMonth);
                            if (count <= 0) {
                                showText = "评估建议的有效期不能小于 或者等于 零";
                                ToolUtil.showShortToast(getApplicationContext(), showText);
                                noSummitReson = showText;
                                bean.setCount(0);
                                return;
                            } else {
                                // The package validity is read at the moment the pgjy month is
                                // edited. It must itself be a positive number of at most nine
                                // digits before the two are compared.
                                String validityStr = etValidityText.getText().toString().trim();
                                Log.i("kkk","有效期:" + validityStr);
                                if (TextUtils.isEmpty(validityStr)) {
                                    showText = "套餐有效期不能为空";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    noSummitReson = showText;
                                    bean.setCount(0);
                                    return;
                                } else if(!validityStr.matches("\\d{1,9}")) {
                                    showText = "套餐有效期必须是数字";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    noSummitReson = showText;
                                    bean.setCount(0);
                                    return;
                                } else if (Integer.valueOf(validityStr) <= 0) {
                                    showText = "套餐有效期不能小于 或者等于 零";
                                    ToolUtil.showShortToast(getApplicationContext(), showText);
                                    noSummitReson = showText;
                                    bean.setCount(0);
                                    return;
                                } else {
                                    int Month = Integer.valueOf(validityStr);
                                    if (count > Month) {
                                        showText = "评估建议的有效期不能超过套餐的有效期，请重新设置";
                                        ToolUtil.showLongToast(getApplicationContext(), showText);
                                        noSummitReson = showText;
                                        bean.setCount(0);
                                        return;
                                    } else {
                                        bean.setCount(count);
                                        noSummitReson = "";
                                    }
                                }
                            }

                        }
                    }
                });

                // A pgjy bean always gets use type "4".
                bean.setUseType("4");
                bean.setCount(bean.getCount());
                // setText triggers the watcher that was just attached, so the stored count is
                // checked at once. A freshly chosen pgjy bean has count 0, so this sets
                // noSummitReson until the user types a valid month.
                pgjyMonthText.setText(String.valueOf(bean.getCount()));

                final String serviceName = bean.getServiceName();
                nameText.setText(serviceName);
                String serviceCode = bean.getServiceCode();
                seriverCodeList.add(serviceCode);

                deleteBtn.setTag(bean);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reason can only have come from this pgjy row, so deleting the row
                        // clears it.
                        noSummitReson = "";
                        comitServerServiceInfolist.remove(bean);
                        showPackageContent(comitServerServiceInfolist);
                    }
                });
                isShowPackageOfServiceLayout.addView(pgjyItemView);
            } else {
                View packageItemView = inflater.inflate(R.layout.package_of_service_item_layout, null);

                final ImageView deleteBtn = (ImageView) packageItemView.findViewById(R.id.delete_this_package_info_id);
                final TextView nameText = (TextView) packageItemView.findViewById(R.id.title_name_id);
                final CheckBox cbOneBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_one_id);
                final CheckBox cbTwoBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_two_id);
                final EditText etMonthOfTimeText = (EditText) packageItemView.findViewById(R.id.month_fo_time_id);
                // The watcher for the month-based count, which goes with use type "2". It writes
                // the count whatever type is currently checked. Zero passes here, but
                // valideServiceTime rejects it on save for types "2" and "3".
                etMonthOfTimeText.addTextChangedListener(new TextWatcher() {
                    String showText = "";

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String time = etMonthOfTimeText.getText().toString().trim();
                        if (TextUtils.isEmpty(time)) {
                            showText = "次数不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            bean.setCount(0);
                            return;
                        } else if (!time.matches("\\d{1,9}")) {
                            showText = "次数必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            bean.setCount(0);
                            return;
                        } else {
                            int count = Integer.valueOf(time);
                            bean.setCount(count);
                        }
                    }
                });
                final CheckBox cbFourBtn = (CheckBox) packageItemView.findViewById(R.id.cb_btn_four_id);
                final EditText etTimeText = (EditText) packageItemView.findViewById(R.id.time_id);
                // Same checks for the count field that goes with use type "3".
                etTimeText.addTextChangedListener(new TextWatcher() {
                    String showText = "";

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String time = etTimeText.getText().toString().trim();
                        if (TextUtils.isEmpty(time)) {
                            showText = "次数不能为空";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            bean.setCount(0);
                            return;
                        } else if (!time.matches("\\d{1,9}")) {
                            showText = "次数必须是数字";
                            ToolUtil.showShortToast(getApplicationContext(), showText);
                            bean.setCount(0);
                            return;
                        } else {
                            int count = Integer.valueOf(time);
                            bean.setCount(count);
                        }
                    }
                });

                // The checkboxes are restored before their listeners are attached below, so
                // restoring does not clear the text fields or reset the count. For example, type
                // "2" with count 3 puts "3" in the month field and checks box two. An unknown type
                // falls back to type "1" with count 0.
                String useType = bean.getUseType();
                if (useType.equals("1")) {
                    cbOneBtn.setChecked(true);
                    cbTwoBtn.setChecked(false);
                    cbFourBtn.setChecked(false);
                } else if (useType.equals("2")) {
                    etMonthOfTimeText.setText(String.valueOf(bean.getCount()));
                    cbOneBtn.setChecked(false);
                    cbTwoBtn.setChecked(true);
                    cbFourBtn.setChecked(false);
                } else if (useType.equals("3")) {
                    etTimeText.setText(String.valueOf(bean.getCount()));
                    cbOneBtn.setChecked(false);
                    cbTwoBtn.setChecked(false);
                    cbFourBtn.setChecked(true);
                } else {
                    cbOneBtn.setChecked(true);
                    bean.setUseType("1");
                    bean.setCount(0);
                }

                // The three boxes behave like a radio group, because checking one unchecks the
                // other two. Type "1" carries no count. Emptying both fields runs their watchers,
                // which set the count to 0 and show the "count cannot be empty" toast.
                cbOneBtn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cbTwoBtn.setChecked(false);
                            cbFourBtn.setChecked(false);
                            bean.setUseType("1");
                            bean.setCount(0);
                            etTimeText.setText("");
                            etMonthOfTimeText.setText("");
                        }
                    }
                });
                cbTwoBtn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            String monthOfTimeContent = etMonthOfTimeText.getText().toString().trim();

                            cbOneBtn.setChecked(false);
                            cbFourBtn.setChecked(false);
                            bean.setUseType("2");
                            // The other field is emptied first (its watcher zeroes the count), then
                            // a count already typed in the month field is kept. Otherwise the count
                            // stays as it was until the user types.
                            etTimeText.setText("");
                            if (!TextUtils.isEmpty(monthOfTimeContent) && monthOfTimeContent.matches("\\d{1,9}")) {
                                bean.setCount(Integer.valueOf(monthOfTimeContent));
                            }

                            // Only the selected type's count field stays focusable. The other is
                            // made non-focusable until its own box is checked.
                            etMonthOfTimeText.setFocusable(true);
                            etMonthOfTimeText.setFocusableInTouchMode(true);
                            etMonthOfTimeText.requestFocus();
                            etTimeText.setFocusable(false);
                        }
                    }
                });
                // Mirrors box two for use type "3". The time field becomes the focusable one, and
                // the month field is emptied.
                cbFourBtn.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            String timeContent = etTimeText.getText().toString();

                            cbOneBtn.setChecked(false);
                            cbTwoBtn.setChecked(false);
                            bean.setUseType("3");
                            etMonthOfTimeText.setText("");
                            if (!TextUtils.isEmpty(timeContent) && timeContent.matches("\\d{1,9}")) {
                                bean.setCount(Integer.valueOf(timeContent));
                            }

                            etTimeText.setFocusable(true);
                            etTimeText.setFocusableInTouchMode(true);
                            etTimeText.requestFocus();
                            etMonthOfTimeText.setFocusable(false);
                        }
                    }
                });
                String serviceName = bean.getServiceName();
                nameText.setText(serviceName);
                String serviceCode = bean.getServiceCode();
                seriverCodeList.add(serviceCode);

                deleteBtn.setTag(bean);
                // Removes only this bean and redraws from the remaining list. Any counts already
                // typed into other beans are kept.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        comitServerServiceInfolist.remove(bean);
                        showPackageContent(comitServerServiceInfolist);
                    }
                });
                isShowPackageOfServiceLayout.addView(packageItemView);
            }
        }

    }

    private void setListener() {
        tvAddSendAddressArea.setOnClickListener(this);
        mSendAddressLayout.setOnClickListener(this);
        addServiceTextBtn.setOnClickListener(this);
        addServiceTextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Expanding redraws the town chips from towns. Collapsing only hides them and swaps
            // the arrow icon.
            case R.id.send_address_layout_id:
                if (isShowPackageSendAddress) {

                    mIsShowAddressLayout.setVisibility(View.VISIBLE);

                    isShowPackageSendAddress = false;

                    ivSendAreaIcon.setImageResource(R.drawable.good_info_icon_down);

                    showSelectedArea();
                } else {
                    mIsShowAddressLayout.setVisibility(View.GONE);

                    isShowPackageSendAddress = true;

                    ivSendAreaIcon.setImageResource(R.drawable.good_right_icon);
                }
                break;

            case R.id.add_send_address_area_id:
                // onActivityResult accepts this request (1000) only together with result code 40.
                Intent intent = new Intent(EditPackageActivity.this, ChooseAreaActivity.class);
                startActivityForResult(intent, 1000);
                break;

            case R.id.add_service_of_package_id:
                // onActivityResult accepts this request (1001) only together with result code 41.
                // The current codes are sent along so the chooser can show what is already in the
                // package.
                Intent intent1 = new Intent(EditPackageActivity.this, ChooseServiceAndGoodListActivity.class);
                intent1.putExtra("isFristChoose", false);
                intent1.putStringArrayListExtra("serviceCodeList", seriverCodeList);
                startActivityForResult(intent1, 1001);
                break;

            // The checks run in this order: name, current price, original price, validity, pending
            // pgjy reason, pgjy against validity, counts, and finally a non-empty service list.
            // The first failure shows a toast and returns before anything is posted.
            case R.id.view_right_layout_text:
                name = etPackageName.getText().toString();
                String showText = "";

                if (TextUtils.isEmpty(name)) {
                    showText = getResources().getString(R.string.package_put_name_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }
                String goodCurrentPrice = etCurrentPrice.getText().toString();
                if (TextUtils.isEmpty(goodCurrentPrice)) {
                    showText = getResources().getString(R.string.package_put_current_price_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (!ToolUtil.isNumber(goodCurrentPrice)) {
                    showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (Double.valueOf(goodCurrentPrice) <= 0) {
                    showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else {
                    // Limits the price to two decimals by counting the characters after the first
                    // dot. "12.345" leaves "345" (3 characters) and is refused, while "12.5" and
                    // "30.0" pass.
                    if (goodCurrentPrice.contains(".")) {
                        String len = goodCurrentPrice.substring(goodCurrentPrice.indexOf(".") + 1);
                        if (len.trim().length() > 2) {
                            ToolUtil.showShortToast(getApplicationContext(), "只能保留两位小数,请重新设置");
                            return;
                        }
                    }
                    price = Double.valueOf(goodCurrentPrice);
                }

                String goodOriginalPrice = etOriginalPrice.getText().toString();
                if (TextUtils.isEmpty(goodOriginalPrice)) {
                    showText = getResources().getString(R.string.package_put_original_price_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (!ToolUtil.isNumber(goodOriginalPrice)) {
                    showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (Double.valueOf(goodOriginalPrice) <= 0) {
                    showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else {
                    if (goodOriginalPrice.contains(".")) {
                        String len = goodOriginalPrice.substring(goodOriginalPrice.indexOf(".") + 1);
                        if (len.trim().length() > 2) {
                            ToolUtil.showShortToast(getApplicationContext(), "只能保留两位小数,请重新设置");
                            return;
                        }
                    }
                    originalPrice = Double.valueOf(goodOriginalPrice);
                }
                // This check has no length cap, so a value can pass the regex and still overflow
                // an int. "9999999999" is digits and greater than 0, but Integer.valueOf throws,
                // and the catch below reports it as not a number.
                String validityStr = etValidityText.getText().toString().trim();
                if (TextUtils.isEmpty(validityStr)) {
                    showText = "有效期不能为空";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (!validityStr.matches("\\d+")) {
                    showText = "有效期必须是数字";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else if (Double.valueOf(validityStr) <= 0) {
                    showText = "有效期不能小于 或者等于 零";
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                } else {
                    try {
                        validMonth = Integer.valueOf(validityStr);
                    } catch (NumberFormatException e) {
                        showText = "有效期必须是数字";
                        ToolUtil.showShortToast(getApplicationContext(), showText);
                        return;
                    }
                }

                seller = etSellerInfoText.getText().toString();
                description = etPackageInfo.getText().toString();

                // Any message the pgjy watcher left behind blocks the save.
                if (!TextUtils.isEmpty(noSummitReson)) {
                    ToolUtil.showShortToast(getApplicationContext(), noSummitReson);
                    return;
                }
                // Checked again here because the validity may have been changed after the pgjy
                // month was typed. For example, month 6 entered against validity 12 is rejected
                // here once the validity has been changed to 3.
                for (NewOrUpdateDoctorProduct.ServiceInfoBean pgjyBean : comitServerServiceInfolist) {
                    if ("pgjy".equals(pgjyBean.getServiceCode()) && pgjyBean.getCount() > validMonth) {
                        ToolUtil.showLongToast(getApplicationContext(), "评估建议的有效期不能超过套餐的有效期，请重新设置");
                        return;
                    }
                }

                String isNoTime = valideServiceTime();
                if (!TextUtils.isEmpty(isNoTime)) {
                    ToolUtil.showShortToast(getApplicationContext(), isNoTime);
                    return;
                }

                if (comitServerServiceInfolist == null || comitServerServiceInfolist.size() == 0) {
                    ToolUtil.showShortToast(getApplicationContext(), "套餐中必须有服务内容");
                    return;
                }

                // Besides the values parsed above, this sends the id, code, uuid, status, area and
                // pictures kept from the load or from later edits.
                SavePackageContentMethod(id, name, code, price, originalPrice, validMonth, uuid, seller, description, status,
                        comitServerServiceInfolist, addressDateArgs, headPathList);

                break;
            default:
                break;
        }
    }

    /**
     * 判断服务的时间是否正确
     */
    private String valideServiceTime() {

        // Returns the first error message, or "" when every bean of type "2" or "3" has a count
        // above 0. Beans of type "1" and pgjy (type "4") are not checked here.
        for (int i = 0; i < comitServerServiceInfolist.size(); i++) {
            NewOrUpdateDoctorProduct.ServiceInfoBean bean = comitServerServiceInfolist.get(i);

            if (bean.getUseType().equals("2") || bean.getUseType().equals("3")) {
                int time = bean.getCount();

                if (time < 0 || time == 0) {
                    return "次数不能为空或者0";
                }
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the area chooser's result code 40 counts, and data is read without a null check.
        // The province, city and area names are joined without a separator for display, and the
        // towns are redrawn only when the result carries a list.
        if (40 == resultCode && requestCode == 1000) {
            addressDateArgs = data.getParcelableExtra("chooseArea");
            String province = addressDateArgs.getProvince().getName();
            String city = addressDateArgs.getCity().getName();
            String area = addressDateArgs.getArea().getName();

            if (towns != null && towns.size() > 0) {
                towns.clear();
            }
            towns = addressDateArgs.getTowns();

            tvAddressText.setText(province + city + area);
            if (towns != null) {
                showSelectedArea();
            }

        } else if (41 == resultCode && requestCode == 1001) {
            // The chosen services replace the whole list. Every bean is built fresh with type "1"
            // and count 0, so counts set earlier are lost, including those of services already in
            // the package. The reason is cleared before the rows are rebuilt.
            ArrayList<SearchServiceInfoListMessage.DoctorServiceInfo> selectServiceList = data.getParcelableArrayListExtra("addServiceList");
            if (comitServerServiceInfolist != null && comitServerServiceInfolist.size() > 0) {
                comitServerServiceInfolist.clear();
            }
            for (SearchServiceInfoListMessage.DoctorServiceInfo bean : selectServiceList) {
                NewOrUpdateDoctorProduct.ServiceInfoBean newBean = new NewOrUpdateDoctorProduct.ServiceInfoBean();
                newBean.setHosSerId(bean.getHosSerId());
                newBean.setSerPrice(bean.getPrice());
                newBean.setServiceCode(bean.getServiceCode());
                newBean.setServiceId(bean.getServiceId());
                newBean.setServiceName(bean.getServiceName());
                newBean.setUseType("1");
                newBean.setCount(0);
                comitServerServiceInfolist.add(newBean);
            }

            noSummitReson = "";
            showPackageContent(comitServerServiceInfolist);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws the town chips from towns. The old chips are removed first, so a null towns list
     * leaves the area empty. Long-pressing a chip highlights it and reveals its delete icon.
     * Deleting removes that town from towns and redraws.
     */
    private void showSelectedArea() {

        if (mIsShowAddressLayout != null && mIsShowAddressLayout.getChildCount() > 0) {
            mIsShowAddressLayout.removeAllViews();
        }

        if (towns == null) {
            return;
        }

        for (int i = 0; i < towns.size(); i++) {
            final AddressItem baseInfoBean = towns.get(i);
            String name = baseInfoBean.getName();

            View baseView = inflater.inflate(R.layout.already_good_base_info_layout, null);
            TextView baseText = (TextView) baseView.findViewById(R.id.model_and_type_text_id);
            final RelativeLayout layout = (RelativeLayout) baseView.findViewById(R.id.layout_bg_id);
            final ImageView deleteImage = (ImageView) baseView.findViewById(R.id.delete_base_image_id);

            baseView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    layout.setBackgroundResource(R.drawable.good_up_image_selected);
                    deleteImage.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    towns.remove(baseInfoBean);
                    showSelectedArea();
                }
            });
            baseText.setText(name);
            mIsShowAddressLayout.addView(baseView);
        }
    }

    /**
     * 保存套餐内容
     */
    public void SavePackageContentMethod(String id, String name, String code, double price, double oriPrice, int validMonth, String uuid,
                                         String seller, String description, String status, ArrayList<NewOrUpdateDoctorProduct.ServiceInfoBean> list,
                                         AddressData addressDateArgs, List<Path> pathList) {

        String progressDialogContent = getApplicationContext().getResources().getString(R.string.package_save_info_loading);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(this, this, true, progressDialogContent);
        clientUtils.httpPost(SAVE_PACKAGE_CONTENT, "/hrs/servlet/newServicePackageService",
                new NewOrUpdateDoctorProduct(id, name, code, price, oriPrice, validMonth, uuid, seller, description, status, list,
                        addressDateArgs, pathList));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreate.
        RefreshEditGoodUISubject.getInstance().unregistObserver(this);
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        // Kept in a field so onCreate can set the save text on it.
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result, AsyncHttpClientUtils.PagingResult pagingResult) {
        // A successful save notifies the RefreshChangePackageUISubject observers and then closes
        // the screen. A failed save shows a toast and leaves the form as it is.
        if (type.equals(SAVE_PACKAGE_CONTENT)) {
            if (isSuccess) {
                ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.service_of_save_success));
                RefreshChangePackageUISubject.getInstance().notifyRefreshChangePackageUI();
                finish();
            } else {
                ToolUtil.showShortToast(getApplicationContext(), getResources().getString(R.string.base_service_number_save_fail));
            }
        } else if (type.equals(GET_SERVICEPACKAGE_INFO) && isSuccess) {
            // 失败时 result 是 reason 文字，不能当套餐解析
            // Every loaded value replaces the matching field, and the service list is replaced by
            // the reply's list.
            GetServicePackageInfo.ServicePackageInfoResponse respp = (GetServicePackageInfo.ServicePackageInfoResponse) GsonUtil.json2bean(result, GetServicePackageInfo.ServicePackageInfoResponse.class);
            GetServicePackageInfo.ServicePackageInfoBean resp = respp.getServicePackageInfo();
            id = resp.getId();
            name = resp.getName();
            code = resp.getCode();
            uuid = resp.getUuid();
            price = resp.getPrice();
            originalPrice = resp.getOriPrice();
            validMonth = resp.getValidMonth();
            description = resp.getDescription();
            seller = resp.getSeller();
            status = resp.getStatus();
            headPathList = resp.getPics();
            if (headPathList == null) {
                headPathList = new ArrayList<>();
            }
            comitServerServiceInfolist = resp.getList();
            if (comitServerServiceInfolist == null) {
                comitServerServiceInfolist = new ArrayList<>();
            }
            // 已存的服务区域：不读它的话，保存时会把套餐的区域丢掉
            addressDateArgs = resp.getAddressDateArgs();

            // The form is filled before the rows are built. That way the pgjy watcher, which runs
            // when its row is built, compares the loaded pgjy month against the loaded validity.
            reashUI();

            if (comitServerServiceInfolist != null && comitServerServiceInfolist.size() > 0) {
                showPackageContent(comitServerServiceInfolist);
            }

            // headPathList is never null at this point, so the pager always gets at least its
            // upload tile.
            showHeadImage(headPathList);
        }
    }

    /**
     * 更新UI
     */
    private void reashUI() {
        // Text fields are written only for non-empty values, but the prices and validity are
        // always written. A double is shown in its Java form, for example 30 becomes "30.0", which
        // still passes the two-decimal check on save. A status other than "1" or "2" leaves both
        // radio buttons as they were.
        if (!TextUtils.isEmpty(name)) {
            etPackageName.setText(name);
        }
        etCurrentPrice.setText(String.valueOf(price));
        etOriginalPrice.setText(String.valueOf(originalPrice));
        etValidityText.setText(String.valueOf(validMonth));
        if (!TextUtils.isEmpty(seller)) {
            etSellerInfoText.setText(seller);
        }

        if (!TextUtils.isEmpty(description)) {
            etPackageInfo.setText(description);
        }

        if (!TextUtils.isEmpty(code)) {
            etNumberText.setText(code);
        }

        if (status.equals("1")) {
            radioPutawayBtn.setChecked(true);
            radioDownBtn.setChecked(false);
        } else if (status.equals("2")) {
            radioPutawayBtn.setChecked(false);
            radioDownBtn.setChecked(true);
        }

        // addressDateArgs comes from the loaded package, or later from the area chooser's result.
        if (addressDateArgs != null) {
            String province = addressDateArgs.getProvince().getName();
            String city = addressDateArgs.getCity().getName();
            String area = addressDateArgs.getArea().getName();

            if (towns != null && towns.size() > 0) {
                towns.clear();
            }
            towns = addressDateArgs.getTowns();

            tvAddressText.setText(province + city + area);
            if (towns != null) {
                showSelectedArea();
            }
        }
    }

    /**
     * Shows the tapped tile's bitmap in a dialog, and tapping the enlarged image dismisses it. The
     * cast requires the tile's current drawable to be a BitmapDrawable.
     */
    private void showZoomBigImageDialog(ImageView mImageView) {
        final Dialog dialog = new MyZoomBigImageDialog(this, R.style.MyDialogStyleBottom);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);

        ImageView mZoomBigImage = (ImageView) dialog.findViewById(R.id.index_logo_id);

        mImageView.buildDrawingCache();
        Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        mZoomBigImage.setImageBitmap(bitmap);
        mZoomBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示轮播图的图片
     */
    private void showHeadImage(List<Path> pathList) {

        // Clears the indicator group and the pager, then builds one tile per path plus a final
        // upload tile. Three paths give four tiles, with photos at 0 to 2 and the upload tile at
        // 3. A null or empty list gives a single upload tile.
        if (group != null && group.getChildCount() > 0) {
            group.removeAllViews();
        }
        if (viewPager != null && viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
        }

        int imagesLength = 1;
        if (pathList != null && pathList.size() > 0) {
            imagesLength = pathList.size() + 1;
        }
        mImageViews = new ImageView[imagesLength];
        for (int i = 0; i < mImageViews.length; i++) {
            final ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;

            // 最后一张为上传图片的入口
            if (i == imagesLength - 1) {
                imageView.setImageResource(R.drawable.default_upload_icon);
            } else {
                String picUrl = pathList.get(i).getPhoto();
                PhotoUtils.showImage(imageView, picUrl, R.drawable.e_watermark);
            }
        }
        getScreenWidth(this);
        viewPagerContainer.getLeft();
        // The pager is 120 px wide with a 10 px page margin, and setScrollble(false) turns its own
        // scrolling off.
        viewPager.setPageMargin(10);
        int pageWidth = 120;
        LinearLayout.LayoutParams viewPagerPara = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerPara);
        viewPager.setAdapter(new MyPagerAdapter(imagesLength));
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        viewPager.setScrollble(false);

        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event); // 将触摸事件交给viewPager处理
            }
        });

    }

    /**
     * Serves the tiles of mImageViews to the pager. The page count is fixed when the adapter is
     * created, and showHeadImage makes a new adapter for every new set of tiles.
     */
    class MyPagerAdapter extends PagerAdapter {

        private int totalNum;

        public MyPagerAdapter(int totalSize) {
            this.totalNum = totalSize;
        }

        @Override
        public int getCount() {
            return totalNum;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is stored as the tile's tag so the click handlers can tell the upload
            // tile from photo tiles. Because getCount equals mImageViews.length, position % length
            // is the position itself.
            mImageViews[position].setTag(Integer.valueOf(position));

            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);

            mImageViews[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // The last tile opens the image screen in "head" mode, and every other tile
                    // opens the enlarged view.
                    if (position == mImageViews.length - 1) {
                        Intent intent = new Intent(EditPackageActivity.this, AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    } else {
                        showZoomBigImageDialog(mImageViews[position]);
                    }

                }
            });

            mImageViews[position].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag();
                    // A long press on a photo asks for confirmation before opening the image
                    // screen, while a long press on the upload tile opens it straight away.
                    // Returning true consumes the long press.
                    if (position == mImageViews.length - 1) {
                        Intent intent = new Intent(EditPackageActivity.this, AddGoodImageActivity.class);
                        intent.putExtra("ImageType", "head");
                        startActivity(intent);
                    } else {
                        final Dialog dialog = new MyConfirmDialog(EditPackageActivity.this, R.style.dialog);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.show();

                        TextView mTextView = (TextView) dialog.findViewById(R.id.confirm_content_text_id);
                        mTextView.setText("您确定要修改图片吗？");
                        TextView btnOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
                        TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EditPackageActivity.this, AddGoodImageActivity.class);
                                intent.putExtra("ImageType", "head");
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    return true;
                }
            });
            return mImageViews[position % mImageViews.length];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

    }


    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void refreshUI(ArrayList<Path> pathList, String type) {
        if (type.equals("head")) {
            if (headPathList != null) {
                headPathList.clear();
            }
            for (int i = 0; i < pathList.size(); i++) {
                Path pathbean = pathList.get(i);
                Path path = new Path();
                path.setPhoto(pathbean.getPhoto());
                path.setThumPhoto(pathbean.getThumPhoto());
                headPathList.add(path);
            }
            showHeadImage(headPathList);
        }
    }
}
