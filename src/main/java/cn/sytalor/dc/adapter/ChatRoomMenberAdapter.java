/*
 * Shows chat room members in a grid, each cell with a name and a round avatar. A member's account
 * is the part of its image_url value before "@". Avatars come from a request to the user-info
 * servlet that lists every member's account at once. Responses are saved in imagePaths, so cells
 * drawn later find their avatar locally. loadCount counts finished drawing passes and decides
 * whether a cell still sends the request.
 */
package cn.sytalor.dc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.asyncHttp.AsyncHttpClientUtils;
import cn.sytalor.dc.photo.PhotoUtils;
import cn.sytalor.dc.platform.SearchAllUserInformation;
import cn.sytalor.dc.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

//聊天室成员网格适配器
public class ChatRoomMenberAdapter extends BaseAdapter{
	Context context;//上下文对象
	ArrayList<HashMap<String,Object>> data;
	
	public ChatRoomMenberAdapter(Context context,ArrayList<HashMap<String,Object>> data){
		this.context=context;
		this.data=data;
	}
	
	
	@Override
	public int getCount() {
		// data is used as passed to the constructor and must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and id 0 below, so items are reached only through data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused, so each cell starts
		// from its default views.
		View view=LayoutInflater.from(context).inflate(R.layout.chat_room_menber_item, null);
		final ImageView grid_img=(ImageView)view.findViewById(R.id.grid_img);
		TextView grid_tv=(TextView)view.findViewById(R.id.grid_tv);
		HashMap<String, Object> map=data.get(position);
		// Concatenating with "" turns a missing name into the text "null" instead of throwing.
		grid_tv.setText(""+map.get("name_tv"));
		String imageUrl=""+map.get("image_url");
		// Every image_url must contain "@". Otherwise indexOf returns -1 and substring throws. For
		// "alice@host" the account is "alice".
		final String userAccounts=imageUrl.substring(0, imageUrl.indexOf("@"));
			// The default avatar is shown first, so the cell has an image until a path is known.
			grid_img.setImageResource(R.drawable.user_default);
			if(imagePaths.containsKey(userAccounts)){
				PhotoUtils.showImageRound(grid_img, imagePaths.get(userAccounts));
			}
			// 仅在第一轮绘制时批量请求所有成员的头像信息
			if(loadCount==0){
				// Joins the accounts with commas and no trailing comma. For example, members "a@x"
				// and "b@y" give "a,b".
				String userAccount="";
				for(int i=0;i<data.size();i++){
					HashMap<String, Object> map1=data.get(i);
					String jid=""+map1.get("image_url");
					String userId=jid.substring(0,jid.indexOf("@"));
					if(i==data.size()-1){
						userAccount+=userId;
					}else{
						userAccount+=userId+",";
					}
				}
				AsyncHttpClientUtils clientUtils=new AsyncHttpClientUtils(context, false);
				clientUtils.httpPost("",
						"/uums/servlet/searchAllUserInfoServlet", new SearchAllUserInformation(userAccount));
				clientUtils.setOnResultListener(new AsyncHttpClientUtils.PostResultListener() {
					@Override
					public void onResult(boolean isSuccess, String json, AsyncHttpClientUtils.PagingResult pagingResult) {
						if (isSuccess) {
							SearchAllUserInformation.SearchAllUserInformationResponse rsp = (SearchAllUserInformation.SearchAllUserInformationResponse) GsonUtil
									.json2bean(json,
											SearchAllUserInformation.SearchAllUserInformationResponse.class);
							if (rsp.isOk()) {
								for (SearchAllUserInformation.UserInformationBean userInformationBean:rsp.getList()) {
									// Every returned path is recorded by account, so any later
									// draw of that member finds it in imagePaths.
									imagePaths.put(userInformationBean.getUserAccount(), userInformationBean.getImagePath());
									// This callback only sets the avatar of the row that issued
									// the request, matched by account. Rows drawn after the first
									// pass send nothing and use the stored image paths.
									if(userAccounts.equals(userInformationBean.getUserAccount())){
										PhotoUtils.showImageRound(grid_img, userInformationBean.getImagePath());
									}
								}
								
							} else {
								// A rejected response and a failed request are only logged, and
								// the cells keep the default avatar.
								Log.e("TAG", "refreshAll失败:"+ rsp.getReason());

							}
						} else {
							Log.e("TAG", "refreshAll出错:" + json);
						}
					}
				});
			}
			// Only drawing the last position ends a pass. With 3 members, loadCount becomes 1
			// after position 2 is drawn, and every cell drawn after that skips the request.
			if(position==data.size()-1){
				loadCount++;
			}
		
		return view;
	}
	
	/**
	 * Number of times the last cell has been drawn. While it is 0, each drawn cell sends the
	 * request.
	 */
	int loadCount=0;
	/**
	 * Maps account to image path. Only the request callbacks fill it, and every draw reads it.
	 */
	HashMap<String,String> imagePaths=new HashMap<String,String>();

}
