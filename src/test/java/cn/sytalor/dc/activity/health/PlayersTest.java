package cn.sytalor.dc.activity.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.fetus.FetusListActivity;
import cn.sytalor.dc.fetus.FetusPlayActivity;
import cn.sytalor.dc.fetus.FetusUtils;
import cn.sytalor.smartmedical.util.ecg.DrawWave;
import cn.sytalor.smartmedical.util.ecg.Thumbnail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ECG recordings and the fetal-heart recordings: their lists, download and playback. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest extends HealthTestBase {

	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** How many samples the scrolling wave has been given (its write position). */
	private static int fed(DrawWave wave) throws Exception {
		return (Integer) field(wave, DrawWave.class, "arraycnt");
	}

	/** Logs in and opens 张三's ECG recordings from his chat, all seven listed. */
	private ECGMonitoringActivity openEcgList() throws Exception {
		login();
		SelfExaminationActivity self = open(openChat("pat2001", "张三"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		ECGMonitoringActivity ecgList = open(self, R.id.ecg_monitoring, ECGMonitoringActivity.class);
		// one recording every fourth day, the oldest first
		waitForRows((ListView) ecgList.findViewById(R.id.historical_records_list), 7);
		return ecgList;
	}

	@Test
	public void ecgListDownloadsAndPlaysPagesWithPauseAndResume() throws Exception {
		ECGMonitoringActivity ecgList = openEcgList();
		ListView list = (ListView) ecgList.findViewById(R.id.historical_records_list);
		String atTime = LocalDate.now().minusDays(12) + " 10:00:00";
		View row = rows(list).getView(4, null, list);
		assertEquals(atTime, ((TextView) row.findViewById(R.id.time)).getText().toString());
		list.performItemClick(row, 4, 4);
		final ECGDataPlayActivity play = start(ecgList, ECGDataPlayActivity.class);

		// two files downloaded: two pages
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1/2".equals(text(play, R.id.ecg_select_btn));
			}
		});
		assertEquals(atTime, text(play, R.id.ecg_time));
		assertEquals("X2", text(play, R.id.ecg_gain));
		assertEquals("HR=72", text(play, R.id.ecg_average_hr));

		// the screen draws the thumbnail: playback starts and the page frame moves on
		final Thumbnail thumb = (Thumbnail) play.findViewById(R.id.wave_thumbnail_view);
		thumb.draw(new Canvas(Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888)));
		final DrawWave wave = play.waveLineView;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return (Float) field(thumb, Thumbnail.class, "rectStart") > 1;
			}
		});

		play.findViewById(R.id.ecg_play_control).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.ecg_status).getVisibility());
		Thread.sleep(50);
		final int paused = fed(wave);
		Thread.sleep(200);
		assertEquals(paused, fed(wave));
		play.findViewById(R.id.ecg_play_control).performClick();
		assertEquals(View.GONE, play.findViewById(R.id.ecg_status).getVisibility());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return fed(wave) != paused;
			}
		});

		// the page picker shows the second file
		play.findViewById(R.id.ecg_select_btn).performClick();
		AlertDialog pages = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pages).clickOnItem(1);
		pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", text(play, R.id.ecg_select_btn));
		assertEquals(LocalDate.now().minusDays(12) + " 10:00:10", text(play, R.id.ecg_time));
		// a confirm without a tap keeps the page shown, whatever an earlier, cancelled choice was
		play.findViewById(R.id.ecg_select_btn).performClick();
		pages = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(pages).clickOnItem(0);
		pages.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		play.findViewById(R.id.ecg_select_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", text(play, R.id.ecg_select_btn));

		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A recording whose files are gone from the file server: the player says so and closes. */
	@Test
	public void ecgPlayerClosesWithANoticeWhenTheDownloadFails() throws Exception {
		ECGMonitoringActivity ecgList = openEcgList();
		ListView list = (ListView) ecgList.findViewById(R.id.historical_records_list);
		list.performItemClick(rows(list).getView(0, null, list), 0, 0);
		Intent next = waitForNextActivity(ecgList);
		next.putExtra("httpUrl", next.getStringExtra("httpUrl").replace(".ecg", "-gone.ecg"));
		final ECGDataPlayActivity play = Robolectric.buildActivity(ECGDataPlayActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return play.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("下载失败"));
	}

	@Test
	public void fetalHeartListDownloadsAndPlaysWithWeeksAndDays() throws Exception {
		login();
		SelfExaminationActivity self = open(openChat("pat2002", "李梅"), R.id.check_up_self_btn_id,
				SelfExaminationActivity.class);
		FetusListActivity fetus = open(self, R.id.fetal_heart_beat, FetusListActivity.class);
		ListView list = (ListView) fetus.findViewById(R.id.fetus_list_record_list);
		// one recording every third day of the last month, the oldest first
		LocalDate today = LocalDate.now();
		int count = (int) ChronoUnit.DAYS.between(today.minusMonths(1), today) / 3;
		waitForRows(list, count);
		assertEquals("李梅", text(fetus, R.id.fetus_list_name));
		// 3 days ago she was 196 - 3 = 193 days (27 weeks 4 days) pregnant
		View row = list.getAdapter().getView(count - 1, null, list);
		assertEquals("27周04天", ((TextView) row.findViewById(R.id.item_week_day_text_id)).getText().toString());
		list.performItemClick(row, count - 1, count - 1);
		final FetusPlayActivity play = start(fetus, FetusPlayActivity.class);
		final String due = today.minusDays(3).plusDays(280 - 193).toString();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(play, R.id.fetus_play_info).endsWith(due);
			}
		});
		assertEquals("李梅    27周4天   预产期: " + due, text(play, R.id.fetus_play_info));
		// past term the due date lies before the recording: at 42 weeks, 14 days before it
		assertEquals("2026-03-06", FetusUtils.getYuChanQi(new GregorianCalendar(2026, 2, 20, 12, 0).getTimeInMillis(), 42, 0));

		// the downloaded WAV plays (the media player is a stand-in: it is told the file's length)
		String wav = play.getIntent().getStringExtra("key_urls");
		java.io.File file = FetusUtils.findLocalWavFile(wav.split(";")[0]);
		assertTrue(file.length() > 44);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		play.findViewById(R.id.fetus_play_action).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(play, R.id.fetus_play_time).endsWith("00:03");
			}
		});
	}
}
