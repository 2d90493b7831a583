/*
 * Base of the request messages: each instance builds its header once, at construction. The header
 * token comes from shared preferences under TOKEN and falls back to a fixed default when missing
 * or empty.
 */
package cn.sytalor.dc.platform;

import android.text.TextUtils;

import cn.sytalor.dc.preference.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseMessage {

	private Header header = new Header();

	@Override
	public String toString() {

		return "token:" + header.token + ",time_stamp:" + header.time_stamp;
	}

	private class Header {
		private String token = SharedPreferenceUtil.getString("TOKEN",
				"12345678901234567890000");
		private String time_stamp;

		public Header() {
			super();
			if (TextUtils.isEmpty(token)) {
				token = "12345678901234567890000";
			}
			// The stamp has second precision, so two messages built within the same second carry
			// the same stamp.
			time_stamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
		}
	}

}
