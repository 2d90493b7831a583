/*
 * Binds each Folder to a row of the folder list, showing a thumbnail, the folder name with its
 * image count, the folder path and a checked mark. BaseReuseAdapter asks getItemViewLayoutId for
 * the row layout, then calls bindView with a holder whose position picks the Folder. A folder with
 * a null path is handled apart: its first entry is left out of both the thumbnail and the count.
 */
package cn.sytalor.dc.photo.chooser.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.photo.chooser.bean.Folder;
import cn.sytalor.dc.photo.chooser.bean.Image;

/**
 * 描述：文件夹的列表adapter
 */
public class FolderListAdapter extends BaseReuseAdapter<Folder> {


    public FolderListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId(int position) {
        return R.layout.item_chooseimg_type_folder;
    }

    @Override
    public void bindView(ViewHolder viewholder) {
        // getImages() is read below with no null check, so each bound Folder must have had at
        // least one addImage call.
        Folder folder = getItem(viewholder.getPosition());

        ImageView vimg = (ImageView) viewholder.getView(R.id.item_chooseimg_folder_img);
        TextView vinfo = (TextView) viewholder.getView(R.id.item_chooseimg_folder_info);
        TextView vpath = (TextView) viewholder.getView(R.id.item_chooseimg_folder_path);
        TextView vcheck = (TextView) viewholder.getView(R.id.item_chooseimg_folder_check);

        // The mark is set from the model on each bind, since a row view can be reused and still
        // show an earlier folder's state.
        vcheck.setSelected(folder.isChecked());
        // For a null path, the thumbnail uses the second entry and the count drops one, so 5
        // entries show "(4)"; the list needs at least two entries here, or get(1) throws.
        if (folder.getFolderPath() == null) {
            // 如果文件夹路径是空，就说明是“所有图片”
            PhotoUtils.showImageSmall(vimg, "file://" + folder.getImages().get(1).getImgPath());
            vinfo.setText(folder.getFolderName() + " (" + (folder.getImages().size() - 1) + ")");
            vpath.setText("");
        } else {
            // 显示对应文件夹下所有的照片
            PhotoUtils.showImageSmall(vimg, "file://" + folder.getImages().get(0).getImgPath());
            // Here every entry is counted, and the thumbnail comes from the first entry, so the
            // list must hold at least one.
            vinfo.setText(folder.getFolderName() + " (" + folder.getImages().size() + ")");
            vpath.setText(folder.getFolderPath());
        }
    }
}
