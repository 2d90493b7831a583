/*
 * Turns chat text into a SpannableString where each bracketed face name found in FaceAdapter's
 * face map is drawn as a square image; all other text stays as plain characters.
 */
package cn.sytalor.dc.xmpp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.sytalor.dc.adapter.FaceAdapter;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天文字的显示辅助。
 */
public class XMPPHelper {

	/** 表情在文字中的写法，如 "[微笑]" */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 表情图标边长（dp） */
	private static final int FACE_SIZE_DP = 30;
	private static final int FACE_SIZE_SMALL_DP = 20;

	/**
	 * 把文字中的表情名（FaceAdapter 表情表中的 "[名称]"）换成表情图片，其余文字不变。
	 * 
	 * @param small 是否用小号表情
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		SpannableString value = SpannableString.valueOf(message);
		Map<String, Integer> faceMap = FaceAdapter.getFaceMap();
		// Converts dp to pixels: at density 2.0 a normal face is 60 px square and a small one 40
		// px.
		int size = (int) (context.getResources().getDisplayMetrics().density * (small ? FACE_SIZE_SMALL_DP : FACE_SIZE_DP));

		Matcher matcher = FACE_PATTERN.matcher(message);
		while (matcher.find()) {
			// Bracketed text that is not a key in the map, such as an unknown name, is left as
			// written.
			Integer resId = faceMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			// The span covers the brackets as well, so the whole "[name]" token is replaced by the
			// picture.
			value.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return value;
	}
}
