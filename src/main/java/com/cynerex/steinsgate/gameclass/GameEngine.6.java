package com.cynerex.steinsgate.gameclass;

import android.annotation.SuppressLint;
import appcontext.AppHolder;
import apppaths.PathConfig;
import com.cynerex.steinsgate.interfaceclass.AlbumShow;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.CheckView;
import java.io.File;

import org.kd.layers.KDView;

@SuppressLint("ParserError")
public class GameEngine {

	// 游戏显示类
	public GameView m_pDisplay;
	/** 游戏引擎线程 */
	public GameEngine m_pSubThreadEngine;
	//重复播放视频控件
	public RepeatableVideoView m_movPlayer;

	public int m_nConTime ;

	public int m_initCount = 0;
	/** 产品ID */
	public int m_nProductID;
	/** 语音包ID */
	public int m_nVoicePak;

	/** 中断保存标识 */
	public boolean m_bSuspend = false;
	/** 返回标题标识 */
	public boolean m_bTitle ;
	/** 快速读消息标记 */
	public boolean m_bQuickRead;
	/** 语音变化标识 */
	public boolean m_bVoiceRequest;

	public void eventProcess(int nMsgId) {
		int nPhase = getGamePhase();

		// 自动或跳过模式中，任何事件都只解除读取模式
		if(isAuto() || isSkipping() == true) {
			m_pDisplay.setReadModeMark(0);
			return;
		}

		// Input that arrives while the display is animating is dropped, not queued.
		if(m_pDisplay.isAnimating()) {
			return;
		}

		switch(nPhase) {
		case 1:
			if(nMsgId == 28673) {
				m_pDisplay.loadTitleView();
			} else if (nMsgId == 30010) {
				// When offline, the game switches to phase 8000 and shows message 17. In that
				// phase, message 80 closes it.
				if(AppHolder.isNetworkAvailable()){
					m_initCount = 2;
					loadWebView("https://games.example/smapho/");
				}else{
					setGamePhase(8000);
					m_pDisplay.loadMessageView(17);
				}
			}
			break;
		case 2:
			m_pDisplay.titleEventProcess(nMsgId);
			break;
		case 3:
			if(nMsgId == 2306){
				m_pDisplay.removeHelpView();
			}
			break;
		case 4:
			if (nMsgId == 2562) {
				m_pDisplay.removeView(2560);
			} else if (nMsgId == 2580) {
				m_pDisplay.reLayoutView();
			}
			break;
		case 5:
		case 23: {
			if(nMsgId >= 28673){
				return;
			}
			if(nMsgId == 2818) {
				m_pDisplay.removeView(2816);
				return;
			}
			boolean bTachibana;
			// Phase 23 passes true to loadGameView and phase 5 passes false.
			if(getGamePhase() == 5){
				bTachibana = false;
			}else{
				bTachibana = true;
			}
			// 选择指定分支
			int nElementIndex = nMsgId - 2820;
			m_pDisplay.loadGameView(nElementIndex, bTachibana, false);
			}
			break;
		case 6: {
			if(nMsgId >= 28673){
				return;
			}
			if(nMsgId == 3074) {
				m_pDisplay.removeView(3072);
				return;
			}
			// Save slots are offset from 3076, so 3080 saves and refreshes slot 4.
			int nElementIndex = nMsgId - 3076;
		    saveGamePhase(nElementIndex, false);
		    m_pDisplay.refreshSaveView(nElementIndex);
			}
			break;
		case 7:
		case 8: {
			if (nMsgId == 28673) {
				// While flag 2610 is set, advance, read-mode and menu messages are ignored.
				// Messages 28678 and 28679 are not checked against it.
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				int nCurPhase = getGamePhase();
				if( nCurPhase == 7){
					m_bQuickRead = true;
				}else if(nCurPhase == 8){
					// In phase 8, if the text panel is hidden, the first advance only shows it
					// again; the script does not advance.
					if(!m_pDisplay.m_vwTextPanel.getVisible()){
						m_pDisplay.m_vwTextPanel.setVisible(true);
						return;
					}

					removeSound(2, 0);
					changeSoundVol(true);
					// The text panel keeps its contents only when variable 2305 equals 1.
					int nFlag = GlobalMacro.ObjectToInt(getValueForVariable(2305));
					if ( nFlag != 1) {
						m_pDisplay.clearTextPanel();
					}
					runScript();
				}
			}else if(nMsgId == 28674){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				m_pDisplay.setReadModeMark(1);
				runScript();
			}else if(nMsgId == 28676){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				m_pDisplay.setReadModeMark(3);
				runScript();
			}else if(nMsgId == 28677){
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				m_pDisplay.setReadModeMark(2);
				runScript();
			}else if(nMsgId == 28675 || nMsgId == 28682){
				// 菜单
				if(getFlag(2610)){
					//システム设定中
					return ;
				}
				if (nPhase == 7) {
					m_bQuickRead = true;
				} else if (nPhase == 8) {
					// The menu does not open while the sub-thread engine is running; flag 449 is
					// cleared instead.
					if(m_pSubThreadEngine != null && m_pSubThreadEngine.isRunning()){
						setFlag(449, false);
						return;
					}

					try {
						// A playing movie also blocks the menu. If isPlaying throws, the exception
						// is swallowed and the menu still opens.
						if(m_movPlayer != null && m_movPlayer.isPlaying()){
							return ;
						}
					} catch (Exception e) {
					}

					// Sound is stopped and icon data is saved before the menu is shown.
					stopAllSound();
					m_pDisplay.saveIconData();
					m_pDisplay.showGameMenu(true);
				}
			} else if(nMsgId == 28678){
				if(nPhase == 8){
					m_pDisplay.m_vwTextPanel.setVisible(false);
				}
			} else if(nMsgId == 28679){
				if(nPhase == 8){
					m_pDisplay.loadTextLog();
				}
			}
			}
			break;
		case 9:
			switch (nMsgId) {
			case 2050:
				saveGamePhase(48, true);
				break;
			case 2051:
				m_pDisplay.loadSaveLoadView(2);
				break;
			case 2052:
				m_pDisplay.loadSaveLoadView(0);
				break;
			case 2053:
				m_pDisplay.loadSaveLoadView(1);
				break;
			case 2054:
				m_pDisplay.loadConfigView();
				break;
			case 2055:
				m_pDisplay.loadTipsView();
				break;
			case 2056:
				m_pDisplay.loadHelpView();
				break;
			case 2057:
				// Any playing movie is stopped and destroyed before restarting with loadStart(-1,
				// true) and a 0.5 fade.
				if(m_movPlayer != null){
					try{
						if(m_movPlayer.isPlaying()){
							m_movPlayer.stopPlayback();
						}
						destroyMoviePlayer();
					}catch(Exception e){
					}
				}
				loadStart(-1,true);
				m_pDisplay.transitionFade(0.5);
				break;
			default:
				break;
			}
			break;
		case 13: {
			String strURL;
			switch (nMsgId) {
			case 3586:
				loadWebView("https://games.example/smapho/");
				return;
			case 3587:
				strURL = "http://download.example/touch/";
				break;
			case 3588:
				strURL = "https://play.google.com/store/apps/developer?id=Example+Studio&hl=jahttps://play.google.com/store/apps/developer?id=Example+Studio&hl=ja";
				break;
			case 3589:
				strURL = "https://market.android.com/developer?pub=Example+Studio";
				break;
			case 3590:
				strURL = "http://www.google.com";
				break;
			case 3592:
				m_pDisplay.removeInfoView();
				return;
			default:
				return;
			}
			loadWebView(strURL);
			}
			break;
		case 14:
			if (nMsgId == 5378) {
				m_pDisplay.removeView(5376);
			}
			break;
		case 15:
		case 29:
			if (nMsgId == 770) {
				m_pDisplay.removeView(8448);
			} else if (nMsgId == 28677) {
				//视频跳过
				if(m_movPlayer == null) {
					return;
				}
				// A player that is not playing is destroyed without calling stopPlayback first.
				if(!m_movPlayer.isPlaying()) {
					destroyMoviePlayer();
				} else {
					m_movPlayer.stopPlayback();
					destroyMoviePlayer();
				}
			}
			break;
		case 16:
			if (nMsgId == 28677) {
				// In phase 16, destroyMoviePlayer is called even when there is no player.
				if(m_movPlayer != null){
					m_movPlayer.stopPlayback();
					destroyMoviePlayer();
				}else{
					destroyMoviePlayer();
				}
			}
			break;
		case 17:
			if (nMsgId == 5890) {
				m_pDisplay.removeView(5888);
			}
			break;
		case 18:
			// In phase 18, any message closes view 9984.
			m_pDisplay.removeView(9984);
			break;
		case 19:
			if(nMsgId == 30000){
				AlbumShow pShow = (AlbumShow)m_pDisplay.getDescentChild(5632);
				if( pShow != null){
					pShow.closeShow();
				}
			}
			break;
		case 20:
			if (nMsgId == 9730) {
				m_pDisplay.removeView(9728);
			}
			break;
		case 21:
			if(nMsgId == 30000){
				CheckView pCheck = (CheckView)m_pDisplay.getDescentChild(3328);
				if (pCheck != null) {
					// Presses button 3331 on the check view as if it had been tapped.
					KDView pButton = (KDView) pCheck.getChild(3331);
					if (pButton != null) {
						pCheck.btnAction(pButton);
					}
				}
			}
			break;
		case 24:
			if (nMsgId == 12547) {
				m_pDisplay.removeView(12544);
			}
			break;
		case 25:
			if (nMsgId == 12802) {
				m_pDisplay.removeView(12800);
			}
			break;
		case 30:
			if(nMsgId == 30000){
				AlertView pAlert = (AlertView)m_pDisplay.getDescentChild(13568);
				if (pAlert != null) {
					// Presses button 1003 on the alert as if it had been tapped.
					KDView pButton = (KDView) pAlert.getChild(1003);
					if (pButton != null) {
						pAlert.btnClick(pButton);
					}
				}
			}
			break;
		case 502:
			if (nMsgId == 28673) {
				m_pDisplay.nextAttachView();
			}
			break;
		case 503:
			if (nMsgId == 28673 || nMsgId == 28678) {
				// Messages 28673 and 28678 both scroll up.
				m_pDisplay.phoneAttachView.scrollUP();
			} else if (nMsgId == 28679) {
				m_pDisplay.phoneAttachView.scrollDown();
			}
			break;
		case 1002:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(4);
			}
			break;
		case 1003:
			if(nMsgId == 70){
				m_nConTime = 0;
				m_pDisplay.removeMessageView(1);
				setGamePhase(1000);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
			}
			break;
		case 1004:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(7);
				setGamePhase(1005);
				stopScript();
			} else if(nMsgId == 71){
				// When m_bSuspend is set, declining returns to the preview instead of going back
				// to phase 1004.
				if(m_bSuspend){
					returnPreview();
				}else{
					m_pDisplay.removeMessageView(0);
					setGamePhase(1004);
				}
			} else if(nMsgId == 72){
				m_nVoicePak = m_nProductID;
				// A product ID of 0 is treated as 1. Value 1 deletes every pack from voice01.pak
				// to voice11.pak; any other value deletes only its own file, e.g. 3 deletes
				// voice03.pak. A missing file makes delete return false, which is ignored.
				if (m_nVoicePak == 0)
					m_nVoicePak = 1;
				if (m_nVoicePak == 1) {
					// 删除所有语音包
					for (int i = 1; i < 12; i++) {
						File file = new File(PathConfig.rootPath + "Voice/" + String.format("voice%02d.pak", i));
						file.delete();
					}
				} else {
					File file = new File(PathConfig.rootPath + "Voice/" + String.format("voice%02d.pak", m_nVoicePak));
					file.delete();
				}
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if(nMsgId == 73){
				m_pDisplay.removeMessageView(0);
				setGamePhase(1004);
			} else if(nMsgId == 82){
				setGamePhase(30);
				m_pDisplay.removeMessageView(82);
			} else if(nMsgId == 83){
				setGamePhase(30);
				m_pDisplay.removeMessageView(0);
			} else if(nMsgId == 50){
				m_pDisplay.removeStoreView();
			}
			break;
		case 1006:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(7);
				setGamePhase(1005);
			} else if(nMsgId == 71){
				if(m_bSuspend){
					returnPreview();
				}else{
					m_pDisplay.removeMessageView(0);
					setGamePhase(1004);
				}
			}
			break;
		case 1007:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(10);
				if(m_bSuspend){
					runScript();
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1009:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
				// Resume order: a suspended script runs first, then a pending return to the title
				// goes to phase 2, and otherwise the game falls back to phase 1004.
				if(m_bSuspend){
					runScript();
				}else if(m_bTitle){
					//タイトルに戻る
					setGamePhase(2);
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1011:
			if(nMsgId == 70){
				m_pDisplay.removeMessageView(10);
				if(m_bSuspend){
					runScript();
				}else if(m_bTitle){
					//タイトルに戻る
					setGamePhase(2);
				}else{
					setGamePhase(1004);
				}
			}
			break;
		case 1012:
			if(nMsgId == 70){
				m_nConTime = 0;
				m_pDisplay.removeMessageView(1);
				setGamePhase(1000);
			} else if(nMsgId == 71){
				m_pDisplay.removeMessageView(0);
			}
			break;
		case 1013:
			if (nMsgId == 72) {
				int nVoiceID = m_nProductID;
				if (nVoiceID == 0)
					nVoiceID = 1;
				m_nVoicePak = nVoiceID;
				m_pDisplay.removeMessageView(12);
				setGamePhase(1008);
			} else if (nMsgId == 73) {
				if (m_bSuspend) {
					m_bVoiceRequest = true;
					m_pDisplay.removeMessageView(0);
					runScript();
				}
				else {
					m_pDisplay.removeMessageView(0);
					// Phase 1004 is set only when the phase is not already 2 at this point.
					if (getGamePhase() != 2) {
						setGamePhase(1004);
					}
				}
			}
			break;
		case 8000:
			if(nMsgId == 80){
				m_pDisplay.removeMessageView(0);
			}
			break;
		default:
			break;
		}

	}

}
