/*
 * Per-account gesture-lock storage in the gesture_lock SharedPreferences file, keyed by account
 * with a hex digest from hash as the value.
 */
package cn.sytalor.dc.lock;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的存取，按账号分开保存。只保存图案的 SHA-256 摘要（以账号加盐），不保存图案本身。
 * 图案按点的顺序记为数字串，点 (row, column) 记为 row * 3 + column。
 */
public class LockPatternUtils {

	private static final String PREFS_NAME = "gesture_lock";

	private SharedPreferences mPreferences;
	private String mAccount;

	public LockPatternUtils(Context context, String account) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mAccount = account;
	}

	/** 本账号是否已设置手势密码 */
	public boolean savedPatternExists() {
		// Only the presence of the account key is tested; the stored digest is not checked.
		return mPreferences.contains(mAccount);
	}

	/** 保存本账号的手势密码，替换原有的 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes synchronously before returning.
		mPreferences.edit().putString(mAccount, hash(pattern)).commit();
	}

	/**
	 * 图案是否与本账号保存的一致。没有保存过图案时没有可比对的，返回 true。
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String stored = mPreferences.getString(mAccount, null);
		if (stored == null) {
			return true;
		}
		return stored.equals(hash(pattern));
	}

	/** 删除本账号的手势密码 */
	public void clearLock() {
		mPreferences.edit().remove(mAccount).commit();
	}

	private String hash(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// One digit per cell only while row and column stay within 0..2; for example
			// (0,0),(1,1),(2,2) gives "048".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The input is "account:048" in that example, so two accounts with the same pattern
			// store different digests.
			byte[] bytes = digest.digest((mAccount + ":" + sb).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking gives two hex digits per byte, 64 characters for the 32-byte digest.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both SHA-256 and UTF-8 are required on every Java platform; these checked exceptions
			// are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
