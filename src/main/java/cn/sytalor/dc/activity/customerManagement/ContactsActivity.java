/*
 * Lists the roster contacts for picking one and returns the choice to the caller through
 * setResult. Contacts are read from ContactProvider ordered by alias, with the jid used when the
 * alias is empty, and one fixed alias is skipped. On a tap, the launching intent is reused as the
 * result: it gets the contact's jid, name and avatar URL plus a "data" string built from the
 * caller's "type" and "healthRecordsId" extras.
 */
package cn.sytalor.dc.activity.customerManagement;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sytalor.dc.R;
import cn.sytalor.dc.activity.BaseActivity;
import cn.sytalor.dc.adapter.ContactsAdapter;
import cn.sytalor.dc.db.ContactProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人选择
 */
public class ContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Only jid, alias and avatar_url are read from this projection.
	 */
	private static final String[] CONTACTS_QUERY = new String[]{
			"_id",
			"jid",
			"alias",
			"status_mode",
			"status_message",
			"group_name",
			"last_message",
			"avatar_url"
	};
	ListView lv;
	ContactsAdapter adapter;
	ArrayList<HashMap<String,Object>> data;
    List<String> arrayList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		setTitle("联系人");

		data = new ArrayList<HashMap<String,Object>>();
		initViews();
		initData();
	}

	private void initData() {
		Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI, CONTACTS_QUERY, null, null, "alias");
		int JIDIdx = cursor.getColumnIndex("jid");
		int aliasIdx = cursor.getColumnIndex("alias");
		int avatar_urlIdx = cursor.getColumnIndex("avatar_url");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HashMap<String,Object> map = new HashMap<String,Object>();
			String jid = cursor.getString(JIDIdx);
			String alias = cursor.getString(aliasIdx);
			String avatar_url = cursor.getString(avatar_urlIdx);

			if (alias == null || alias.length() == 0) {
				alias = jid;
			}
			// Rows whose alias, after the jid fallback, equals this literal are left out of the
			// list.
			if(!alias.equals("景医卫客服")){
				map.put("jid", jid);
				map.put("name", alias);
				map.put("url", avatar_url);
				data.add(map);
			}
			cursor.moveToNext();
		}

		cursor.close();
		adapter = new ContactsAdapter(this, data);
		lv.setAdapter(adapter);
	
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.cluster_member_lv);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        String str ="";
		// The launching intent is reused as the result, so the caller's original extras come back
		// along with the new ones.
		Intent intent = getIntent();
		intent.putExtra("jid", ""+data.get(position).get("jid"));
		String type=getIntent().getStringExtra("type");
		// The "type" extra must be present, or equals throws. "share" passes the string
		// healthRecordsId through unchanged. Any other type expects a string list extra whose
		// entries each have at least three comma-separated fields.
		if(type.equals("share")){
            intent.putExtra("type", "specials");
			String share_type=getIntent().getStringExtra("share_type");
			intent.putExtra("share_type", share_type);
			str=getIntent().getStringExtra("healthRecordsId");
		}else{
            intent.putExtra("type", "special");
             arrayList=getIntent().getStringArrayListExtra("healthRecordsId");
            System.out.println("arrayList:::::::::::::"+arrayList.toString());
            // From the first entry the first field is taken. Each entry adds its second field with
            // ";", and the last entry also adds its third field. ["a,b,c","d,e,f"] gives
            // "a,b;e,f", and ["a,b,c"] gives "a,b,c".
            for(int i = 0; i < arrayList.size(); i++){
                String temp = arrayList.get(i).toString();
                String[] tempStr  = temp.split(",");
                if(i == 0){
                    str += tempStr[0] + ",";
                }
                if(i == arrayList.size() - 1){
                    str += tempStr[1] + "," + tempStr[2];
                }else{
                    str += tempStr[1] + ";";
                }
            }
        }
        System.out.println("str:::::::::::::"+str);
		intent.putExtra("data", str);
		intent.putExtra("name", ""+data.get(position).get("name"));
		intent.putExtra("url", ""+data.get(position).get("url"));
		// The caller's int "id" is echoed back, defaulting to 0 when absent.
		intent.putExtra("id", getIntent().getIntExtra("id", 0));
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_cluster_member);
	}
}
