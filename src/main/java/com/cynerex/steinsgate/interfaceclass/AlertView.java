/*
 * Shows a modal dialog over the 800x480 screen whose integer type decides both which buttons it
 * builds and what a tap does. initAlertView stores the type and message before building the
 * layout, so the type must be known when the view is set up. Buttons carry tag 1002 for the first
 * or only button and 1003 for the second, and btnClick switches on type and then on tag. Taps
 * usually end by removing the dialog through the engine display, changing download phase, slot or
 * resource flags, or finishing the activity. kdKeyDown gives the back key its own shorter version
 * of these rules.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.ResourceDownloader;

import app.AppHolder;

import config.PathConfig;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;

import java.io.File;
import java.util.Objects;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.TextLabel;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class AlertView extends KDView {
    public static final int BTN_POS_X = 226;
    public static final int BTN_POS_Y = 260;
    public static final int BTN_BTN_W = 142;
    public static final int BTN_BTN_H = 48;
    /**
     * Horizontal step between the two buttons: the first starts at x 226 and the second at 226 +
     * 183 = 409.
     */
    public static final int BTN_BTN_VS = 183;
    
	int BTN_POS0_X = 201;
	int BTN_POS0_Y = 274;
	int BTN_POS1_X = 436;
	int BTN_POS1_Y = 254;
	/**
	 * The single-button layout uses this X (314) together with BTN_POS_Y.
	 */
	int BTN_POS2_X = 314;
	int BTN_POS2_Y = 254;

    /**
     * The message area is 588x65 at (105, 190); three-line messages grow it by 20 upward, to y 170
     * and height 85.
     */
    int MSG_POS_X = 105;
    int MSG_POS_Y = 190;
    int MSG_SIZE_W = 588;
    int MSG_SIZE_H = 65;
    
    /**
     * Routes a tap by m_nType and the sender's tag. While the display is animating no branch runs,
     * but m_bInterruptMes is still cleared at the end.
     */
    public void btnClick(Object sender) {
        Objects.requireNonNull(AppHolder.getInstance());
        GameEngine engine = AppHolder.engine;
        int tag = ((KDView) sender).getTag();
        if (!engine.m_pDisplay.isAnimating()) {
            switch (m_nType) {
                case 1:
                    if (tag == 1002) { // yes
                        engine.m_pDisplay.removeAlertView();
                        // Type 1 "yes" closes the dialog and sets the downloader's resource-check
                        // flag.
                        engine.m_resourcedownloader.m_bCheckResource = true;
                    } else if (tag == 1003) {
                        // no
                        if (engine.m_resourcedownloader.m_nBuyin > 0) {
                            // Type 1 "no" with a positive m_nBuyin marks the download as skipped
                            // and resets the download phase to 0; otherwise the activity is
                            // finished.
                            ResourceDownloader.m_bUnDownLoad = true;
                            ResourceDownloader.m_bDownLoadSkip = true;
                            engine.m_pDisplay.removeAlertView();
                            engine.m_nDownloadPhase = 0;
                        } else {
                            SteinsGateMain context = AppHolder.activity;
                            context.finish();
                        }
                    }
                    break;
                // Types 3 and 4 close and reset the download phase to 0 whatever button was
                // tapped.
                case 3:
                case 4:
                    engine.m_pDisplay.removeAlertView();
                    engine.m_nDownloadPhase = 0;
                    break;
                case 5:
                    // For type 5 only tag 1003 closes the dialog; any other tag finishes the
                    // activity and returns before m_bInterruptMes is touched.
                    if (tag == 1003) { // no
                        engine.m_pDisplay.removeAlertView();
                    } else {
                        SteinsGateMain context = AppHolder.activity;
                        context.finish();
                        return;
                    }
                    break;
                case 7:
                    if (tag == 1002) { // yes
                        // Type 7 "yes" calls returnPreview and does not remove the dialog here.
                        engine.returnPreview();
                    } else if (tag == 1003) {
                        // no
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 8:
                    if (tag == 1002) { // yes
                        // The slot advances only from 0 to 29, so it can reach at most 30: slot 29
                        // becomes 30 and the download phase becomes 100, while a slot of -1 or 30
                        // leaves both unchanged and keeps the dialog open.
                        if (engine.m_nCurrSlot > -1 && engine.m_nCurrSlot < 30) {
                            engine.m_nCurrSlot++;
                            engine.m_nDownloadPhase = 100;
                        }
                    } else if (tag == 1003) {
                        // no
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 9:
                case 10:
                     if (tag == 1002) {
                        engine.m_pDisplay.removeAlertView();
                        // Setting the slot to -1 puts it outside the 0 to 29 range that type 8
                        // requires before advancing.
                        engine.m_nCurrSlot = -1;
                    } else if (tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 11:
                    if (tag == 1002 || tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 12:
                    if (tag == 1002) {
                        engine.m_pDisplay.removeAlertView();
                        // Type 12 "yes" closes the dialog and moves the download phase to 51.
                        engine.m_nDownloadPhase = 51;
                    } else if (tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    // Types 15 and 16 build only one button, tagged 1002, so for them only this
                    // skip-download path can come from their own dialog.
                    if (tag == 1002) {
                        ResourceDownloader.m_bUnDownLoad = true;
                        ResourceDownloader.m_bDownLoadSkip = true;
                        engine.m_pDisplay.removeAlertView();
                        engine.m_nDownloadPhase = 0;
                    } else if (tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 18: // 言語設定
                    if (tag == 1002) { // yes
                        // Type 18 "yes" calls setNewLang and leaves the dialog in place here.
                        engine.m_pDisplay.setNewLang();
                    } else if (tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                case 20: // 初期化する
                    if (tag == 1002) {
                        // The waiting view is shown before the data wipe, and the method returns
                        // after finishing the activity, so m_bInterruptMes is not reset.
                        engine.m_pDisplay.showWaittingView(StringTable.get(2137));
                        initGameDatas();
                        SteinsGateMain context = AppHolder.activity;
                        context.finish();
                        return;
                    } else if (tag == 1003) {
                        engine.m_pDisplay.removeAlertView();
                    }
                    break;
                default:
                    // Every type not listed, for example 2 or 6, finishes the activity on any tap
                    // and returns early.
                    AppHolder.activity.finish();
                    return;
            }
        }
        engine.m_bInterruptMes = false;
    }
    String m_strData;

    public void deleteDir(String strDir) {
        File dir = new File(strDir);
        if (!dir.exists()) {
            return;
        } else {
            // Children are deleted first because File.delete fails on a non-empty directory, which
            // lets the final delete of the directory itself succeed.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
    int m_nType = 0;

    /**
     * initLayout reads m_nType and m_strData, so both are assigned before it is called; tag 13568
     * marks the dialog view.
     */
    public void initAlertView(int nType, String strData) {
        float posX = 0.0f;
        float posY = 0.0f;
        int SCREEN_WIDTH = (int) 800.0f;
        int SCREEN_HEIGHT = (int) 480.0f;
        setFrame(posX, posY, SCREEN_WIDTH, SCREEN_HEIGHT);
        m_nType = nType;
        m_strData = strData;
        setTag(13568);
        initLayout();
    }

    public void initGameDatas() {
        // Removes everything under the base path, then overwrites one preference string with an
        // empty value.
        deleteDir(PathConfig.basePath);
        SharedPreferences se = AppHolder.activity.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = se.edit();
        editor.putString(StringTable.get(1657), "");
        // commit writes synchronously, so the empty value is stored before case 20 finishes the
        // activity.
        editor.commit();
    }

    void initLayout() {
    	Objects.requireNonNull(AppHolder.getInstance());
        GameEngine engine = AppHolder.engine;
        AnimatedImageView winReduce = new AnimatedImageView();
        CachedImage src = CachedImage.fromName(StringTable.get(2138));
        Bitmap bitmap = src.getBitmap();
        // The background is scaled to 607x171 and centred at (400, 240), the middle of the 800x480
        // frame; type 16 is stretched 1.2 times vertically, to about 205 pixels.
        bitmap = Bitmap.createScaledBitmap(bitmap, 607, 171, true);
        winReduce.initWithImage(CachedImage.fromBitmap(bitmap));
        if (m_nType == 16) {
        	winReduce.setScaleY(1.2f);
        }
        winReduce.setCenter((int) 400.0f, (int) 240.0f);
        winReduce.setTag(1000);
        addSubview(winReduce);

        TextLabel messeageText = new TextLabel();
        messeageText.setFrame(MSG_POS_X, MSG_POS_Y, MSG_SIZE_W, MSG_SIZE_H);
        // Font size follows the line count: 1 line uses 30, 2 lines use 23, and 3 lines use 20 in
        // the taller frame. With four or more lines setFont is never called. split drops trailing
        // empty strings, so "a\n" counts as one line.
        if (m_strData.split("\n").length == 1) {
            messeageText.setFont((engine.m_fnMesFont.m_strFontPath), 30);
        } else if (m_strData.split("\n").length == 2) {
            messeageText.setFont(engine.m_fnMesFont.m_strFontPath, 23);
        } else if (m_strData.split("\n").length == 3) {
            messeageText.setFrame(MSG_POS_X, MSG_POS_Y - 20, MSG_SIZE_W, MSG_SIZE_H + 20);
            messeageText.setFont(engine.m_fnMesFont.m_strFontPath, 20);
        }
        messeageText.alignRight();
        messeageText.setShadowColor(Color2.SHADOW_ALT);
        messeageText.setShadow(1.0f, Point.of(1.0f, 1.0f));
        messeageText.enableMultiline();
        messeageText.renderText(m_strData);
        messeageText.setTag(1001);
        addSubview(messeageText);
        
        // Titles are picked by language index 0, 1 or 2; any other index leaves the buttons
        // without a title.
        String[] btnText_ja = {
        		"はい",  
        		"いいえ"
        };
        String[] btnText_en= {
        		StringTable.get(1735),
        		StringTable.get(1736)
        };
        String[] btnText_ko= {
        		"예",  
        		"아니오"
        };

        // yes / no buttons
        if(m_nType == 1
				|| m_nType == 5
				|| m_nType == 7
				|| m_nType == 8
				|| m_nType == 9
				|| m_nType == 10
				|| m_nType == 12
				|| m_nType == 13
				|| m_nType == 14
				|| m_nType == 18
				|| m_nType == 20) {
	    	// i = 0 gives the "yes" button at x 226 with tag 1002, and i = 1 gives the "no" button
	    	// at x 409 with tag 1003.
	    	for (int i = 0; i < 2; i++) {
	        	Rect2 rect = Rect2.make(BTN_POS_X + (i * BTN_BTN_VS), BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
	        	Button2 btn = new Button2();
	            btn.setFrame(rect);
	            btn.titleLabel.setFrame(Rect2.make(0,0,rect.size.width,rect.size.height));
	            btn.setColor(Color2.BUTTON_TEXT);
	            if (GlobalMacro.getLangIndex() == 0) {
	            	btn.setTitle(btnText_ja[i],ButtonState.NORMAL);
	            } else if (1 == GlobalMacro.getLangIndex()) {
	            	btn.setTitle(btnText_en[i],ButtonState.NORMAL);
	            } else if (2 == GlobalMacro.getLangIndex()) {
	            	btn.setTitle(btnText_ko[i],ButtonState.NORMAL);
	            }
	            btn.addTarget(this, StringTable.get(2127));
	            btn.setTag(1002 + i);
	            addSubview(btn);
	        }
    	} else if (m_nType != 11) {
			// Types outside the list get one button at x 314 tagged 1002, except type 11, which
			// gets no button at all.
			Rect2 rect = Rect2.make(BTN_POS2_X, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
			Button2 btn = new Button2();
			btn.setFrame(rect);
			btn.titleLabel.setFrame(Rect2.make(0,0,rect.size.width,rect.size.height));
			btn.setColor(Color2.BUTTON_TEXT);
			if (GlobalMacro.getLangIndex() == 0) {
				btn.setTitle(btnText_ja[0],ButtonState.NORMAL);
			} else if (1 == GlobalMacro.getLangIndex()) {
				btn.setTitle(btnText_en[0],ButtonState.NORMAL);
			} else if (2 == GlobalMacro.getLangIndex()) {
				btn.setTitle(btnText_ko[0],ButtonState.NORMAL);
			}
			btn.addTarget(this, StringTable.get(2127));
			btn.setTag(1002);  // ok
			addSubview(btn);
		}
    }
    /**
     * Keys other than back return true without doing anything. Back on type 1 repeats that type's
     * "no" logic. Back on any other type only removes the dialog, even for types whose buttons
     * finish the activity, and then returns false.
     */
    @Override
    public boolean kdKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
		Objects.requireNonNull(AppHolder.getInstance());
        GameEngine engine = AppHolder.engine;
        if (m_nType == 1) {
            if (engine.m_resourcedownloader.m_nBuyin > 0) {
                ResourceDownloader.m_bUnDownLoad = true;
                ResourceDownloader.m_bDownLoadSkip = true;
                engine.m_pDisplay.removeAlertView();
                engine.m_nDownloadPhase = 0;
            } else {
                SteinsGateMain context = AppHolder.activity;
                context.finish();
            }
        } else {
            engine.m_pDisplay.removeAlertView();
        }
        return false;
    }
}
