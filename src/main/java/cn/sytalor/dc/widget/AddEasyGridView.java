/*
 * Grid that shows the data entries, then one add-button cell, then blank padding cells. A tap on
 * the add cell asks the callback to add an image and refreshes the adapter. A tap on a data cell
 * asks it to show that image. isChildItem chooses between the two callback interfaces.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * 实现  type 为 --add（在列表中提供加号按钮，从而实现添加功能）的GridView
 * 									例如 发布 库的图片列表等等  
 *
 */
public class AddEasyGridView extends EasyGridView{
 
 
	public AddEasyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	/**
	 * 初始化 固定的数据
	 */
	@Override
	protected void initAdapterData() {
		// dataList is rebuilt from data on every call, so repeated calls never duplicate entries,
		// and the add cell always sits right after the last data entry.
		dataList.clear();
		for(int i=0;i<data.size();i++){
			dataList.add(data.get(i));
		}
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("icon", bmp_add);  
	    dataList.add(map);
	    
	    // The count includes the add cell, so 3 images give num 4.
	    int num = dataList.size(); // 数组中实际的数据个数，以此个数为依据来处理空白位置。
		addBlankItem(num);
	}
	 
 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The add cell index is size minus blankItemCount minus 1, so size 6 with blankItemCount 2
		// gives index 3. Lower indexes are data cells, and taps on any higher index are ignored.
		if(position == dataList.size() - blankItemCount - 1 ){  //实现出现 添加按钮时，才可点击添加。（添加按钮之后会添加空白 item,所以需要计算得出）
			if(isChildItem){//选中的是 子类中的图片
				if(handleGridViewWithChild != null){
					handleGridViewWithChild.addImage(childPosition);
				}
			}else{
				if(handleGridView != null){//判断 回调接口是否设置
					handleGridView.addImage();
				}
			}
			updateAdapter();
		}else if(position < dataList.size() - blankItemCount - 1){ //未选中 添加按钮，查看图片那里的时候 ，需要减去空白itm 所占的位置。
			if(isChildItem){
				if(handleGridViewWithChild != null){
					handleGridViewWithChild.queryImage(childPosition,position);
				}
			}else{
				if(handleGridView != null){//判断 回调接口是否设置
					handleGridView.queryImage(position);
				}
			}
		}
	}
 
 
}
