/*
 * Media settings screen that shows three spinners for audio format, video format and resolution,
 * each backed by a string-array resource. onCreate builds the spinners and their listeners first,
 * then moves each spinner to the position matching the value held in HoriConstants, so the widgets
 * must exist before that step runs. Each listener maps the chosen position back to a fixed string
 * and stores it through the matching HoriConstants save method, but only while
 * HoriConstants.sharedPreferences is non-null.
 */
package com.ralmenix.iit.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.sytalor.dc.R;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体设置
 */
public class SettingMediaActivity extends Activity implements View.OnClickListener {

	private List<String> listAudio, videoFormatList, resolutionList, bitRateList;

	private Spinner audio_spinner, video_spinner, video_resolution_spinner;

	private int currentResolutionPos;

	private static final int TYPE_AUDIOFORMAT = 0, TYPE_VIDEOFORMAT = 1,
			TYPE_RESOLUTION = 2, TYPE_BITRATE = 3;

	/**
	 * Order matters here: getDeployFromPreferences calls setSelection on the spinner fields, which
	 * stay null until initWidget has looked them up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_media);
		setTitle(R.string.iit_config);

		initWidget();
		initData();
		getDeployFromPreferences();

	}

	/**
	 * 初始化参数
	 */
	private void getDeployFromPreferences() {
		// 添加音频格式参数
		if (HoriConstants.audioFormat.equals("G.711a"))
			audio_spinner.setSelection(0);
		else if (HoriConstants.audioFormat.equals("G.711u"))
			audio_spinner.setSelection(1);

		// 添加视频格式参数
		video_spinner.setSelection(0);

		// 添加分辨率参数
		if (HoriConstants.resolution.equals("高清"))
			video_resolution_spinner.setSelection(0);
		else if (HoriConstants.resolution.equals("清晰"))
			video_resolution_spinner.setSelection(1);
		else if (HoriConstants.resolution.equals("普通"))
			video_resolution_spinner.setSelection(2);

		// The if chains above leave a spinner at its default first item when the stored string
		// matches none of the listed values; the resolution position itself is worked out
		// separately by AndroidUtils from the same stored string.
		currentResolutionPos = AndroidUtils
				.getResolutionPos(HoriConstants.resolution);

	}

	/**
	 * Looks up the three spinners and gives each an ArrayAdapter over its string-array resource;
	 * the item order in each array must match the positions that the listeners and
	 * getDeployFromPreferences map to strings.
	 */
	private void initWidget() {
		audio_spinner = (Spinner) findViewById(R.id.audio_spinner);
		video_spinner = (Spinner) findViewById(R.id.video_spinner);
		video_resolution_spinner = (Spinner) findViewById(R.id.video_resolution_spinner);

		// 设置spinner 适配器
		String[] audioItems = getResources().getStringArray(R.array.audio_format);
		ArrayAdapter<String> audio_adapter = new ArrayAdapter<String>(
				SettingMediaActivity.this,
				android.R.layout.simple_spinner_item, audioItems);
		audio_adapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		audio_spinner.setAdapter(audio_adapter);

		String[] videoItems = getResources().getStringArray(R.array.video_format);
		ArrayAdapter<String> video_adapter = new ArrayAdapter<String>(
				SettingMediaActivity.this,
				android.R.layout.simple_spinner_item, videoItems);
		video_adapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		video_spinner.setAdapter(video_adapter);

		String[] videoRItems = getResources().getStringArray(R.array.resolution);
		ArrayAdapter<String> video_resolution_adapter = new ArrayAdapter<String>(
				SettingMediaActivity.this,
				android.R.layout.simple_spinner_item, videoRItems);
		video_resolution_adapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		video_resolution_spinner.setAdapter(video_resolution_adapter);

		// Position 0 stores G.711a and position 1 stores G.711u; any other position, or a null
		// sharedPreferences, saves nothing.
		audio_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			    if (HoriConstants.sharedPreferences != null) {
			        if (position ==0)
			            HoriConstants.saveAudioFormat("G.711a");
			        else if (position == 1)
			            HoriConstants.saveAudioFormat("G.711u");
			    }
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Whatever position is chosen, the video format saved is always H.264.
		video_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			    if (HoriConstants.sharedPreferences != null) {
			        HoriConstants.saveVideoFormat("H.264");
                }
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		video_resolution_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
					    if (HoriConstants.sharedPreferences != null) {
                            // Positions 0, 1 and 2 map to the same three resolution strings that
                            // getDeployFromPreferences matches, so a saved value selects the same
                            // item on the next visit.
                            if (position == 0)
                                HoriConstants.saveResolution("高清");
                            else if (position == 1)
                                HoriConstants.saveResolution("清晰");
                            else if (position == 2) {
                                HoriConstants.saveResolution("普通");
                            }
                        }

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Gives each of the four list fields its own new, empty ArrayList.
	 */
	private void initData() {
		listAudio = new ArrayList<String>();
		videoFormatList = new ArrayList<String>();
		resolutionList = new ArrayList<String>();
		bitRateList = new ArrayList<String>();
	}

	@Override
	public void onClick(View v) {

	}

}
