/*
 * Collects one commodity version from four text fields, checks them in a fixed order and returns a
 * single CommodityVersionList to the calling screen. Each failed check shows a short toast, stops
 * at that check and leaves the screen open. On success the item goes back under
 * "addGoodBaseInfoItem" with result code 40, the code AddGoodInfoActivity's onActivityResult looks
 * for. The static number checks repeat those in AddGoodInfoActivity.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.platform.GetSellerCommodityDetail;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectView;

/**
 * 选择和添加商品的描述
 * 
 */

public class AddGoodInfoItemActivity extends BaseActivity {

    /** 标题栏对象 */
    private OneTextTitleBar titleBar;

    @InjectView(R.id.type_content_id)
    EditText typeText;

    @InjectView(R.id.delete_this_good_info_id)
    ImageView deleteGoodInfo;

    @InjectView(R.id.color_and_size_text_id)
    EditText colorAndSizeText;

    @InjectView(R.id.stockquantity_text_id)
    EditText stockquantityText;

    @InjectView(R.id.price_text_id)
    EditText priceText;

    @Override
    protected void setContentView() {
        setContentView(R.layout.add_good_base_info_item_layout);
    }

    @Override
    protected DoctorTitleBar createTitleBar() {

        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.service_of_add_good_info_title));
        String text = getResources().getString(R.string.service_of_good_setting_attribute_save);
        titleBar.setText(text);
        // The delete icon is hidden because this form edits a single item.
        deleteGoodInfo.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_right_layout_text:
                // Text is read untrimmed; TextUtils.isEmpty below only rejects zero-length text,
                // so a model of "  " passes.
                String model = typeText.getText().toString();
                String type = colorAndSizeText.getText().toString();
                String stockQuantity = stockquantityText.getText().toString();
                String price = priceText.getText().toString();
                if (TextUtils.isEmpty(model)) {
                    String showText = getResources().getString(R.string.service_of_model_is_null);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }
                if (TextUtils.isEmpty(type)) {
                    String showText = getResources().getString(R.string.service_of_type_is_null);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }

                if (TextUtils.isEmpty(stockQuantity)) {
                    String showText = getResources().getString(R.string.service_of_stockquantity_is_null);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }
                // isInteger runs before Integer.valueOf, so the conversions below cannot throw;
                // "3.5" is rejected here.
                if (!isInteger(stockQuantity)) {
                    String showText = getResources().getString(R.string.service_of_stock_is_wrong_tip);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }

                // Zero and negative stock, such as "0" or "-2", are rejected.
                if (Integer.valueOf(stockQuantity) <= 0) {
                    String showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }

                if (TextUtils.isEmpty(price)) {
                    String showText = getResources().getString(R.string.service_of_price_is_null);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }
                // isNumber admits "12" or "12.5"; "1e3" fails because isDouble needs a dot.
                if (!isNumber(price)) {
                    String showText = getResources().getString(R.string.service_of_put_good_price_wrong_hint);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }

                // A value such as "0.0" parses but is rejected here, so the returned price is
                // always positive.
                if (Double.valueOf(price) <= 0) {
                    String showText = getResources().getString(R.string.service_of_put_price_is_wrong);
                    ToolUtil.showShortToast(getApplicationContext(), showText);
                    return;
                }

                // The constructor takes type before model; stock and price are converted from text
                // that passed the checks above.
                GetSellerCommodityDetail.CommodityVersionList commodityVersionBean = new GetSellerCommodityDetail.CommodityVersionList(
                        type, model, Integer.valueOf(stockQuantity), Double.valueOf(price));
                Intent data = new Intent();
                data.putExtra("addGoodBaseInfoItem", commodityVersionBean);
                // Result code 40 is the only code the list screen reads an item from.
                setResult(40, data);
                finish();
                break;
        }
    }

    /**
     * True only when Integer.parseInt accepts str: "42" passes, "4.0", "" and out-of-range values
     * fail.
     */
    public static boolean isInteger(String str) {
        boolean bool = false;
        try {
            Integer.parseInt(str);
            bool = true;
        } catch (NumberFormatException e) {

        }
        return bool;
    }

    /**
     * True only when Double.parseDouble succeeds and str contains a dot: "9.99" passes, "9" fails
     * here.
     */
    public static boolean isDouble(String str) {
        boolean bool = false;
        try {
             Double.parseDouble(str);
         
             if(str.contains(".")){
         		bool = true;
         	}
         	
         } catch(NumberFormatException e){}
         
        return bool;
    }

    /**
     * Passes whole numbers through isInteger and dotted decimals through isDouble.
     */
    public static boolean isNumber(String str) {

        return isInteger(str) || isDouble(str);
    }
}
