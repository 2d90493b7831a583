/*
 * Persistence helper for family-member records, shared as a single injected instance. Every method
 * opens the injected ActiveRecordBase, does one query, insert, delete or update, and closes it in
 * a finally block. Failures do not propagate: they come back as defaults such as an empty list,
 * -1, false or 0, or are only logged. Callers cannot tell a failed call from an empty result.
 */
package cn.sytalor.dc.db.helper;

import cn.sytalor.dc.db.entitys.FamilyManagementData;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;

import org.torvebex.activerecord.ActiveRecordBase;
import org.torvebex.activerecord.ActiveRecordException;

@Singleton
public class FamilyManagementDBHelper{

	private static String TAG="FamilyManagementDBHelper";
	@Inject
	private ActiveRecordBase db;

	/**
	 * 获取所有的家庭成员数据
	 * 
	 */
	public List<FamilyManagementData> getAllFamilyManagementData(String orderBy) {
		try {
			db.open();
			// The only filter is the optional orderBy, so this returns every row; a null orderBy
			// leaves the order to the database.
			return db.find(FamilyManagementData.class, false , null,null,null,null,orderBy, null);
		} catch (Exception e) {
			// Any exception, not just ActiveRecordException, yields an immutable empty list, which
			// callers must not modify.
			return Collections.emptyList();
		}finally{
			db.close();
		}
	}
	
	/**
	 * 根据ID获取家庭成员数据
	 * 
	 */
	public List<FamilyManagementData> getFamilyManagementDataById(Long _id,String orderBy) {
		try {
			db.open();
			// The id is bound as the string value of _id; a null id is bound as the text "null".
			return db.find(FamilyManagementData.class, false , "_id = ?",new String[]{String.valueOf(_id)},null,null,orderBy, null);
		} catch (Exception e) {
			return Collections.emptyList();
		}finally{
			db.close();
		}
	}

	/**
	 * 批量插入数据
	 * 
	 * @param familyManagementDatas
	 */
	public void addAllFamilyManagementData(List<FamilyManagementData> familyManagementDatas) {
		try {
			int i = 0;
			try {
				db.open();
				// All inserts run inside one transaction, so a batch of N records is committed
				// together at endTransaction.
				db.getDatabase().beginTransaction();
				for (FamilyManagementData familyManagementData : familyManagementDatas) {
					familyManagementData.setDatabase(db.getDatabase());
					long rowId = familyManagementData.insert();
					// insert() returns -1 for a row it could not store; the loop keeps going past
					// such a row.
					if (rowId != -1) {
						i++;
					}
				}
				db.getDatabase().setTransactionSuccessful();
				db.getDatabase().endTransaction();
			} catch (ActiveRecordException e) {
				// On ActiveRecordException the transaction is ended without being marked
				// successful, and the method returns early.
				db.getDatabase().endTransaction();
				e.printStackTrace();
				return;
			}
		} finally {
			db.close();
		}
	}
	

	/**
	 * 插入单条数据
	 * 
	 * @param familyManagementData
	 */
	public long addSingleFamilyManagementData(FamilyManagementData familyManagementData) {
		try {
			// Stays -1 if opening the database or the insert throws, so the caller receives -1 for
			// a failed insert.
			long rowId = -1;
			try {
				db.open();
				familyManagementData.setDatabase(db.getDatabase());
				rowId = familyManagementData.insert();
				return rowId;
			} catch (ActiveRecordException e) {
				e.printStackTrace();
				return rowId;
			}
		} finally {
			db.close();
		}
	}
	
	public void deleteAll(){
		try {
			  db.open();
			  db.getDatabase().execute("delete from FAMILY_MANAGEMENT_DATA");
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
			finally{
				db.close();
			}
	}
	

	public boolean deleteFamilyManagementData(FamilyManagementData familyManagementData) {
		try {
			// Stays false if the delete throws, so false covers both "nothing deleted" and an
			// error.
			boolean rowId = false ;
			try {
				db.open();
				familyManagementData.setDatabase(db.getDatabase());
				rowId = familyManagementData.delete();
				return rowId;
			} catch (ActiveRecordException e) {
				e.printStackTrace();
				return rowId;
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 根据ID删除记录
	 * 
	 * @param _id
	 * @return 0 删除失败 >0表示删除成功
	 */
	public int deleteFamilyManagementDataWhere(Long _id) {
		try {
			int rowID = 0;
			try {
				db.open();
				String whereClause = "_id = ?";
				String[] whereArgs = { String.valueOf(_id) };
				// Returns the number of rows removed; 0 also covers the exception path.
				rowID = db.delete(FamilyManagementData.class, whereClause, whereArgs);
				return rowID;
			} catch (ActiveRecordException e) {
				e.printStackTrace();
				return rowID;
			}
		} finally {
			db.close();
		}
	}
	
	public void updateAuthStatusByUserId(String userId,String sfzh,String status){
		try {
			db.open();
			// Values are inlined as SQL literals rather than bound, so each one goes through
			// escapeSql.
			String sql="update FAMILY_MANAGEMENT_DATA set VALIDATE_SFZH = '"+escapeSql(status)+"', SFZH = '"+escapeSql(sfzh)+"' where ID = '"+escapeSql(userId)+"'";
			db.getDatabase().execute(sql);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
	}
	
	public void updateAuthStatusByUserId(String userId,String status){
		try {
			db.open();
			String sql="update FAMILY_MANAGEMENT_DATA set VALIDATE_SFZH = '"+escapeSql(status)+"' where ID = '"+escapeSql(userId)+"'";
			db.getDatabase().execute(sql);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so the value stays inside its literal: O'Neil becomes O''Neil.
		// String.valueOf turns a null argument into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

}
