/*
 * Table register that registers itself with QiyiContentProvider under a fixed table name as soon
 * as it is constructed, and reports itself as the end register. Its create and upgrade hooks do
 * nothing. Its selection is null and its selection args are empty.
 */
package org.velreren.basecore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Registers a placeholder table with QiyiContentProvider.
 */
public class EndRegister implements QiyiContentProvider.TableRegister {

	private Context context;
	private static final String TABLE_NAME = "end_fake_tbl";
	public EndRegister(Context context) {
		this.context = context;
		// Constructing an instance is what registers it; no separate call is needed.
		QiyiContentProvider.register(context, TABLE_NAME, this);
	}

	@Override
	public boolean isEndRegister() {
		return true;
	}

	@Override
	public String getSelection(ContentValues values) {
		return null;
	}

	@Override
	public String[] getSelectionArgs(ContentValues values) {
		return new String[0];
	}

	@Override
	public void onCreate(SQLiteDatabase db, QiyiContentProvider.AppAdapter.BaseDBHelper AppAdapter) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, QiyiContentProvider.AppAdapter.BaseDBHelper AppAdapter) {

	}
}
