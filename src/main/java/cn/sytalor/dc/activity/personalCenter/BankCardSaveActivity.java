/*
 * Lets the user add a bank card or edit an existing one, then posts the card to the server.
 * onCreate picks the mode from the intent extras. Editing fills the form from the passed card and
 * locks its type. Adding requests the list of card types and builds a wheel dialog for picking
 * one. onClick checks the form and calls saveBankCard, and onPlatformExecuted handles both server
 * replies, telling them apart by the tag each request was sent with. cardId is null when adding,
 * and both the save request and the reply handling read it.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.GetBankCardMessage;
import cn.sytalor.dc.platform.GetBankCardTypeMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SaveBankCardMessage;
import cn.sytalor.dc.platform.bean.BankCardEntity;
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
 * Description: 个人中心：银行卡-添加、修改银行卡
 */
public class BankCardSaveActivity extends BaseActivity implements PlatformExecuteListener {
    private static final String TAG = "BankCardSaveActivity";
    /**
     * Tags passed to httpPost and handed back as the type argument of onPlatformExecuted, so each
     * reply reaches its own branch.
     */
    private static final String SAVE_BANK_CARD = "SaveBankCardMessage";
    private static final String GET_BANK_CARD_TYPE = "GetBankCardTypeMessage";

    @InjectView(R.id.bank_card_type_layout)
    LinearLayout bankCardTypeLayout;       // 银行卡类型View
    @InjectView(R.id.bank_card_number)
    EditText     bankCardNumber;           // 银行卡号
    @InjectView(R.id.bank_card_name)
    EditText     bankCardName;             // 持卡人姓名
    @InjectView(R.id.bank_card_phone)
    EditText     bankCardPhone;            // 手机号
    @InjectView(R.id.bank_card_type_next_icon)
    ImageView    nextIcon;                 // 选择银行卡类型icon
    @InjectView(R.id.bank_card_type)
    TextView     bankCardType;             // 银行卡类型

    /**
     * Filled from the card type reply. typeNames holds their names in the same order, so one wheel
     * position indexes both lists.
     */
    private List<GetBankCardTypeMessage.BankCardType> bankCardTypes = new ArrayList<GetBankCardTypeMessage.BankCardType>();   // 银行卡类型bean集合
    private List<String>       typeNames         = new ArrayList<String>();         // 银行卡类型名称集合
    private BankCardEntity     bankCard;                                            // 银行卡bean
    /**
     * Null in add mode and set only from the edited card. Whether it is null selects the add or
     * the modify toast after saving.
     */
    private String             cardId;                                              // 银行卡id
    private AsyncHttpClientUtils clientUtilsAddBankCard;                                      // 添加银行卡
    private AsyncHttpClientUtils clientUtilsGetBankCardType;                                  // 获取银行卡类型
    /**
     * Card type code sent to the server. It is chosen in the wheel dialog when adding and copied
     * from the card when editing. Saving is refused while it is null or empty.
     */
    private String             bankCardValue;                                       // 返回给服务端所需要的银行卡类型value
    private MyWheelDialog      typeDialog;                                          // 选择银行卡类型Dialog
    private OneTextTitleBar    titleBar;                                            // 添加银行卡标题栏

    @Override
    protected void setContentView() {
        setContentView(R.layout.personal_center_bank_card_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setText(getResources().getString(R.string.personal_center_save));
        // Separate clients for the two requests, both reporting back to this activity as its
        // PlatformExecuteListener.
        this.clientUtilsAddBankCard = new AsyncHttpClientUtils(this, this, true, null);
        this.clientUtilsGetBankCardType = new AsyncHttpClientUtils(this, this, true, null);
        Bundle bundle = getIntent().getExtras();
        // Any extras mean edit mode, reading the card from the "bankCard" parcelable. The type row
        // is hidden and made unclickable, so the type stays the card's own.
        if (bundle != null) {
            setTitle(getResources().getString(R.string.personal_center_bank_card_modify));
            nextIcon.setVisibility(View.INVISIBLE);
            bankCardTypeLayout.setClickable(false);
            bankCard = (BankCardEntity) bundle.getParcelable("bankCard");
            cardId = bankCard.getId();
            bankCardType.setText(bankCard.getCardTypeName());
            bankCardNumber.setText(bankCard.getCardNo());
            bankCardName.setText(bankCard.getName());
            bankCardPhone.setText(bankCard.getMobile());
            bankCardValue = bankCard.getCardType();
        } else {
            setTitle(getResources().getString(R.string.personal_center_bank_card_add));
            bankCardTypeLayout.setOnClickListener(this);
            // Add mode is the only path that gives the type row a click listener. The type request
            // is sent before the dialog is built, and the dialog is shown only once the reply has
            // filled typeNames.
            getBankType();
            createDialog();
        }

    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    /**
     * Description: 初始化银行卡类型Dialog
     */
    public void createDialog() {
        typeDialog = new MyWheelDialog(this, typeNames);
        // The picked position indexes bankCardTypes: position 2 takes the third type's value. This
        // lines up because typeNames was built from that list in order.
        typeDialog.setOnWheelSelectedListener(new MyWheelDialog.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                typeDialog.dismiss();
                bankCardType.setText(data);
                bankCardValue = bankCardTypes.get(position).getValue();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String tip = null;
        switch (v.getId()) {
            case R.id.bank_card_type_layout:     // 选择银行卡类型
                // typeNames is empty before the type reply arrives, or if the reply had no list,
                // and the tap is then ignored.
                if (!typeNames.isEmpty()) {
                    typeDialog.show();
                }
                break;
            case R.id.view_right_layout_text:    // 保存
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: type, then empty number, name and phone, then card number format, then
                // phone format.
                if (bankCardValue == null || bankCardValue.isEmpty()) {
                    tip = getResources().getString(R.string.personal_center_bank_card_type_isempty);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                if (bankCardNumber.getText().toString().trim().isEmpty()) {
                    tip = getResources().getString(R.string.personal_center_bank_card_number_isempty);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                if (bankCardName.getText().toString().trim().isEmpty()) {
                    tip = getResources().getString(R.string.personal_center_bank_card_name_isempty);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                if (bankCardPhone.getText().toString().trim().isEmpty()) {
                    tip = getResources().getString(R.string.personal_center_bank_card_mobile_isempty);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                if (!ClassPathResource.checkBankCard(bankCardNumber.getText().toString().trim())) {
                    tip = getResources().getString(R.string.personal_center_bank_card_number_error);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                if (!ClassPathResource.isMobileNO(bankCardPhone.getText().toString().trim())) {
                    tip = getResources().getString(R.string.personal_center_bank_card_mobile_error);
                    ToolUtil.showShortToast(this, tip);
                    break;
                }
                // Number, name and phone are sent as typed, without trimming. The ID number
                // argument is always an empty string.
                saveBankCard(cardId, bankCardNumber.getText().toString(), bankCardValue, bankCardName.getText()
                                                                                                     .toString(), "",
                        bankCardPhone.getText().toString());
                break;
        }
    }

    /**
     * Description:保存银行卡
     * @param cardId 银行卡Id
     * @param cardNo 银行卡号
     * @param cardType 银行卡类型
     * @param name 持卡人姓名
     * @param sfzh 身份证号
     * @param mobile 手机号
     */
    public void saveBankCard(String cardId, String cardNo, String cardType, String name, String sfzh, String mobile) {
        // A phone number that fails the format check shows a toast and sends nothing.
        if (!ClassPathResource.isMobileNO(mobile)) {
            String thing = getResources().getString(R.string.personal_center_input_number_error);
            ToolUtil.showShortToast(this, thing);
        } else {

            // cardId is null when adding and the card's id when editing. It is the only argument
            // that differs between the two modes.
            this.clientUtilsAddBankCard.httpPost(SAVE_BANK_CARD, "/hrs/servlet/saveBankCard",
                    new SaveBankCardMessage(cardId, cardNo, cardType, name, sfzh, mobile));
        }
    }

    /**
     * Description: 获取银行卡类型
     */
    public void getBankType() {
        this.clientUtilsGetBankCardType.httpPost(GET_BANK_CARD_TYPE, "/hrs/servlet/getBankCardType",
                new GetBankCardMessage());
    }

    @Override
    public void onPlatformExecuted(boolean success, String type, String response, AsyncHttpClientUtils.PagingResult pagingResult) {
        String tip = null;
        // Save reply: success shows a long toast and closes the screen, while failure shows a
        // toast and leaves the form open. cardId picks the modify or add wording.
        if (type.equals(SAVE_BANK_CARD)) {
            if (success) {
                if (cardId != null) {
                    tip = getResources().getString(R.string.personal_center_bank_card_modify_success);
                } else {
                    tip = getResources().getString(R.string.personal_center_bank_card_add_success);
                }
                ToolUtil.showLongToast(this, tip);
                finish();
            } else {
                if (cardId != null) {
                    tip = getResources().getString(R.string.personal_center_bank_card_modify_failure);
                } else {
                    tip = getResources().getString(R.string.personal_center_bank_card_add_failure);
                }
                ToolUtil.showShortToast(this, tip);
            }
        } else if (type.equals(GET_BANK_CARD_TYPE)) {
            // A failed type request shows nothing. A reply without a list shows the load-failure
            // toast. A reply with a list replaces bankCardTypes and appends each name to
            // typeNames, which lets the type dialog open.
            if (success) {
                GetBankCardTypeMessage.GetBankCardTypeResponse rsp =
                        (GetBankCardTypeMessage.GetBankCardTypeResponse) GsonUtil.json2bean(response,
                                GetBankCardTypeMessage.GetBankCardTypeResponse.class);
                if (rsp.getList() != null) {
                    bankCardTypes = rsp.getList();
                    for (GetBankCardTypeMessage.BankCardType bankCardType : bankCardTypes) {
                        typeNames.add(bankCardType.getName());
                    }
                } else {
                    tip = getResources().getString(R.string.personal_center_bank_card_type_get_failure);
                    ToolUtil.showShortToast(this, tip);
                }
            }
        }
    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }
}
