package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tips database DataConvert.convertTips fills.
 */
class DataConvert$DBManager_Tips extends SQLiteOpenHelper {
  final DataConvert dataConvert;

  DataConvert$DBManager_Tips(DataConvert convert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    dataConvert = convert;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table tblTipsData (id integer primary key, name text, content text, category text, checkflag integer, pronun text, sortkey text);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
