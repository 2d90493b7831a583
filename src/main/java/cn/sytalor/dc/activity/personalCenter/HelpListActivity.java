/*
 * Lists help topic titles from a string resource array and opens each one in the detail screen. A
 * second resource array supplies, at the same index, the value appended to a base address built
 * from shared preferences. The title and the full URL are passed to the detail screen as intent
 * extras.
 */
package cn.sytalor.dc.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.preference.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class HelpListActivity extends BaseActivity {

	public static String TAG = "HelpDetailActivity";

	@InjectView(R.id.help_listview)
	ListView listview;

	/**
	 * Binds each row map's "title" key to the help_title view in every list item.
	 */
	String[] from = { "title" };
	int[] to = { R.id.help_title };
	String[] titleArray;
	String[] imgParamArray;

	private String HTTP_ADDRESS = SharedPreferenceUtil.getString("HTTP_SCHEME", "http") +"://"+ SharedPreferenceUtil.getString("HTTP_SERVER", "www.help-server.example")
			+":"+SharedPreferenceUtil.getString("HTTP_PORT", "80")+"/chims/andoird_dc_help/index.jsp?img=";




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.personal_center_app_help);

		titleArray = getResources().getStringArray(R.array.help_title);
		imgParamArray = getResources().getStringArray(R.array.help_img_param);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		Map<String, String> map = null;

		for (String string : titleArray) {
			map = new HashMap<String, String>();
			map.put("title", string);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.help_list_item, from, to);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The two arrays are separate resources, so tapping a row whose index is past the
				// end of either array does nothing.
				if (position < titleArray.length && position < imgParamArray.length) {
					String title = titleArray[position];
					String imgParam = imgParamArray[position];

					Intent intent = new Intent(HelpListActivity.this, HelpDetailActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", String.format("%s%s", HTTP_ADDRESS, imgParam));
					startActivity(intent);
				}
			}
		});

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_help_list);
	}
}
