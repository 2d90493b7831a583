/*
 * Runs an Operation against a shared ActiveRecordBase, opening and closing it around the call
 * unless this thread already has it open; failures are printed and rethrown unchecked.
 */
package org.torvebex.activerecord;

import android.util.Log;

public class SyncDBQueue {
	public static final String TAG = "SyncDBQueue";
	/**
	 * Must be set before addOperation is called.
	 */
	ActiveRecordBase mActiveRecordBase;

	public ActiveRecordBase getActiveRecordBase() {
		return mActiveRecordBase;
	}

	public void setActiveRecordBase(ActiveRecordBase arb) {
		mActiveRecordBase = arb;
	}

	public interface Operation {
		void inDatabase(ActiveRecordBase aRB) throws ActiveRecordException;
	}

	public void addOperation(Operation op) {
		// True means this call opened the database and must close it, so a nested call never
		// closes the outer call's connection.
		boolean dbOpenWaiting = true;

		try {
			// A nested call on the thread that already opened the database reuses that connection
			if (mActiveRecordBase.isOpen()) {
				if (mActiveRecordBase.getOpeningThread() == Thread
						.currentThread()) {
					dbOpenWaiting = false;
					Log.d(TAG, "嵌套操作，无需再打开数据库");
				}
			}

			if (dbOpenWaiting)
				mActiveRecordBase.open();
			op.inDatabase(mActiveRecordBase);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Wrapping lets a checked ActiveRecordException escape without a throws clause.
			throw new RuntimeException(ex);
		} finally {
			if (dbOpenWaiting)
				mActiveRecordBase.close();
		}
	}
}
