/*
 * Shows the merchant's chosen delivery companies and lets them add one inline or open an editor
 * screen to change or delete one. On create it posts the list request, builds the delete dialog
 * and shows a blank entry row. onPlatformExecuted receives both request kinds by key, refills
 * allLogistics and selectLogistics, and then either draws read-only rows or keeps a single blank
 * add row. After each successful save it clears the layout and posts the list request again, so
 * the screen is rebuilt from the server reply. The row view fields are overwritten by every
 * initLogisticLayout call, so they always refer to the most recently inflated row.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils.PagingResult;
import cn.sytalor.dc.platform.GetSellerLogisticsList;
import cn.sytalor.dc.platform.GetSellerLogisticsList.Logistic;
import cn.sytalor.dc.platform.GetSellerLogisticsList.SelectLogistic;
import cn.sytalor.dc.platform.GetSellerLogisticsList.SellerLogisticsResponse;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveSellerLogistics;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ClassPathResource;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;
import cn.sytalor.dc.widget.MyWheelDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Desc
 * 物流管理
 */
public class LogisticsManagementActivity extends BaseActivity implements PlatformExecuteListener {

    /**获得所有物流公司列表，以及商家已选物流**/
    private static final String GET_SELLER_LOGISTICS = "GetSellerLogisticsList";
    /**保存商家已选物流**/
    private static final String SAVE_SELLER_LOGISTICS = "SaveSellerLogistics";

    /**
     * 物流操作类型-新增
     */
    public static final int LOGISTIC_ADD_TYPE = 1;
    /**
     * 物流操作类型-编辑
     */
    public static final int LOGISTIC_MODIFY_TYPE = 2;
    /**
     * 物流操作类型-删除
     */
    public static final int LOGISTIC_DELETE_TYPE = 3;

    @InjectView(R.id.logistics_layout)
    LinearLayout logisticsLayout;
    @InjectView(R.id.add_logistics_bottom_id)
    RelativeLayout addLogisticLayout;
    @InjectView(R.id.add_foot_text_id)
    TextView addText;

    /**
     * Each client carries only one request key, GET_SELLER_LOGISTICS or SAVE_SELLER_LOGISTICS, and
     * both hand this activity to their constructor.
     */
    private AsyncHttpClientUtils clientUtilsGetLogistics;
    private AsyncHttpClientUtils clientUtilsSaveLogistics;
    /**
     * These row fields are reassigned whenever initLogisticLayout inflates a row. The save button
     * reads telephoneEdit and logisitcsPriceEdit from here, so it only sees the last row inflated.
     */
    private View logisticItemView;
    private TextView companyName;
    private EditText telephoneEdit;
    private EditText logisitcsPriceEdit;
    private TextView telephoneText;
    private TextView logisitcsPriceText;
    private ImageView logisticDelete;
    private ImageView logisticPreIcon;
    /**
     * Built once in createDialog and reused for every delete. Its dismiss listener clears
     * deleteLogisticId, so the id never carries over to a later confirm.
     */
    private Dialog dialog;
    /**
     * 要删除的物流ID
     */
    private String deleteLogisticId;
    /**
     * 选择物流公司的滚轮dialog
     */
    private MyWheelDialog logisticDilaog;
    /**
     * 所有的物流公司列表
     */
    private List<Logistic> allLogistics;
    /**
     * 已选的物流公司列表
     */
    private List<SelectLogistic> selectLogistics;
    /**
     * 标题栏
     */
    private OneTextTitleBar titleBar;
    /**
     * 新增物流时选中的物流公司
     */
    private Logistic selectLogistic;
    /**
     * 添加-删除  成功后，取商家物流接口，会相应的刷新列表
     * 这时，这个变量用来表示当前操作是何种类型的操作
     */
    private int actionType = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_logistics_management);
    }


    /**
     * The title bar is kept in a field because onCreate and the response handler later set, show
     * and hide its right-hand save text.
     */
    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.personal_center_logistics_management);
        titleBar.setText(R.string.personal_center_save);
        addText.setText(R.string.personal_center_logisitcs_company_add);
        // Two separate clients are used, so a save can be posted while a list request is still
        // open under a different key.
        clientUtilsGetLogistics = new AsyncHttpClientUtils(this, this, true, null);
        clientUtilsSaveLogistics = new AsyncHttpClientUtils(this, this, true, null);

        // The lists are created before the first request so the response handler can clear and
        // refill them in place. The add-button intent passes allLogistics, which stays empty until
        // the first successful reply.
        selectLogistics = new ArrayList<>();
        allLogistics = new ArrayList<>();

		/*
         * 获取商家选择的物流公司列表
		 */
        getSellerLogistics();
        // The delete dialog must exist before any row is drawn, because every row's delete icon
        // calls showDeleteDialog.
        createDialog();
        addLogisticLayout.setOnClickListener(this);
        // A blank entry row is shown at once. If the reply holds selected companies,
        // addSelectLogisticLayout removes it along with every other row.
        addNewLogisticLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 如果是从修改物流过来的 ，重新get接口，刷新界面
         */
        if (LogisticsEditorActivity.getInstance() != null) {
            // The editor exposes a static instance with an isEditor flag. Resetting the flag
            // before reloading means one edit causes exactly one refresh on return.
            if (LogisticsEditorActivity.getInstance().isEditor) {
                LogisticsEditorActivity.getInstance().isEditor = false;
                getSellerLogistics();
            }
        }
    }

    /**
     * 初始化物流布局，findviewbyid
     */
    public void initLogisticLayout() {
        // The row is inflated with no parent. It gets MATCH_PARENT by WRAP_CONTENT params only
        // when addView is called at the end of addSelectLogisticLayout or addNewLogisticLayout.
        logisticItemView = getLayoutInflater().inflate(R.layout.personal_center_logistics_management_item, null);
        companyName = (TextView)logisticItemView.findViewById(R.id.logisitces_company_name);
        telephoneEdit = (EditText)logisticItemView.findViewById(R.id.logisitces_telephone_edit);
        telephoneText = (TextView)logisticItemView.findViewById(R.id.logisitces_telephone_text);
        logisticDelete = (ImageView)logisticItemView.findViewById(R.id.logisitces_delete);
        logisticPreIcon = (ImageView)logisticItemView.findViewById(R.id.logisitces_image_pre);
        logisitcsPriceEdit = (EditText)logisticItemView.findViewById(R.id.logisitces_price_edit);
        logisitcsPriceText = (TextView)logisticItemView.findViewById(R.id.logisitces_price_text);
    }

    /**
     * 创建删除物流的dialog
     */
    public void createDialog() {
        String message = getResources().getString(R.string.personal_center_delete_logistic);
        View view = getLayoutInflater().inflate(R.layout.personal_center_dialog, null);
        // Both buttons route to this activity's onClick, where dialog_confirm and dialog_cancel
        // are told apart by id.
        view.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.dialog_confirm)).setText(R.string.dialog_delete);
        // The input field and title are hidden, so the shared dialog layout shows only the delete
        // message and its two buttons.
        view.findViewById(R.id.dialog_input_edit).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.dialog_message)).setText(message);
        dialog = new Dialog(this, R.style.MyCalendarDialog);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On confirm, onClick reads deleteLogisticId and posts the delete before calling
                // dismiss. That way the id is used before this listener nulls it.
                deleteLogisticId = null;
            }
        });
    }

    /**
     * 展示删除dialog
     */
    public void showDeleteDialog() {
        // The width is applied after show, using 80% of the screen width. For example, a 1080 px
        // screen gives 864 px.
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int)(dm.widthPixels * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 获取商家物流信息
     */
    public void getSellerLogistics() {
        // The reply comes back to onPlatformExecuted under GET_SELLER_LOGISTICS.
        clientUtilsGetLogistics.httpPost(GET_SELLER_LOGISTICS, "/mms/servlet/getDistributionList", new GetSellerLogisticsList());
    }

    /**
     * 保存\增加\删除  商家物流
     */
    public void saveSellerLogistic(int optype, String id, String selectType, String selectName, Double price, String telephone) {
        // actionType is stored before posting so the save reply can choose the add or delete
        // toast. It is reset to 0 only on success.
        actionType = optype;
        clientUtilsSaveLogistics.httpPost(SAVE_SELLER_LOGISTICS, "/mms/servlet/operateSellerDistribution", new SaveSellerLogistics(optype, id, selectType, selectName, price, telephone));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_confirm:
			/*
             * 删除
			 */
                if (deleteLogisticId != null) {
                    // A delete is posted only when a row's delete icon set the id. A confirm with
                    // no id just closes the dialog.
                    saveSellerLogistic(LOGISTIC_DELETE_TYPE, deleteLogisticId, null, null, null, null);
                }
                dialog.dismiss();
                break;
            case R.id.add_logistics_bottom_id:// 新增时候,的底部按钮
                Intent intent = new Intent(LogisticsManagementActivity.this, LogisticsEditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", LOGISTIC_ADD_TYPE);
                // The cast holds because allLogistics is created as an ArrayList in onCreate.
                bundle.putParcelableArrayList("allLogistics", (ArrayList<? extends Parcelable>)allLogistics);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.view_right_layout_text:// 标题栏右侧的保存按钮
			/*
			 * 保存
			 */
                String teleNumString = telephoneEdit.getText().toString().trim();
                String priceString = logisitcsPriceEdit.getText().toString().trim();
                // The checks run in this order: company chosen, phone non-empty, phone format,
                // price non-empty, price format. The first one that fails shows a toast and stops the save.
                if (selectLogistic == null) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_pelease_choice_logistic_company));
                    return;
                }
                if (teleNumString.isEmpty()) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_please_input_telephone_number));
                    return;
                }
                if (!ClassPathResource.isMobileNO(teleNumString)) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_telephone_number_error));
                    return;
                }
                if (priceString.isEmpty()) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_please_input_logistic_price));
                    return;
                }
                Double price;
                try {
                    // The price is trimmed first, so " 12.5 " parses to 12.5. Text such as "abc"
                    // throws and shows the same prompt as an empty price.
                    price = Double.parseDouble(priceString);
                } catch (NumberFormatException e) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_please_input_logistic_price));
                    return;
                }
                // The title-bar save only ever adds. The company id, type and name come from the
                // Logistic picked on the wheel, not from the label text.
                saveSellerLogistic(LOGISTIC_ADD_TYPE,
                        selectLogistic.getId(),
                        selectLogistic.getType(),
                        selectLogistic.getName(),
                        price,
                        teleNumString);
                break;
            default:
                break;
        }
    }


    /**
     * 添加已选的物流公司布局包括数据
     */
    public void addSelectLogisticLayout(List<SelectLogistic> selectLogistics) {
        // Every child is removed, including a blank add row, before one read-only row is added per
        // selected entry.
        logisticsLayout.removeAllViews();
        addLogisticLayout.setVisibility(View.VISIBLE);// 如果存在数据，显示“新增”按钮
        for (int i = 0; i < selectLogistics.size(); i++) {
            initLogisticLayout();
            // A final local is used so each row's listeners capture their own entry rather than
            // the shared fields, which change on the next loop pass.
            final SelectLogistic logistic = selectLogistics.get(i);
            logisticDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is kept in a field because the dialog's confirm handler has no other
                    // way to know which entry to delete.
                    deleteLogisticId = logistic.getId();
                    showDeleteDialog();
                }
            });
            logisticItemView.findViewById(R.id.logisitces_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
				/*
				 * 进入编辑物流界面 
				 */
                    Intent intent = new Intent(LogisticsManagementActivity.this, LogisticsEditorActivity.class);
                    Bundle bundle = new Bundle();
                    // Edit mode passes the tapped entry plus the full company list, with the same
                    // keys the add button uses.
                    bundle.putInt("type", LOGISTIC_MODIFY_TYPE);
                    bundle.putParcelable("logistic", logistic);
                    bundle.putParcelableArrayList("allLogistics", (ArrayList<? extends Parcelable>)allLogistics);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // The row is switched to display mode: the company name is disabled, the edit boxes
            // are hidden and the plain text views are shown instead.
            companyName.setEnabled(false);
            telephoneEdit.setVisibility(View.GONE);
            logisitcsPriceEdit.setVisibility(View.GONE);
            telephoneText.setVisibility(View.VISIBLE);
            logisitcsPriceText.setVisibility(View.VISIBLE);
            companyName.setText(selectLogistics.get(i).getSelectName());
            telephoneText.setText(selectLogistics.get(i).getTelephone());
            logisitcsPriceText.setText(selectLogistics.get(i).getPrice() + "");
            logisticPreIcon.setVisibility(View.GONE);
            logisticsLayout.addView(logisticItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 添加新的物流布局
     */
    public void addNewLogisticLayout() {
        // Showing the save text and hiding the add button means there is at most one blank entry
        // row on screen at a time.
        titleBar.showText();
        addLogisticLayout.setVisibility(View.GONE);// 隐藏“新增”按钮
        initLogisticLayout();
        // INVISIBLE, unlike GONE, keeps the icon's space, so the blank row keeps the same layout
        // as the listed rows.
        logisticDelete.setVisibility(View.INVISIBLE);
        companyName.setOnClickListener(new View.OnClickListener() {// 点击控件展示物流公司列表选择控件
            @Override
            public void onClick(View v) {
                // logisticDilaog stays null until the first list reply with a company list
                // arrives. Until then, tapping the company name does nothing.
                if (logisticDilaog != null) {
                    logisticDilaog.setOnWheelSelectedListener(new MyWheelDialog.OnWheelSelectedListener() {
                        @Override
                        public void onWheelSelected(int index, String text) {
                            logisticDilaog.dismiss();
                            companyName.setText(text);
                            // index maps straight into allLogistics because the wheel's names were
                            // built from that list in the same order.
                            selectLogistic = allLogistics.get(index);
                        }
                    });
                    logisticDilaog.show();
                }
            }
        });
        logisticsLayout.addView(logisticItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String reqKey, String result, PagingResult mPagingResult) {
        // Both clients report here, and reqKey tells the list reply apart from the save reply.
        if (reqKey.equals(GET_SELLER_LOGISTICS)) {
            if (isSuccess) {
                SellerLogisticsResponse rsp = GsonUtil.json2bean(result, SellerLogisticsResponse.class);
                // A null company list leaves the previous companies and wheel dialog untouched.
                if (rsp.getAllDistributionList() != null) {
				/*
				 * 重置物流公司数据，重新赋值。
				 */
                    allLogistics.clear();
                    allLogistics.addAll(rsp.getAllDistributionList());
                    List<String> logisticNames = new ArrayList<String>();
                    for (Logistic logistic : allLogistics) {
                        logisticNames.add(logistic.getName());
                    }
                    // A new wheel dialog is built for each reply, so the choices match the latest
                    // company list.
                    logisticDilaog = new MyWheelDialog(LogisticsManagementActivity.this, logisticNames);
                }
                if (rsp.getDistributionList() != null) {
				/*
				 * 重置已选物流数据，重新赋值 。
				 */
                    selectLogistics.clear();
                    selectLogistics.addAll(rsp.getDistributionList());
                    if (selectLogistics.size() > 0) {
                        titleBar.hideText();
                        addSelectLogisticLayout(selectLogistics);
                    } else {
                        if (logisticsLayout.getChildCount() == 0) {
                            addNewLogisticLayout();
                        }
                    }

                }
            }
        } else if (reqKey.equals(SAVE_SELLER_LOGISTICS)) {// 保存商家物流 （增加、修改、删除）时
            if (isSuccess) {
                // The layout is cleared before the reload so the reply handler starts from an
                // empty layout, whichever branch it takes.
                logisticsLayout.removeAllViews();//移除所有
                getSellerLogistics();//重新请求数据，刷新界面
                // The picked company is cleared, so the next inline add needs a fresh choice on
                // the wheel.
                selectLogistic=null;
                if (actionType == LOGISTIC_ADD_TYPE) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_add_success));
                } else if (actionType == LOGISTIC_DELETE_TYPE) {
                    ToolUtil.showShortToast(LogisticsManagementActivity.this,
                            getResources().getString(R.string.personal_center_delete_success));
                }
                actionType = 0;
            } else {
                // On failure, result is shown directly as the toast text, and actionType keeps its
                // value.
                ToolUtil.showShortToast(LogisticsManagementActivity.this, result);
            }
        }
    }

    @Override
    public void onPlatformFinishAll(String reqKey) {

    }

    @Override
    public void onPlatformException(String reqKey, Exception exception) {

    }

}
