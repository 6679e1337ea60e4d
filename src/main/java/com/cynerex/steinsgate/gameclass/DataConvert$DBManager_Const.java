package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The constants database DataConvert.convertConst fills: mails, their metadata and the script
 * macros.
 */
class DataConvert$DBManager_Const extends SQLiteOpenHelper {
  final DataConvert dataConvert;

  DataConvert$DBManager_Const(DataConvert convert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    dataConvert = convert;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table tblMailData (id integer primary key, subject text, fromto text, content text);");
    db.execSQL("create table tblMailMetaData (mailid integer, metaid integer, data text);");
    db.execSQL("create table tblScriptMacros (key text, value integer);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
