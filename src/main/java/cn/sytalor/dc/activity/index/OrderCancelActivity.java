/*
 * Cancels an order using the order number from the launching intent and a reason picked from a
 * string-array list, or typed text when the last entry is chosen. The reason label toggles the
 * list. Tapping a row's checkbox stores clickPosition and sends the index through handler, which
 * fills the label, sets isChooseReason, hides the list and, for the last entry, shows the
 * free-text field. The title bar's confirm text checks the choice and posts it, and success flags
 * the order list and detail screens before closing.
 */
package cn.sytalor.dc.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.CancelOrderMessage;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.titlebar.DoctorTitleBar;
import cn.sytalor.dc.titlebar.OneTextTitleBar;
import cn.sytalor.dc.util.ToolUtil;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 订单取消界面
 */
public class OrderCancelActivity extends BaseActivity implements PlatformExecuteListener {

    @InjectView(R.id.order_cancel_reason_list)
    ListView cancelReasonListView;
    @InjectView(R.id.order_cancel_reason)
    TextView cacelReason;
    @InjectView(R.id.order_cancel_reason_layout)
    LinearLayout cancelReasonLayout;
    @InjectView(R.id.order_cancel_other_reason)
    EditText cancelOtherReason;
    @InjectView(R.id.order_cancel_other_reason_layout)
    LinearLayout cancelOtherReasonLayout;

    @InjectResource(R.array.order_cancel_reasons)
    String[] cancelReasons;

    private CancelReasonAdapter adapter;

    private AsyncHttpClientUtils clientUtilsCancelOrder;
    private static final String CANCEL_ORDER_MESSAGE = "CancelOrderMessage";
    private String orderNo;
    /**
     * Stays false until handler receives a selection; confirm refuses to post while it is false.
     */
    private boolean isChooseReason = false;

    private OneTextTitleBar titleBar;

    @Override
    protected void setContentView() {
        setContentView(R.layout.index_order_cancel_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.index_fragment_cancel_order);
        // titleBar is assigned in createTitleBar, which must have run by this point or this line
        // throws.
        titleBar.setText(R.string.index_fragment_confirm);
        // 取消订单
        clientUtilsCancelOrder = new AsyncHttpClientUtils(this, this, true, null);

        Intent intent = getIntent();
        if (intent != null) {
            // orderNo stays null when the intent has no such extra, and is posted that way.
            orderNo = intent.getStringExtra("orderNo");
        }
        setListener();
        initListView();

    }

    public void setListener() {
        cacelReason.setOnClickListener(this);
    }

    public void initListView() {
        adapter = new CancelReasonAdapter();
        cancelReasonListView.setAdapter(adapter);

    }

    @Override
    protected DoctorTitleBar createTitleBar() {
        titleBar = new OneTextTitleBar();
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_cancel_reason:
                // The reason label toggles the list. Opening the list also hides the free-text
                // field while the list is open.
                if (cancelReasonLayout.getVisibility() == View.VISIBLE) {
                    cancelReasonLayout.setVisibility(View.GONE);
                    // Closing the list brings the free-text field back only when the last reason
                    // is the current choice.
                    if (adapter.clickPosition == cancelReasons.length - 1) {
                        cancelOtherReasonLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    cancelReasonLayout.setVisibility(View.VISIBLE);
                    cancelOtherReasonLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.view_right_layout_text:
                // 确认
                if (!isChooseReason) {
                    ToolUtil.showShortToast(this,
                            getResources().getString(R.string.index_fragment_order_cancel_choose_reason));
                    return;
                }
                // The last array entry stands for a typed reason. With five reasons, index 4 sends
                // the field's text, which is checked for emptiness after trimming but sent
                // untrimmed. Index 2 sends the label, which handler set to cancelReasons[2].
                if (adapter.clickPosition == cancelReasons.length - 1) {
                    // 其他原因
                    if (!cancelOtherReason.getText().toString().trim().isEmpty()) {
                        cancelOrder(orderNo, cancelOtherReason.getText().toString());
                    } else {
                        ToolUtil.showShortToast(this,
                                getResources().getString(R.string.index_fragment_please_enter_other_reason));
                    }
                } else {
                    cancelOrder(orderNo, cacelReason.getText().toString());
                }

                break;
            default:
                break;
        }

    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderNo, String cacelReason) {
        clientUtilsCancelOrder.httpPost(CANCEL_ORDER_MESSAGE, "/mms/servlet/cancelOrder", new CancelOrderMessage(
                orderNo, cacelReason));
    }

    public void onPlatformExecuted(boolean isSuccess, String type, String result,
            AsyncHttpClientUtils.PagingResult pagingResult) {
        if (type.equals(CANCEL_ORDER_MESSAGE)) {
            if (isSuccess) {
                // On success, any open list and detail screens get isEditSuccess set before this
                // screen finishes. A failed reply leaves the screen open.
                if (null != OrderListActivity.getInstance()) {

                    OrderListActivity.getInstance().isEditSuccess = true;
                }
                if (null != OrderDetailActivity.getInstance()) {

                    OrderDetailActivity.getInstance().isEditSuccess = true;
                }
                finish();
            }
        }
    }

    @Override
    public void onPlatformException(String type, Exception exception) {

    }

    @Override
    public void onPlatformFinishAll(String type) {

    }

    class CancelReasonAdapter extends BaseAdapter {

        /**
         * -1 means no row is chosen, so no checkbox is shown checked.
         */
        private int clickPosition = -1;

        class ViewHolder {
            private TextView orderReasonTV;
            private CheckBox orderReasonCB;
        }

        public CancelReasonAdapter() {
        }

        @Override
        public int getCount() {
            return cancelReasons.length;
        }

        @Override
        public Object getItem(int position) {
            return (position < cancelReasons.length) ? cancelReasons[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                // Rows are inflated once and reused; the ViewHolder stored in the tag saves the
                // view lookups on later binds.
                convertView = getLayoutInflater().inflate(R.layout.index_order_cancel_reson_list_item, null);
                holder.orderReasonTV = (TextView) convertView.findViewById(R.id.order_cancel_reason);
                holder.orderReasonCB = (CheckBox) convertView.findViewById(R.id.order_cancle_reason_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind, so a recycled row reports its current
            // position and not the one it was first built for.
            holder.orderReasonCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickPosition = position;
                    // The index travels to handler as msg.what. notifyDataSetChanged rebinds every
                    // row, so only the new position stays checked, which gives single-choice
                    // behaviour.
                    handler.sendEmptyMessage(position);
                    notifyDataSetChanged();
                }
            });

            holder.orderReasonTV.setText(cancelReasons[position]);

            // Check state is set on every bind because a recycled checkbox keeps the state of the
            // row it last showed.
            if (clickPosition == position) {
                holder.orderReasonCB.setChecked(true);
            } else {
                holder.orderReasonCB.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Created on the main thread, so messages run on the main looper and can touch the views.
     * msg.what must be a valid index into cancelReasons.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            isChooseReason = true;
            cacelReason.setText(cancelReasons[msg.what]);
            cancelReasonLayout.setVisibility(View.GONE);
            if (msg.what == cancelReasons.length - 1) {
                // 选择的是其它原因，需要用户手动输入
                cancelOtherReasonLayout.setVisibility(View.VISIBLE);
            }

        };
    };
}
