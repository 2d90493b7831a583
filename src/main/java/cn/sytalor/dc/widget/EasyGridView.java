/*
 * Shows a grid of fixed-size image cells built from entries whose "icon" value is a Bitmap.
 * updateAdapter rebuilds dataList through initAdapterData, which subclasses can override, and then
 * refreshes the private ImageAdapter that draws dataList. Empty cells fill out the last row.
 * onItemClick ignores those empty cells and passes every other position to HandleGridView, or,
 * when isChildItem is set, to HandleGridViewWithChild together with childPosition.
 */
package cn.sytalor.dc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.sytalor.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片网格：每格一张图（数据项 "icon" 的 Bitmap），图片大小和列数取自属性
 * imagewidth、imageheight、columncount。最后一行不满时补空白格（blankItemCount 个）。
 * 点击图片回调 handleGridView.queryImage(position)（子项中的网格回调 handleGridViewWithChild）。
 * 子类改写 initAdapterData 决定显示哪些格子，例如 AddEasyGridView 在图片后面加一个添加按钮。
 */
public class EasyGridView extends GridView implements AdapterView.OnItemClickListener {

	/** 网格实际显示的格子（数据、按钮和补位的空白格） */
	protected List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/** 图片数据 */
	protected List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/** 添加按钮的图片 */
	protected Bitmap bmp_add;
	/** 最后一行补上的空白格数 */
	protected int blankItemCount;
	/** 是否是列表子项里的网格：是则回调 handleGridViewWithChild，并带上 childPosition */
	protected boolean isChildItem;
	protected int childPosition;
	protected HandleGridView handleGridView;
	protected HandleGridViewWithChild handleGridViewWithChild;

	private int imageWidth;
	private int imageHeight;
	private int columnCount;
	private ImageAdapter adapter = new ImageAdapter();

	public EasyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyGridView);
		// Image cells default to 60 dp square, and the grid to 4 columns, when the attributes are
		// missing.
		imageWidth = a.getDimensionPixelSize(R.styleable.EasyGridView_imagewidth, (int) (60 * density + 0.5f));
		imageHeight = a.getDimensionPixelSize(R.styleable.EasyGridView_imageheight, (int) (60 * density + 0.5f));
		columnCount = a.getInt(R.styleable.EasyGridView_columncount, 4);
		a.recycle();

		setNumColumns(columnCount);
		bmp_add = BitmapFactory.decodeResource(getResources(), R.drawable.upload_image_button_image);
		setOnItemClickListener(this);
		// The grid gets its adapter at once; it stays empty until data is filled and updateAdapter
		// is called again.
		updateAdapter();
	}

	/**
	 * 整理要显示的格子：全部图片数据，再补齐最后一行。
	 */
	protected void initAdapterData() {
		dataList.clear();
		// The same map objects are added, so the entries in dataList are the data entries
		// themselves.
		dataList.addAll(data);
		addBlankItem(dataList.size());
	}

	/**
	 * 按已有 num 个格子补齐最后一行的空白格，记下补了几个。
	 */
	protected void addBlankItem(int num) {
		// Cells needed to finish the last row: with 4 columns, 6 cells need (4 - 2) % 4 = 2, and 8
		// cells need (4 - 0) % 4 = 0, because the outer modulo turns a full row's 4 into 0.
		blankItemCount = (columnCount - num % columnCount) % columnCount;
		for (int i = 0; i < blankItemCount; i++) {
			dataList.add(new HashMap<String, Object>());
		}
	}

	/**
	 * 按当前数据重新整理格子并刷新网格。
	 */
	protected void updateAdapter() {
		initAdapterData();
		// setAdapter is called only the first time; later calls just notify the existing adapter.
		if (getAdapter() != adapter) {
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 空白格不响应
		if (position < dataList.size() - blankItemCount) {
			if (isChildItem) {
				if (handleGridViewWithChild != null) {
					handleGridViewWithChild.queryImage(childPosition, position);
				}
			} else {
				if (handleGridView != null) {
					handleGridView.queryImage(position);
				}
			}
		}
	}

	/**
	 * 网格的回调：点添加按钮、点某张图片。
	 */
	public interface HandleGridView {
		void addImage();

		void queryImage(int position);
	}

	/**
	 * 列表子项里的网格的回调，多带子项的位置。
	 */
	public interface HandleGridViewWithChild {
		void addImage(int childPosition);

		void queryImage(int childPosition, int position);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their size and scale type; only the picture is replaced.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			Object icon = dataList.get(position).get("icon");
			if (icon instanceof Bitmap) {
				imageView.setImageBitmap((Bitmap) icon);
			} else {
				// Cleared for cells without a Bitmap, so a recycled view doesn't keep showing an
				// earlier picture.
				imageView.setImageDrawable(null);
			}
			return imageView;
		}
	}
}
