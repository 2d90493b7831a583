/*
 * Makes sure the two permanent contact groups exist. For each group name it queries the group
 * provider and inserts a row only when no row has that name, so calling it again adds no
 * duplicates.
 */
package cn.sytalor.dc.db.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.sytalor.dc.db.GroupProvider;

public class DefaultGroupHelper {



	public static void createDefaultGroup(Context context) {
		createGroup(context,GroupProvider.GroupConstants.PERMANENT_GROUP_CUSTOMER_SERVICE);//创建"客服"默认联系人组
		createGroup(context,GroupProvider.GroupConstants.PERMANENT_GROUP_DEFAULT);
	}

	private static void createGroup(Context context, String groupName) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		Cursor cursor = cr.query(GroupProvider.CONTENT_URI, new String[]{"group_name"},"group_name = ?",new String[]{groupName} ,null);
		// An empty result means the group is missing. The cursor is closed whether or not a row is
		// inserted.
		if(cursor.getCount()==0){
			cv.put("group_name", groupName);
			cr.insert(GroupProvider.CONTENT_URI, cv);
		}
		cursor.close();
	}
}
