/*
 * Bottom-anchored dialog that lists a string array and reports the position and text of a tapped
 * row to an optional OnDataSelectedListener. The array is fixed at construction and the list is
 * built in onCreate, which runs when the dialog is first shown.
 */
package cn.sytalor.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sytalor.dc.R;

/**
 * 自定义 Dialog (建议：适用于数据少的，数据多的情况下，可以自行编写)
 * 注意：自定义Dialog 需要适配屏幕宽度 
 * @ClassName MyDialog 
 */
public class MyDialog extends Dialog{

	Context context;
	ListView list;
	String[] datas;	
	ArrayAdapter<String> adapter;
	/**
	 * Sets context and an empty datas array, since onCreate needs both to build the adapter.
	 */
	public MyDialog(Context context) {
		super(context);
		this.context = context;
		this.datas = new String[0];
	}
	
	/**
	 * 构造函数  （数据少时，最好使用此方法）
	 * @param context
	 * @param datas 数据
	 */
	public MyDialog(Context context,String[] datas) {
		// Unlike the one-argument constructor, this one applies the MyDialog style. The array is
		// kept as given, and later row taps index into it.
		super(context,R.style.MyDialog);
		this.context = context;
		this.datas = datas;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		list = (ListView) findViewById(R.id.data_list);
		// Each row inflates dialog_layout_item and shows its array entry in the row's data
		// TextView. An empty array leaves the list empty.
		adapter = new ArrayAdapter<String>(context, R.layout.dialog_layout_item, R.id.data, datas);
		list.setAdapter(adapter);
		Window window = getWindow(); 
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.dialogWindowAnim);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes datas directly, since no header rows are added. Without a
				// listener taps do nothing, and the dialog is not dismissed here in either case.
				if(onDataSelectedListener != null){
					onDataSelectedListener.onDataSelected(position,datas[position]);
				}
			}
		});
	}

	/**
	 * 数据被选中的监听器
	 */
	public interface OnDataSelectedListener{
		void onDataSelected(int position,String data);
	}
	
	public OnDataSelectedListener onDataSelectedListener;

	public OnDataSelectedListener getOnDataSelectedListener() {
		return onDataSelectedListener;
	}
	
	public void setOnDataSelectedListener(OnDataSelectedListener onDataSelectedListener) {
		this.onDataSelectedListener = onDataSelectedListener;
	}
	
}
