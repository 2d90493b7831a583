/*
 * Feeds the image grid with two kinds of cells: an item whose imgSrc is 1 is a camera cell, and
 * any other item is a photo cell with a thumbnail and a check box. Clicks go to the ImageAction
 * that the hosting Context implements. The camera cell calls takePhoto, the thumbnail calls
 * previewItem, and the check box calls chooseItem and shows its return value as the new selection.
 * The same imgSrc value picks both the layout and the view type.
 */
package cn.sytalor.dc.photo.chooser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.chooser.action.ImageAction;
import cn.sytalor.dc.photo.chooser.bean.Image;

/**
 * 描述：图片列表的adapter
 */
public class ImageGridAdapter extends BaseReuseAdapter<Image>{

    private ImageAction mAction;

    public ImageGridAdapter(Context context) {
        super(context);
        // The Context must implement ImageAction, or this cast throws ClassCastException when the
        // adapter is built.
        this.mAction = (ImageAction) context;
    }

    @Override
    public int getItemViewLayoutId(int position) {
        return getItem(position).getImgSrc() == 1 ? R.layout.item_chooseimg_type_camera : R.layout.item_chooseimg_type_image;
    }

    @Override
    public void bindView(ViewHolder viewholder) {
        Image image = getItem(viewholder.getPosition());
        if (image.getImgSrc() == 1) {
            bindCameraView(viewholder);
        } else {
            bindImageView(image, viewholder);
        }
    }

    /**
     * 相机item点击事件
     */
    private void bindCameraView(final ViewHolder viewholder) {
        viewholder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAction.takePhoto();
            }
        });
    }

    /**
     * 照片的点击事件
     */
    private void bindImageView(Image image, final ViewHolder viewholder) {
        ImageView vimg = (ImageView) viewholder.getView(R.id.item_chooseimg_img);
        vimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so a
                // reused row reports its current item.
                mAction.previewItem(viewholder.getPosition());
            }
        });

        final TextView vcheck = (TextView) viewholder.getView(R.id.item_chooseimg_img_check);
        vcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark follows chooseItem's answer, so a refused choice (false) leaves the box
                // unselected.
                vcheck.setSelected(mAction.chooseItem(viewholder.getPosition()));
            }
        });
        // Reset from the model on each bind so that a reused view does not keep an old check.
        vcheck.setSelected(image.isImgChecked());

        PhotoUtils.showImageSmall(vimg, "file://" + image.getImgPath());
    }

    /**
     * 相机和图片两种布局的视图
     * @return 条目布局视图的个数
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 返回当前条目的类型
     * @param position
     * @return 条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // Android adapters need this value in 0..getViewTypeCount()-1, so imgSrc must be 0 or 1
        // for every item.
        return getItem(position).getImgSrc();
    }
}
