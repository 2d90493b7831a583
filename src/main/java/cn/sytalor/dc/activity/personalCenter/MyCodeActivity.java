/*
 * Shows a QR code built from the stored account, name and mobile number, drawn as a square 80% of
 * the screen width.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;
import cn.sytalor.dc.util.ImageUtil;

import roboguice.inject.InjectView;

public class MyCodeActivity extends BaseActivity{

    @InjectView(R.id.image_code_id)
    ImageView imageCode;


    @Override
    protected void setContentView() {
        setContentView(R.layout.my_code_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的二维码");
        String name = SharedPreferenceUtil.getString("NAME", "");
        String userAccount = SharedPreferenceUtil.getString("USER_ACCOUNT", "");
        String mobile = SharedPreferenceUtil.getString("MOBILE", "");
        // Stored values are joined into one string, e.g. "sytalor:u:A/n:B/p:C". A missing
        // preference leaves its segment empty.
        String codeStr = "sytalor:u:"+userAccount+"/n:"+name+"/p:"+mobile;
        DisplayMetrics dmm = new DisplayMetrics();
        dmm = getResources().getDisplayMetrics();
        // Height is also taken from widthPixels, so the image is square. For example, a 1080 px
        // wide screen gives 864 by 864.
        int width = (int) (dmm.widthPixels * 0.8);
        int height = (int) (dmm.widthPixels * 0.8);
        Bitmap bitmap=ImageUtil.createQRImage(codeStr, width, height);
        // If createQRImage returns null, the ImageView is left as the layout defines it.
        if (bitmap!=null)
        {
            imageCode.setImageBitmap(bitmap);
        }
    }
}
