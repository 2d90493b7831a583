/*
 * Static helpers for formatting millisecond times, converting dp to pixels, working out due dates
 * and pregnancy age from a 280-day term, copying assets to the cache, mapping remote URLs to files
 * under an external "fetus" folder, and downloading a URL into a file. A local file takes the base
 * name of the URL's last path segment, so a WAV URL and a BPM URL with the same base name become
 * name.wav and name.bpm side by side.
 */
package cn.sytalor.dc.fetus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import cn.sytalor.dc.app.DoctorClientApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class FetusUtils {
	public static String format(long time) {
		// Tenths of a second. Example: 125340 ms gives ms 3, sec 5, min 2, so "02:05.3"; minutes
		// wrap at 60 and hours are not shown.
		int ms = (int) ((time % 1000) / 100);

		long temp = time / 1000;
		int sec = (int) (temp % 60);

		temp = temp / 60;
		int min = (int) (temp % 60);

		int hour = (int) (temp / 60);

		return String.format("%02d:%02d.%d", min, sec, ms);
	}

	public static String formal2(int time) {
		// 时间，毫秒单位
		int total = time / 1000;

		int sec = total % 60;

		// 先转成分钟，再转成小时
		total = total / 60;
		int min = total % 60;

		int hour = total / 60;

		// Hours are dropped: 3725000 ms is 3725 s, so sec 5, min 62 % 60 = 2, giving "02:05".
		return String.format("%02d:%02d", min, sec);
	}

	public static String getAssetFilePath(String strFileName) {
		File file = new File(DoctorClientApplication.getInstance()
				.getCacheDir() + "/" + strFileName);
		// The asset is copied once; the path is returned even if the copy failed.
		if (!file.exists()) {
			try {
				InputStream is = DoctorClientApplication.getInstance()
						.getAssets().open(strFileName);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(buffer);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.getAbsolutePath();
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 50 dp at density 1.5 is 75.0, and adding 0.5 then
		// truncating gives 75.
		return (int) (dipValue * scale + 0.5f);
	}

	// A term is counted as 280 days (40 weeks). Example: 12w3d is 87 days, so the date is 193 days
	// from today. A count past 280 gives a date already gone: 42w gives 14 days ago.
	public static int[] getExpectedTime(int nowweek, int nowday) {
		int daycount = nowweek * 7 + nowday;
		int remain = 280 - daycount;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, remain);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int[] data = { year, month, day };
		return data;
	}

	public static String getExpectedTimeStr(int nowweek, int nowday) {
		int[] data = getExpectedTime(nowweek, nowday);
		return String.format("%04d-%02d-%02d", data[0], data[1], data[2]);
	}

	// The reverse of getExpectedTime: a due date 193 days ahead gives 280 - 193 = 87, so {12, 3}.
	// A date 1 to 6 days past gives {40, days past}; more than 280 days ahead, or 7 or more past,
	// gives null.
	public static int[] getWeekDayNum(long expectedtime) {
		Date ndate = new Date();
		Date edate = new Date(expectedtime);
		try {
			long daycount = daysBetween(ndate, edate);
			if (daycount <= 280 && daycount >= 0) {
				int remain = 280 - (int) daycount;
				return new int[] { remain / 7, remain % 7 };
			}else if(daycount < 0 && daycount >= -6){
				return new int[] { 40, (int)Math.abs(daycount) };
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	// The same sum as getExpectedTime, but counted from the recording time: 12w3d recorded gives a
	// date 193 days after it.
	public static String getYuChanQi(long audiotime, int week, int day) {
		int daycount = week * 7 + day;
		int remain = 280 - daycount;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(audiotime);
		calendar.add(Calendar.DATE, remain);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime());
	}

	private static long daysBetween(Date smdate, Date bdate)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The format-then-parse cuts both dates to midnight, so only calendar days count; the
		// rounding absorbs a daylight-saving hour.
		Date date = sdf.parse(sdf.format(smdate));
		Date date1 = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date1);
		long time2 = cal.getTimeInMillis();
		long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
		return between_days;
	}

	public static String getFileNamePrefix(String origname) {
		int index = origname.lastIndexOf('.');
		// "a.b.wav" gives "a.b"; a name with no dot comes back whole.
		return index >= 0 ? origname.substring(0, index) : origname;
	}

	public static String buildLocalFetusFileName(int weekcount, int daycount,
			long today) {
		// Example: 5, 3 and 1700 give "05_03_1700".
		return String.format("%02d_%02d_", weekcount, daycount) + today;
	}

	public static File findLocalRecordFile(String name) {
		String mediaPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File dir = new File(mediaPath);
		dir = new File(dir, "fetus");
		if (!dir.exists()) {
			// Creates only the last folder level.
			dir.mkdir();
		}
		return new File(dir, name + ".wav");
	}

	public static File findLocalWavFile(String httpurl) {
		int index = httpurl.lastIndexOf('/') + 1;
		int indexdot = httpurl.lastIndexOf('.');
		String name = httpurl.substring(index, indexdot);

		return findLocalRecordFile(name);
	}

	public static File findLocalRecordBPMFile(String name) {
		String mediaPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File dir = new File(mediaPath);
		dir = new File(dir, "fetus");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return new File(dir, name + ".bpm");
	}

	public static File findLocalBpmFile(String httpurl) {
		int index = httpurl.lastIndexOf('/') + 1;
		int indexdot = httpurl.lastIndexOf('.');
		String name = httpurl.substring(index, indexdot);
		return findLocalRecordBPMFile(name);
	}

	public static void syncDownFile(String urlstr, File savetarget)
			throws Exception {
		// Any old file is replaced; network and IO errors go to the caller, which deletes the
		// partial file.
		if (savetarget.exists()) {
			savetarget.delete();
		}
		savetarget.createNewFile();

		URL url = new URL(urlstr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream input = conn.getInputStream();
		OutputStream output = new FileOutputStream(savetarget);
		try {
			byte[] buffer = new byte[1024 * 4];
			int n = 0;
			// Copies in 4 KB chunks until end of stream; both streams are closed in finally, even
			// on failure.
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} finally {
			output.close();
			input.close();
		}
	}
}
