/*
 * Shows order evaluations, one row each, with the order number, product text, customer name and
 * the buyer's remark and time. Each row also shows either the seller's reply or a reply button.
 * Tapping the customer area opens ChatActivity for the evaluation's creator, and tapping the reply
 * button opens EvaluationReplyActivity with the evaluation id. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.customerManagement.ChatActivity;
import cn.sytalor.dc.activity.personalCenter.EvaluationReplyActivity;
import cn.sytalor.dc.platform.bean.EvaluationBean;

import java.util.List;

public class EvaluationListAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater mInflater;
    private List<EvaluationBean> evaluationList;


    /**
     * The inflater comes from the context's LAYOUT_INFLATER_SERVICE, and the list is kept as
     * passed, so getCount follows its current size.
     */
    public EvaluationListAdapter(Context con, List<EvaluationBean> evaluationList) {
        this.context = con;
        mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.evaluationList = evaluationList;
    }

    @Override
    public int getCount() {
        return evaluationList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; getView indexes the list
        // directly without this check.
        return (position < evaluationList.size()) ? evaluationList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView orderNumber, orderName, customeName;
        TextView buyerText, buyerTime, sellerText, sellerTime, sellerReply;
        LinearLayout customeLayout, sellerLayout;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final EvaluationBean evaluation = evaluationList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.personal_center_evaluation_list_item, null);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.orderName = (TextView) convertView.findViewById(R.id.order_product_name);
            holder.customeName = (TextView) convertView.findViewById(R.id.order_custome_name);
            holder.buyerText = (TextView) convertView.findViewById(R.id.evaluate_buyer_text);
            holder.buyerTime = (TextView) convertView.findViewById(R.id.evaluate_buyer_time);//评价时间
            holder.sellerText = (TextView) convertView.findViewById(R.id.evaluate_seller_text);//商家评价
            holder.sellerTime = (TextView) convertView.findViewById(R.id.evaluate_seller_time);//商家评价时间
            holder.sellerReply = (TextView) convertView.findViewById(R.id.evaluate_seller_reply);
            holder.customeLayout = (LinearLayout) convertView.findViewById(R.id.order_custome_contact);
            holder.sellerLayout = (LinearLayout) convertView.findViewById(R.id.evaluate_seller_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on each bind and capture this position's evaluation, so a
        // recycled row opens chat or reply for the bean it now shows.
        holder.customeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent fdChatIntent = new Intent(context, ChatActivity.class);
                // The creator string becomes the intent's data URI, and alias and avatar come from
                // the user name and image path. Both service extras carry the literal text "null".
                Uri uri = Uri.parse(evaluation.getCreator());
                fdChatIntent.setData(uri);
                fdChatIntent.putExtra("alias", evaluation.getUserName());
                fdChatIntent.putExtra("avatar", evaluation.getImgPath());
                fdChatIntent.putExtra("service_id", "null");
                fdChatIntent.putExtra("service_type", "null");
                context.startActivity(fdChatIntent);
            }
        });
        holder.sellerReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, EvaluationReplyActivity.class);
                intent.putExtra("evaluationId", evaluation.getId());
                context.startActivity(intent);
            }
        });
        holder.orderNumber.setText(evaluation.getOrderNo());
        holder.orderName.setText(evaluation.getTradeDetail());
        holder.customeName.setText(evaluation.getUserName());
        holder.buyerText.setText(evaluation.getRemark());
        holder.buyerTime.setText(evaluation.getCreateTime());
        // getSellerReply must be non-null, as trim is called on it. A blank or whitespace-only
        // reply, e.g. "  ", trims to empty, so the reply button shows and the seller block hides.
        // Any other text hides the button and fills the seller text and reply date.
        if (evaluation.getSellerReply().trim().isEmpty()) {
            holder.sellerReply.setVisibility(View.VISIBLE);
            holder.sellerLayout.setVisibility(View.GONE);
        } else {
            holder.sellerReply.setVisibility(View.GONE);
            holder.sellerLayout.setVisibility(View.VISIBLE);
            holder.sellerText.setText(evaluation.getSellerReply());
            holder.sellerTime.setText(evaluation.getReplyDate());
        }
        return convertView;
    }
}
