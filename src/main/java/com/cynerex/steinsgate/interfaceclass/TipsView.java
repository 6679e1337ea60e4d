/*
 * Full-screen tips browser. initTipsView stores the engine, loads the background drawn by draw and
 * calls initLayout, which reads every row of tblTipsData from a read-only SQLite file whose path
 * joins PathConfig.basePath, a Save/tipsdata prefix and the language folder name, then builds a
 * scrolling list of group headers and one TipsCell per row, plus the detail labels and a
 * bottom-right button tagged 9730. Each cell's delegate is this view: tipsCell moves the
 * selection, updates the entry's stored check value and calls displayTipsContent, which fills the
 * detail labels from m_pEngine.m_database by tag. The Back key sends event 9730, the same value as
 * that button's tag.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;

import java.util.Vector;


import config.PathConfig;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.ScrollLabel;
import org.kd.layers.ScrollLayer;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TipsView extends SGView implements TipsCell.TipsCellDelegate {

    public static final int CELL_W = 195;
    public static final int CELL_H = 18;

    public static final int TIPS_LIST_X = 35;
    public static final int TIPS_LIST_Y = 52;
    public static final int TIPS_LIST_W = 202;
    public static final int TIPS_LIST_H = 380;

    public static final int TIPS_NO_X = 248;
    public static final int TIPS_NO_Y = 41;
    public static final int TIPS_NO_W = 100;
    public static final int TIPS_NO_H = 44;

    public static final int TIPS_CATEGORY_X = 260;
    public static final int TIPS_CATEGORY_Y = 80;
    public static final int TIPS_CATEGORY_W = 200;
    public static final int TIPS_CATEGORY_H = 42;

    public static final int TIPS_ITEM_NAME_X = 350;
    public static final int TIPS_ITEM_NAME_Y = 50;
    public static final int TIPS_ITEM_NAME_W = 395;
    public static final int TIPS_ITEM_NAME_H = 40;

    public static final int TIPS_PRONUN_X = 430;
    public static final int TIPS_PRONUN_Y = 80;
    public static final int TIPS_PRONUN_W = 315;
    public static final int TIPS_PRONUN_H = 40;

    public static final int TIPS_CONTENT_X = 265;
    public static final int TIPS_CONTENT_Y = 145;
    public static final int TIPS_CONTENT_W = 490;
    public static final int TIPS_CONTENT_H = 265;

    public static final int BTN_CLOSE = 100;
    GameEngine m_pEngine;

    ScrollLabel tipsContent;
    Label tipsCategory;
    Label tipsNo;
    Label tipsName;
    Label tipsPronun;
    private CachedImage bgImage;

    TipsCell selectedTips;


    @Override
    public void cleanup() {
        super.cleanup();
        CachedImage.releaseIfUnused(bgImage);
        GlobalMacro.releaseMemory("");
    }

    public void initLayout() {

        TextAlignment textAlignment = TextAlignment.LEFT;

        ScrollLayer tipsList = new ScrollLayer();


        tipsList.setFrame((float) TIPS_LIST_X, TIPS_LIST_Y, TIPS_LIST_W, TIPS_LIST_H);

        TipsCell lastReleasedCell = null;
        TipsCell _tipsNewCell = null;

        String tipFilePath = PathConfig.basePath + "Save/tipsdata" + GlobalMacro.getLangFolderName() + StringTable._۟ۦۥ(1716);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(tipFilePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor _cursor = db.rawQuery("SELECT * FROM tblTipsData ORDER BY id", null);
        _cursor.moveToFirst();

        // tmpSubStr holds the current group initial, l counts list rows including headers and sets
        // each row's y as l*CELL_H, and index counts only tips.
        String tmpSubStr = "";
        int l = 0;
        int index = 0;
        while (!_cursor.isAfterLast()) {
            String subStr = _cursor.getString(6).substring(0, 1);

            // A header row "[x]" is added whenever column 6's first character differs from the
            // previous row's; rows come in id order, so initials A, A, B give [A] at row 0, tips
            // at rows 1 and 2, [B] at row 3 and its tip at row 4.
            if (!tmpSubStr.equals(subStr)) {
                Label label = new Label();
                label.setFrame(2.0F, l * CELL_H, CELL_W, CELL_H);
                label.text = String.format("[%s]", subStr);
                label.setFont("Helvetica-Bold", 14);
                label.setColor(new Color2(34, 34, 34));
                label.setTextColor(Color2.TEXT);
                label.setAlignment(textAlignment);

                tipsList.addScrollData(label);

                tmpSubStr = subStr;
                l = l + 1;
            }

            _tipsNewCell = new TipsCell();
            // Column 4 is the entry's flag: non-zero shows the numbered title from column 1,
            // truncated to the cell width, in a tappable cell; zero shows "  N. ???" with no
            // button. Bit 0x80 also marks the cell checked so it draws white.
            int checked = GlobalMacro.ObjectToInt(_cursor.getString(4));
            String tmpStr = GlobalMacro.toStringAny(_cursor.getString(1));

            if (checked != 0) {
                _tipsNewCell.cellContent = truncate(String.format("  %d. %s", index + 1, tmpStr), CELL_W, "elvetica-Bold", 16);
                _tipsNewCell.initWithFrame(Rect2.make(0, l * CELL_H, CELL_W, CELL_H), true);
            } else {
                _tipsNewCell.cellContent = String.format("  %d. ???", index + 1);
                _tipsNewCell.initWithFrame(Rect2.make(0, l * CELL_H, CELL_W, CELL_H), false);
            }

            if ((checked & 0x80) != 0) {
                _tipsNewCell.checked = true;
            }

            String szCheck = m_pEngine.m_database.lastReleasedTips;
            String curTips = szCheck;
            // A null lastReleasedTips is compared as an empty string; if several titles match, the
            // last matching cell is kept.
            if (szCheck == null) {
                curTips = "";
            }

            if (curTips.equals(tmpStr)) {
                lastReleasedCell = _tipsNewCell;
            }

            // The tag is the zero-based tip index, which tipsCell later passes to the database
            // lookups.
            _tipsNewCell.setTag(index);
            _tipsNewCell.delegate = this;
            tipsList.addScrollData(_tipsNewCell);

            _cursor.moveToNext();
            l = l + 1;
            index = index + 1;
        }
        // The cursor and database are closed before the detail labels are built; the details shown
        // later are read through m_pEngine.m_database instead.
        _cursor.close();
        db.close();
        SQLiteDatabase.releaseMemory();

        // Content height covers headers and tips: the A, A, B example gives 5 rows, 90 px.
        tipsList.setScrollContentSize(Size.of(TIPS_LIST_W, l * CELL_H));
        this.addSubview(tipsList);

        // No. label
        tipsNo = new Label();
        tipsNo.setFrame((float) TIPS_NO_X, TIPS_NO_Y, TIPS_NO_W, TIPS_NO_H);
        tipsNo.setTextColor(Color2.TEXT);
        tipsNo.setAlignment(textAlignment);
        tipsNo.setFont(StringTable._۟ۦۥ(1919), 20);
        addSubview(tipsNo);

        // Category label
        tipsCategory = new Label();
        tipsCategory.setFrame((float) TIPS_CATEGORY_X, TIPS_CATEGORY_Y, TIPS_CATEGORY_W, TIPS_CATEGORY_H);
        tipsCategory.setTextColor(Color2.CATEGORY_TEXT);
        tipsCategory.setAlignment(textAlignment);
        tipsCategory.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 20);
        addSubview(tipsCategory);

        // Item name label
        tipsName = new Label();
        tipsName.setFrame((float) TIPS_ITEM_NAME_X, TIPS_ITEM_NAME_Y, TIPS_ITEM_NAME_W, TIPS_ITEM_NAME_H);
        tipsName.setTextColor(Color2.TEXT);
        tipsName.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 21);
        tipsName.setAlignment(TextAlignment.LEFT);
        addSubview(tipsName);

        // Pronunciation label
        tipsPronun = new Label();
        tipsPronun.setFrame((float) TIPS_PRONUN_X, TIPS_PRONUN_Y, TIPS_PRONUN_W, TIPS_PRONUN_H);
        tipsPronun.setTextColor(Color2.PRONUNCIATION_TEXT);
        tipsPronun.setFont(m_pEngine.m_fnSmallFont.m_strFontPath, 20);
        tipsPronun.setAlignment(TextAlignment.LEFT);
        addSubview(tipsPronun);

        tipsContent = new ScrollLabel();
        tipsContent.setFrame((float) TIPS_CONTENT_X, TIPS_CONTENT_Y, TIPS_CONTENT_W, TIPS_CONTENT_H);
        tipsContent.setFont(m_pEngine.m_fnMesFont.m_strFontPath, m_pEngine.m_fnMesFont.m_strFontSize);
        tipsContent.setTextColor(Color2.TEXT);
        tipsContent.setAlignment(textAlignment);
        tipsContent.label.text = "";
        tipsContent.setTag(150);
        addSubview(tipsContent);

        Button2 button = new Button2();
        button.setFrame((int) (642), (int) (440), (int) (158), (int) (33));
        button.setImage(CachedImage.fromName(StringTable._۟ۦۥ(2182)), ButtonState.NORMAL);
        button.setImage(CachedImage.fromName(StringTable._۟ۦۥ(2183)), ButtonState.SELECTED);
        button.addTarget(this, StringTable._۟ۦۥ(2127));
        button.setTag(9730);

        addSubview(button);

        // The cell matching lastReleasedTips, if any, is selected and displayed, and the list
        // scrolls so that cell's position becomes the content offset.
        if (null != lastReleasedCell) {
            tipsCell(lastReleasedCell, lastReleasedCell.getTag());
            Point offset = Point.of(lastReleasedCell.getPosition().x, lastReleasedCell.getPosition().y);
            tipsList.setScrollContentOffset(offset);
        }
    }

    public void initTipsView(GameEngine engine) {
        setFrame(0.0F, 0.0F, 800.0F, 480.0F);

        m_pEngine = engine;

        setTag(9728);
        bgImage = CachedImage.fromName("bgTips");
        initLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        setDrawOption(canvas);

        canvas.drawBitmap(bgImage.getBitmap(), 0, 0, paint_);

        canvas.restore();
    }

    public void btnClick(Object sender) {
        // Forwards the sender's tag to the engine as an event.
        int _tag = ((KDView) sender).getTag();
        m_pEngine.eventProcess(_tag);
    }


    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back sends the same 9730 event as the bottom-right button's tag; false is returned
            // for every key.
            case KeyEvent.KEYCODE_BACK:

                m_pEngine.eventProcess(9730);
                return false;
        }

        return false;
    }

    @Override
    public void tipsCell(TipsCell cell, int aTag) {
        // Picking the already selected cell does nothing, so the check update and content refresh
        // run once per change of selection.
        if (selectedTips == cell)
            return;

        if (null != selectedTips) {
            selectedTips.selected = false;
        }

        selectedTips = cell;
        selectedTips.selected = true;


        String szIndex = StringTable._۟ۦۥ(1737);
        int nCheck = GlobalMacro.ObjectToInt(GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(aTag, szIndex)));

        // A non-zero entry flag is written back with bit 0x80 set, e.g. 1 becomes 0x81, and the
        // cell switches to its checked color.
        if (0 != nCheck) {
            m_pEngine.m_database.setTipsViewCheck(aTag, nCheck | 0x80);
            cell.checked = true;
        }

        displayTipsContent(aTag);
    }

    public void displayTipsContent(int nTag) {

        // All five fields are cleared first, so an entry whose flag is zero leaves the detail area
        // blank.
        tipsNo.text = "";
        tipsCategory.text = "";
        tipsName.text = "";
        tipsPronun.text = "";
        tipsContent.label.text = "";

        String szFlag = StringTable._۟ۦۥ(1737);
        int nFlag = GlobalMacro.ObjectToInt(m_pEngine.m_database.getTipsData(nTag, szFlag));

        if (0 != nFlag) {
            // Numbering is one-based: tag 4 shows "No. 5".
            tipsNo.text = String.format("No. %d", nTag + 1);
            String szCat = StringTable._۟ۦۥ(1748);
            tipsCategory.text = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(nTag, szCat));

            String szTips = StringTable._۟ۦۥ(881);
            String tipsStr = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(nTag, szTips));
            tipsName.text = truncate(tipsStr, TIPS_ITEM_NAME_W, m_pEngine.m_fnSmallFont.m_strFontPath, 21);

            String szPronun = StringTable._۟ۦۥ(1749);
            Object strPronun = m_pEngine.m_database.getTipsData(nTag, szPronun);

            // The pronunciation line is filled only when the value is non-null and not empty;
            // otherwise it stays cleared.
            if (strPronun != null && (!strPronun.equals(""))) {
                tipsPronun.text = truncate(GlobalMacro.toStringAny(strPronun), TIPS_PRONUN_W, m_pEngine.m_fnSmallFont.m_strFontPath, 20);
            }

            String szDes = StringTable._۟ۦۥ(1745);
            String strDes = GlobalMacro.toStringAny(m_pEngine.m_database.getTipsData(nTag, szDes));


            // The description is wrapped to 455 px at font size 21 and the lines are joined with
            // newlines for the scroll label.
            Vector<String> lines = wrapText(strDes, 455, StringTable._۟ۦۥ(1919), 21);

            String str = "";
            for (int index = 0; index < lines.size(); index++) {
                str += ((index == 0) ? "" : "\n") + lines.get(index);
            }

            tipsContent.setText(str);

        }
    }

    // Shortens text to the longest prefix that, with the suffix appended, fits into fieldWidth.
    public String truncate(String text, int fieldWidth, String fontName, int fontSize) {
        // suffix is appended only when the text is cut.
        String suffix = StringTable._۟ۦۥ(1256);
        int len = 0;

        boolean bSizeflag = false;

        // len grows one character at a time while the prefix of len+1 characters plus suffix fits;
        // the loop ends at the first prefix that overflows or when the whole text fits. Example:
        // if "ABC"+suffix fits and "ABCD"+suffix does not, len stops at 3 and the result is
        // "ABC"+suffix.
        do {
            String tmpStr = text.substring(0, len + 1);
            tmpStr = tmpStr + suffix;
            Size size = getStringSize(tmpStr, fontName, fontSize);
            if ((int) size.width <= fieldWidth) {
                bSizeflag = false;
                len++;
            } else {
                bSizeflag = true;
            }
        } while (!bSizeflag && len < text.length());

        // If len reached the full length the text is returned unchanged; if even the first
        // character plus suffix overflows, len is 0 and only the suffix is returned.
        if (len != text.length()) {
            text = text.substring(0, len);
            text = text + suffix;
        }

        return text;
    }

}
