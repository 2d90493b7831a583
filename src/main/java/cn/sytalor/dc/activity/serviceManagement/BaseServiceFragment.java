/*
 * Shows the doctor's services as rows in a container, fetching the list from the server each time
 * the fragment resumes, and lets the user switch each service online or offline. getBaseService
 * posts a list request, and onPlatformExecuted routes each response by the tag given to httpPost.
 * A parsed list goes to refreshUI, which rebuilds every row with its icon, price, state text and
 * listeners. Toggling a row's checkbox calls putAwayServiceMethod; its response shows a toast and
 * then calls getBaseService again, so the rows follow the server state. The inflater is set in
 * onViewCreated, before onResume starts the load whose response needs it.
 */
package cn.sytalor.dc.activity.serviceManagement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseFragment;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.platform.ChangeServiceInfoOnlineState;
import cn.sytalor.dc.platform.PlatformExecuteListener;
import cn.sytalor.dc.platform.SearchServiceInfoListMessage;
import cn.sytalor.dc.util.GsonUtil;
import cn.sytalor.dc.util.ToolUtil;

import java.util.List;

import roboguice.inject.InjectView;

public class BaseServiceFragment extends BaseFragment implements PlatformExecuteListener
{
    /**
     * Request tag passed to httpPost and compared in onPlatformExecuted to tell a toggle response
     * from a list response, so the two tag constants must stay distinct.
     */
    private final String CHANGE_SERVICEINFO_ONLINESTATE = "changeServiceInfoOnlineState";

    private final String SEARCH_SERVICE_INFO_LIST = "searchServiceInfoList";
    @InjectView(R.id.service_item_layout_id)
    private LinearLayout mBaseServiceLayout; //服务的UI容器

    /**
     * Taken from the host activity in onViewCreated and used by refreshUI to inflate each row; it
     * is null until then.
     */
    private LayoutInflater inflater;
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {

            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0)
            {

                return true;
            }
            else
            {
                return false; // 默认返回 false
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view  = (LinearLayout) inflater.inflate(R.layout.base_service_fragment_layout,container,false);
        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Set before onResume runs, so the list response that reaches refreshUI always finds an
        // inflater.
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the edit screens that
        // a row click opens.
        getBaseService();
    }

    public void getBaseService()
    {
        // This fragment is passed as the listener with the progress flag and text, so the result
        // returns through onPlatformExecuted under SEARCH_SERVICE_INFO_LIST.
        String progressDialogContent = getActivity().getResources().getString(R.string.service_of_progress_content);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(getActivity(), this, true, progressDialogContent);
        clientUtils.httpPost(SEARCH_SERVICE_INFO_LIST, "/hrs/servlet/searchServiceInfoList",
                                     new SearchServiceInfoListMessage());
    }

    @Override
    public void onPlatformExecuted(boolean isSuccess, String type, String result,
                                   AsyncHttpClientUtils.PagingResult pagingResult)
    {
        // Responses are routed by the tag given to httpPost; any tag other than the two constants
        // is ignored.
        if (type.equals(SEARCH_SERVICE_INFO_LIST))
        {
            if (isSuccess)
            {
                // Parsed as a JSON array of service rows; a failed request or a null parse leaves
                // the current rows on screen unchanged.
                List<SearchServiceInfoListMessage.DoctorServiceInfo> rsp = GsonUtil.jsonArray2List(
                        result, SearchServiceInfoListMessage.DoctorServiceInfo.class);
                // 空列表也要刷新，否则上次的行还留在界面上
                if (rsp != null)
                {
                    refreshUI(rsp);
                }

            }
        }
        else if (type.equals(CHANGE_SERVICEINFO_ONLINESTATE))
        {
            // On success, flag "0" shows
            // the success toast and "1" shows the package-binding message. Any other flag shows no
            // toast.
            ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse
                    rsp = (ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse)
                    (isSuccess ? GsonUtil.json2bean(result,
                                    ChangeServiceInfoOnlineState.ChangeServiceInfoOnlineStateResponse.class) : null);
            // 失败时 result 是 reason 文字而不是 JSON，只在成功时解析
            String flag = isSuccess ? rsp.getFlag() : null;
            // On failure the raw result text becomes the reason shown in the toast.
            String reason = isSuccess ? rsp.getReason() : result;
            String showText;

            if (isSuccess)
            {
                if (flag.equals("0"))
                {
                    showText = "操作成功";
                    ToolUtil.showShortToast(getActivity(), showText);
                }
                else if (flag.equals("1"))
                {
                    showText = "下线失败  \n 该服务已被套餐绑定，请先下架套餐";
                    ToolUtil.showShortToast(getActivity(), showText);
                }

            }
            else
            {
                // A null or empty failure reason falls back to a generic string resource, so a
                // failed change always shows a toast.
                if (TextUtils.isEmpty(reason))
                {
                    reason = getActivity().getResources().getString(R.string.toast_edit_good_state_fail_tip);
                }

                showText = reason;
                ToolUtil.showShortToast(getActivity(), showText);
            }

            // Reloads the list whatever the outcome, so each checkbox is rebuilt from the server
            // state; after a refused change such as flag "1", the toggled box goes back to its
            // former position.
            getBaseService();

        }
    }


    @Override
    public void onPlatformFinishAll(String type)
    {

    }

    @Override
    public void onPlatformException(String type, Exception exception)
    {

    }

    /**
     * Rebuilds the whole container from the list: old rows are removed, then one row per entry is
     * inflated, filled and wired up in list order. An empty list leaves the container empty.
     */
    private void refreshUI(List<SearchServiceInfoListMessage.DoctorServiceInfo> rsp)
    {
        if (mBaseServiceLayout != null && mBaseServiceLayout.getChildCount() > 0)
        {
            mBaseServiceLayout.removeAllViews();
        }

        for (int i = 0; i < rsp.size(); i++)
        {
            // Inflated without a parent; the row gets its layout params only when addView attaches
            // it further down.
            View itemView = inflater.inflate(R.layout.base_service_item_layout,
                                                    null);
            final CheckBox cbBox = (CheckBox) itemView.findViewById(R.id.is_can_publish_id);
            TextView name = (TextView) itemView.findViewById(R.id.service_name_id);
            final ImageView serviceTypeImage = (ImageView) itemView.findViewById(R.id.service_type_image_id);
            final TextView currentPrice = (TextView) itemView.findViewById(R.id.price_text_id);
            final TextView tvStatusText = (TextView) itemView.findViewById(R.id.status_tip_id);
            final SearchServiceInfoListMessage.DoctorServiceInfo bean = rsp.get(i);
            String serviceName = bean.getServiceName();
            final int isOnline = bean.getIsOnline();
            final String serviceCode = bean.getServiceCode();
            //根据服务编码设置服务类型图标

            if ("zx".equals(serviceCode))
            {
                serviceTypeImage.setImageResource(R.drawable.service_consult_image);
            }
            else if ("yczd".equals(serviceCode))
            {
                serviceTypeImage.setImageResource(R.drawable.service_remote_image);
            }
            else if ("mftw".equals(serviceCode))
            {
                serviceTypeImage.setImageResource(R.drawable.service_free_ask_image);
            }
            else if ("smfw".equals(serviceCode))
            {
                serviceTypeImage.setImageResource(R.drawable.service_home_service_image);
            } else if ("pgjy".equals(serviceCode)) {
                serviceTypeImage.setImageResource(R.drawable.ping_gu_jianyi);
            }
            else
            {
                // Any code not listed above, null included, gets the same icon as "yczd".
                serviceTypeImage.setImageResource(R.drawable.service_remote_image);
            }

            final String doc_serId = bean.getHosSerId();
            name.setText(serviceName);
            double currPrice = bean.getPrice();
            bean.getOriPrice();
            // The bean is kept as the checkbox tag so that the click listener on offline rows can
            // read its service code from it.
            cbBox.setTag(bean);

            if (TextUtils.equals("mftw", serviceCode) || TextUtils.equals("pgjy", serviceCode))
            { //互联网公益和评估建议服务不显示价格
                currentPrice.setVisibility(View.GONE);
            }
            else
            {
                // Prices of zero or below are all shown as "0.0" rather than their own value; a
                // positive price such as 120.5 is passed to the format string as "120.5".
                if (currPrice > 0)
                {
                    currentPrice.setVisibility(View.VISIBLE);
                    if (getActivity().getResources() != null)
                    {
                        currentPrice.setText(getActivity().getResources()
                                                     .getString(R.string.service_of_good_price_unit,
                                                                String.valueOf(currPrice)));
                    }
                    else
                    {
                        String priceValue = "￥ ";
                        priceValue += String.valueOf(currPrice+"");
                        currentPrice.setText(priceValue);
                    }
                }
                else
                {
                    currentPrice.setVisibility(View.VISIBLE);
                    currentPrice.setText(getActivity().getResources()
                                                 .getString(R.string.service_of_good_price_unit, "0.0"));
                }
            }


            // The change listener is added after setChecked(true), so the initial check does not
            // fire it; any later toggle sends an offline request (type 0) for this row's hosSerId,
            // whichever way the box ends up.
            if (isOnline == 1)
            {
                cbBox.setChecked(true);
                tvStatusText.setText("服务权限已开");
                cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        //服务下线
                        putAwayServiceMethod(doc_serId, 0);
                    }
                });

            }
            else if (isOnline == 0)
            {
                // Offline rows use a click listener instead; every click sends an online request
                // (type 1) for the row. Rows whose isOnline is neither 0 nor 1 get no checkbox
                // listener.
                cbBox.setChecked(false);
                tvStatusText.setText("服务权限已关");

                        //服务上线

                cbBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SearchServiceInfoListMessage.DoctorServiceInfo
                                tagBean = (SearchServiceInfoListMessage.DoctorServiceInfo) cbBox.getTag();
                        String serviceCode = tagBean.getServiceCode();
                        if ("mftw".equals(serviceCode))
                        {
                            putAwayServiceMethod(doc_serId, 1);
                        }
                        else if ("pgjy".equals(serviceCode))
                        {
                            putAwayServiceMethod(doc_serId, 1);
                        }
                        else
                        {
                            putAwayServiceMethod(doc_serId, 1);
                        }
                    }
                });
            }
            //每一项条目的点击事件
            itemView.setTag(bean);
            // Picks an edit screen from the tagged bean's state: online rows open
            // EditUpLineServiceActivity and offline rows open EditOffLineServiceActivity, each
            // with the bean under "baseServiceBean". Rows for "mftw" and "pgjy", and rows in any
            // other state, do nothing.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SearchServiceInfoListMessage.DoctorServiceInfo
                            tagbean = (SearchServiceInfoListMessage.DoctorServiceInfo) v.getTag();
                    String serviceCode = tagbean.getServiceCode();
                    if (TextUtils.equals("mftw", serviceCode) || TextUtils.equals("pgjy", serviceCode))
                    {   //互联网公益和评估建议点击事件没有响应
                    }
                    else
                    {
                        if (tagbean.getIsOnline() == 1)
                        {
                            Intent intent = new Intent(getActivity(), EditUpLineServiceActivity.class);
                            intent.putExtra("baseServiceBean", tagbean);
                            startActivity(intent);
                        }
                        else if (tagbean.getIsOnline() == 0)
                        {
                            Intent intent = new Intent(getActivity(), EditOffLineServiceActivity.class);
                            intent.putExtra("baseServiceBean", tagbean);
                            startActivity(intent);
                        }

                    }
                }
            });
            mBaseServiceLayout.addView(itemView);

            // After addView the row carries LinearLayout params created by the container, so the
            // cast holds; the 80dp height and the vertical centring are set on that object before
            // layout runs.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView
                                                                                   .getLayoutParams();
            params.height = ToolUtil.dip2px(getActivity(), 80);
            params.gravity = Gravity.CENTER_VERTICAL;
        }

    }

    /**
     * 服务上下线
     * @param type 0下线/1上线
     */
    public void putAwayServiceMethod(final String doc_serId, final int type)
    {
        // Sends the state change for one service; type is 0 to take it offline and 1 to bring it
        // online, as the checkbox listeners pass it. The response returns tagged
        // CHANGE_SERVICEINFO_ONLINESTATE.
        String progressDialogContent = getActivity().getResources().getString(R.string.sys_loading_tip);
        AsyncHttpClientUtils clientUtils = new AsyncHttpClientUtils(getActivity(), this, true, progressDialogContent);
        clientUtils.httpPost(CHANGE_SERVICEINFO_ONLINESTATE, "/hrs/servlet/changeServiceInfoOnlineState",
                                     new ChangeServiceInfoOnlineState(doc_serId, type));
    }


}
