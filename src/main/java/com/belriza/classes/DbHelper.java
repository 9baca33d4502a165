/*
 * Opens the app's SQLite database and, when the database file is first created, builds a single
 * course table; a version upgrade leaves the existing schema untouched.
 */
package com.belriza.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Id is an autoincrementing primary key; the other columns mix text and int, with the course
	 * and download identifiers stored as text.
	 */
	public final static String CREATE_COU = "CREATE TABLE course (Id INTEGER PRIMARY KEY  AUTOINCREMENT,Course_id text,"
			+ "Title text,"
			+ " Download text,"
			+ "Url text,"
			+ "Path text,"
			+ "Picture text,"
			+ "Month text,"
			+ "Xueqi text,"
			+ "type_id int,"
			+ "cat_id int,"
			+ "paging_id int,"
			+ "stage_id int,"
			+ "content text,"
			+ "order_id int,"
			+ "status int,"
			+ "download_id text)";

	private Context context;

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_COU);// 创建course表

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
