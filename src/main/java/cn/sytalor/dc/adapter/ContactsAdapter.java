/*
 * Binds a list of string-keyed records to rows of the cluster_member_item layout, showing each
 * record's "name" text and, when a "url" is given, an image loaded through FDImageLoader over a
 * default avatar. The constructor configures the loader once, and getView reads the records by
 * position and alternates two row backgrounds.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.util.FDImageLoader;
import cn.sytalor.dc.util.FDUnitUtil;

import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {
	
	/**
	 *  LayoutInflater独立出来，因为它是一个XML解释器  
			from():得到一个LayoutInflater实例  
			inflate():解析一个布局文件  
	 */
	private LayoutInflater mInflater;		

	private List<? extends Map<String, ?>> recordList;

	//Bitmapbutton图片相关
	private FDImageLoader fdImageLoader;
	Context context;

	
	public ContactsAdapter( Context c , List <? extends Map<String, ?>> data  ) {
		
		mInflater = LayoutInflater.from( c );
		this.recordList = data;
		this.context = c;
		
		//Bitmapbutton图片相关
		fdImageLoader = FDImageLoader.getInstance(context);
		// The loader from getInstance gets a storage subdirectory, a size limit and a corner
		// radius of 3 dp, converted to pixels for this context's screen density.
		fdImageLoader.setImageSubDirInSDCard("SmartMedical/imageViews");
		fdImageLoader.setImageUpperLimitPix(100);//图片自动压缩到100Ｘ100
		fdImageLoader.setBitmapShow(true);
		fdImageLoader.setRound(FDUnitUtil.dp2px(context, 3));
	} 

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.size();
	}

	@Override
	public long getItemId(int position) { 
		return recordList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		
		
		
		// Each call inflates a new row and does not reuse convertView, so no view state carries
		// over between positions.
		convertView = mInflater.inflate(R.layout.cluster_member_item, null);
		ImageView iv = (ImageView)convertView.findViewById(R.id.cluster_member_iv);
		TextView tv = (TextView)convertView.findViewById(R.id.cluster_member_tv);
		CheckBox cb = (CheckBox)convertView.findViewById(R.id.cluster_member_cb);
		
		cb.setVisibility(View.GONE);

		if( recordList.size() > 0){
			
			
			// Every record needs a non-null "name" value, since toString is called on it directly.
			tv.setText(recordList.get(position).get("name").toString());
			
			final String jid =  recordList.get(position).get("jid") + "";
			// Appending an empty string turns the value into text, so a missing key gives the text
			// "null" rather than a null reference.
			final String image_url = recordList.get(position).get("url") + "";
			
			//Bitmapbutton图片相关
			iv.setImageResource(R.drawable.user_default);
			
			if( !(image_url.equals(""))){
				fdImageLoader.displayImage(image_url, iv);
			}
			
			
			
			
			
			// Even positions take the first background and odd ones the second, e.g. position 4
			// uses bg1 and position 5 uses bg2.
			if( (position % 2) == 0){
				
				convertView.setBackgroundResource(R.drawable.health_record_item_bg1);
			}else{
				
				convertView.setBackgroundResource(R.drawable.health_record_item_bg2);
			}
		}
		return convertView;
	}

	
}
