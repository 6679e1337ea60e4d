/*
 * Turns in-memory game data (mail entries with metadata, script macros and tips) into SQLite rows.
 * Each method opens its database through a nested SQLiteOpenHelper whose onCreate builds the
 * tables the first time the file is opened. convertConst and convertTips insert all rows inside
 * one transaction that is rolled back if any insert throws. Statements are built as SQL text in
 * which every quote in a text value is doubled.
 */
package com.cynerex.steinsgate.gameclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.AppHolder;

import com.cynerex.steinsgate.SteinsGateMain;

import config.PathConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import unnamed.StringTable;

/**
 * Writes parsed game data into SQLite files under PathConfig.basePath + "constants/".
 */
public class DataConvert {
  /**
   * Each element must be a HashMap with String Subject, FromTo and Content and an ArrayList
   * MetaData. A missing key throws NullPointerException, and the finally block then rolls back
   * every insert.
   */
  public void convertConst(ArrayList<Object> mail_data_list, Hashtable<String, Object> script_macros) {
    int num_mails = mail_data_list.size();

    SteinsGateMain context = AppHolder.activity;
    // Version 1 with an empty onUpgrade means an existing gameconst.db is used as it is, and only
    // a new file gets the tables.
    SQLiteOpenHelper dbManager = new DBManager_Const(this, context, PathConfig.basePath + "constants/gameconst.db", null, 1);
    SQLiteDatabase db = dbManager.getWritableDatabase();
    db.beginTransaction();

    try {
      for (int i = 0; i < num_mails; i++) {
        HashMap<String, Object> map = (HashMap<String, Object>) mail_data_list.get(i);
        // id is given as null so SQLite assigns the next rowid. Quotes are doubled, so O'Neil is
        // written as 'O''Neil'.
        String sqlString = "insert into tblMailData values(null, '" + ((String) map.get("Subject")).replaceAll("'", "''") + "', '" + ((String) map.get("FromTo")).replaceAll("'", "''") + "', '" + ((String) map.get("Content")).replaceAll("'", "''") + "');";
        db.execSQL(sqlString);

        ArrayList<Object> metaTagList = (ArrayList<Object>) map.get("MetaData");
        for (int j = 0; j < metaTagList.size(); j++) {
          // mailid i + 1 equals the id SQLite just assigned only when tblMailData held no rows
          // before this call. metaid is the list index j.
          sqlString = "insert into tblMailMetaData values(" + String.valueOf(i + 1) + ", " + String.valueOf(j) + ",'" + String.valueOf(metaTagList.get(j)).replaceAll("'", "''") + "');";
          db.execSQL(sqlString);
        }

        Log.i("---", String.valueOf(i));
      }

      for (Map.Entry<String, Object> entry : script_macros.entrySet()) {
        // The value goes in as quoted text from toString, and SQLite converts numeric-looking text
        // to an integer in the integer column.
        String sqlString = "insert into tblScriptMacros values('" + ((String) entry.getKey()).replaceAll("'", "''") + "', '" + entry.getValue().toString().replaceAll("'", "''") + "');";
        db.execSQL(sqlString);
      }

      db.setTransactionSuccessful();
    }
    finally {
      db.endTransaction();
    }

    db.close();
  }

  public void convertScriptMacros(Hashtable<String, Object> script_macros) {
    int num_macros = script_macros.size();
    SteinsGateMain context = AppHolder.activity;
    SQLiteOpenHelper dbManager = new DBManager_Const(this, context, PathConfig.basePath + "constants/gameconst.db", null, 1);
    SQLiteDatabase db = dbManager.getWritableDatabase();
    db.beginTransaction();

    try {
      db.setTransactionSuccessful();
    }
    finally {
      db.endTransaction();
    }

    db.close();
  }

  /**
   * The file name is tipsdata, then the language folder name, then a StringTable suffix, so each
   * language writes its own database.
   */
  public void convertTips(ArrayList<Object> list_tips) {
    int num_tips = list_tips.size();
    String langFolderName = GlobalMacro.getLangFolderName();
    SteinsGateMain context = AppHolder.activity;
    SQLiteOpenHelper dbManager = new DBManager_Tips(this, context, PathConfig.basePath + "constants/tipsdata" + langFolderName + StringTable.get(1716), null, 1);
    SQLiteDatabase db = dbManager.getWritableDatabase();
    db.beginTransaction();

    try {
      for (int i = 0; i < num_tips; i++) {
        HashMap<String, Object> map = (HashMap<String, Object>) list_tips.get(i);
        String category = ((String) map.get("Category")).replaceAll("'", "''");
        Integer is_done = (Integer) map.get("Check");
        String des = ((String) map.get("Content")).replaceAll("'", "''");
        String tipName = ((String) map.get("Name")).replaceAll("'", "''");
        String pronun = ((String) map.get("Pronun")).replaceAll("'", "''");
        String sortKey = ((String) map.get("SortKey")).replaceAll("'", "''");

        // Check is inserted unquoted, so a null Integer becomes the literal null and is stored as
        // NULL. Values are given in table column order.
        String sqlString = "insert into tblTipsData values(null, '" + tipName + "', '" + des + "', '" + category + "', " + is_done + ",'" + pronun + "','" + sortKey + "');";
        db.execSQL(sqlString);
        Log.i("---", String.valueOf(i));
      }

      db.setTransactionSuccessful();
    }
    finally {
      db.endTransaction();
    }

    db.close();
  }


    /**
     * The constants database DataConvert.convertConst fills: mails, their metadata and the script
     * macros.
     */
    static class DBManager_Const extends SQLiteOpenHelper {
      final DataConvert dataConvert;

      DBManager_Const(DataConvert convert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        dataConvert = convert;
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no tables yet. An integer primary key is the rowid alias
        // that the null inserts fill.
        db.execSQL("create table tblMailData (id integer primary key, subject text, fromto text, content text);");
        db.execSQL("create table tblMailMetaData (mailid integer, metaid integer, data text);");
        db.execSQL("create table tblScriptMacros (key text, value integer);");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }

    /**
     * The tips database DataConvert.convertTips fills.
     */
    static class DBManager_Tips extends SQLiteOpenHelper {
      final DataConvert dataConvert;

      DBManager_Tips(DataConvert convert, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        dataConvert = convert;
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        // Column order must match the positional insert in convertTips: name, content, category,
        // checkflag, pronun and then sortkey.
        db.execSQL("create table tblTipsData (id integer primary key, name text, content text, category text, checkflag integer, pronun text, sortkey text);");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }
}
