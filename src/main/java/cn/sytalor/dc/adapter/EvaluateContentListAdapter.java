/*
 * Lists doctor evaluations, with each row showing a doctorEvaluateBean's picture, doctor name,
 * satisfaction text and the counts for five rating grades. getView takes the bean at the position
 * and hands binding to the static ViewHolder.createView, which inflates or recycles the row and
 * fills it. The data arrives later through setList, not through the constructor.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.GetDoctorEvaluate;

import java.util.List;

/**
 * 评价列表adapter
 */
public class EvaluateContentListAdapter extends BaseAdapter {

    private Context context; // 上下文
    /**
     * Stays null until setList is called, and getCount and getItem dereference it, so setList must
     * come before the list view asks for rows.
     */
    private List<GetDoctorEvaluate.doctorEvaluateBean> list; // 数据源

    public EvaluateContentListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only swaps the reference, so notifyDataSetChanged must follow for a visible list to redraw.
     */
    public void setList(List<GetDoctorEvaluate.doctorEvaluateBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GetDoctorEvaluate.doctorEvaluateBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetDoctorEvaluate.doctorEvaluateBean info = getItem(position);
        return  ViewHolder.createView(info , R.layout.evaluate_content_list_item_layout, context, position, convertView, parent);
    }

    /**
     * 防止重复findViewById
     */
    public static class ViewHolder {
        ImageView dcHeadImage; // 头像
        TextView dcNameText; // 医生名称
        TextView dcDegreeText; // 好评度
        // 各种评价数目的text
        TextView tvGreatText, tvGoodText, tvGeneralText, tvNotGoodText, tvSoBadText ;

        /**
         * Static, so it needs no adapter instance and gets everything through its arguments.
         * Inflating with the parent and attachToRoot false applies the parent's layout params
         * without adding the view to it.
         */
        public static View createView(GetDoctorEvaluate.doctorEvaluateBean info, int resourceId,
                                      Context context, int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(resourceId, parent, false);
                holder.dcHeadImage = (ImageView) convertView.findViewById(R.id.dc_head_image_id);
                holder.dcNameText = (TextView) convertView.findViewById(R.id.dc_name_text_id);
                holder.dcDegreeText = (TextView) convertView.findViewById(R.id.dc_evaluate_good_degree_id);
                holder.tvGreatText = (TextView)convertView.findViewById(R.id.great_text_id);
                holder.tvGoodText = (TextView)convertView.findViewById(R.id.good_text_id);
                holder.tvGeneralText = (TextView)convertView.findViewById(R.id.general_text_id);
                holder.tvNotGoodText = (TextView)convertView.findViewById(R.id.not_good_text_id);
                holder.tvSoBadText = (TextView)convertView.findViewById(R.id.so_bad_text_id);
                // The holder is stored under a keyed tag whose key is a resource id, as
                // setTag(int, Object) requires. Because of this, the plain tag set to the position
                // at the end does not overwrite it.
                convertView.setTag(R.drawable.ic_search, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.drawable.ic_search);
            }
            String picUrl = info.getDoctorPicUrl() ;
            // A null or empty URL clears the image, so a recycled row never keeps the previous
            // doctor's picture.
            if(!TextUtils.isEmpty(picUrl)) {
                PhotoUtils.showImageRound(holder.dcHeadImage , picUrl );
            } else {
                holder.dcHeadImage.setImageDrawable(null);
            }
            holder.dcNameText.setText(info.getDoctorName());
            holder.dcDegreeText.setText(context.getResources().getString(R.string.degree_tip, info.getSatisfaction())); // 好评度
            // Each grade object must be non-null. A count such as 12 is passed as the string "12"
            // into that grade's format string.
            int greatNumber = info.getGreat().getEvaluateGradeNumber() ;
            holder.tvGreatText.setText(context.getResources().getString(R.string.great_tip,String.valueOf(greatNumber))); // 非常满意

            int goodNumber = info.getGood().getEvaluateGradeNumber() ;
            holder.tvGoodText.setText(context.getResources().getString(R.string.good_tip,String.valueOf(goodNumber))); // 满意
            int generalNumber = info.getGeneral().getEvaluateGradeNumber() ;
            holder.tvGeneralText.setText(context.getResources().getString(R.string.general_tip,String.valueOf(generalNumber))); // 一般
            int notGoodNumber = info.getNotGood().getEvaluateGradeNumber() ;
            holder.tvNotGoodText.setText(context.getResources().getString(R.string.not_good_tip, String.valueOf(notGoodNumber)));//不满意
            int soBadNumber = info.getSoBad().getEvaluateGradeNumber() ;
            holder.tvSoBadText.setText(context.getResources().getString(R.string.so_bad_tip, String.valueOf(soBadNumber)));//非常不满意

            // The plain tag records the last bound position, while the holder stays under the
            // keyed tag.
            convertView.setTag(position);
            return convertView;

        }

    }


}
