/*
 * Builds a full-screen 800x480 message panel for the game engine. The panel holds a scaled
 * backdrop, a multiline centred label, a rotating wait indicator, a download progress bar and two
 * response buttons. initMessageView stores the engine and a type code, then initLayout creates the
 * subviews and calls resetLayout. resetLayout places them and picks the text, fonts, button
 * titles, tags and visibility from the type code and the language index. Button presses reach the
 * engine's eventProcess as the button's tag, and a scheduled tick reads the engine's phase and its
 * shared counter to time out or finish a download.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.SGView;


import common.SharedManager;

import java.util.Objects;

import org.kd.actions.base.RepeatForever;
import org.kd.actions.interval.RotateBy;
import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.GradientProgressView;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;

import unnamed.StringTable;

public class MessageView extends SGView {
	
	/**
	 * Label frame for most types as x, y, width and base height; the layout code multiplies the
	 * height by 2, or by 5 for the long-text types.
	 */
	public static final int LB_MSG_X = 162;
	public static final int LB_MSG_Y = 187;
	public static final int LB_MSG_W = 474;
	public static final int LB_MSG_H = 63;
	
	/**
	 * Label frame for types 11 and 20; each time it is set, it is replaced right after by the
	 * LB_MSG frame with height 63 * 5 = 315.
	 */
	public static final int LB1_MSG_X = 144;
	public static final int LB1_MSG_Y = 146;
	public static final int LB1_MSG_W = 507;
	public static final int LB1_MSG_H = 200;
	
	
	/**
	 * Two-button row for most types: first button's left edge, top, button size, and the step
	 * between left edges, so the second button starts at 244 + 183 = 427.
	 */
	public static final int BTN_POS_X = 244;
	public static final int BTN_POS_Y = 245;
	public static final int BTN_BTN_W = 142;
	public static final int BTN_BTN_H = 48;
	public static final int BTN_BTN_VS = 183;
	
	
	/**
	 * Left edge for a lone first button: 332 + 142 / 2 puts its centre at 403, near the panel
	 * centre of 400.
	 */
	public static final int BTN_POS0_X = 332;
	
	/**
	 * Lower, tighter row for types 11 and 20: the second button starts at 236 + 150 = 386.
	 */
	public static final int BTN1_POS_X = 236;
	public static final int BTN1_POS_Y = 270;
	public static final int BTN1_BTN_VS = 150;
	
	
	/**
	 * Type code set at init; the layout branches, message text, titles and tags all depend on it.
	 */
	public int	m_nType;
	
	public Label			m_lbMessage;
	/**
	 * Slots 0 and 1 are the two answers; their tags are the event codes sent to the engine.
	 */
	public Button2[]			m_btnRespone = new Button2[2];
	public AnimatedImageView			m_uiWatting;
	public GradientProgressView 	m_pgDownLoad;
	
	/**
	 * Must be set before resetLayout runs, because types 5, 6, 12, 13 and 14 read engine fields,
	 * and the timer and button handlers use it.
	 */
	public GameEngine 		m_pEngine;

	/**
	 * Fixes the frame to the full screen centred at (400, 240). It stores the engine and type
	 * before initLayout because the layout code reads both, and returns this so callers can chain.
	 */
	public Object initMessageView( GameEngine pEngine, int nType )
	{
		setFrame(0, 0, 800, 480);
		setCenter(400, 240);
		
		m_pEngine = pEngine;
		
		m_nType = nType;
		setTag( 13312 );
		
		initLayout();
			
		return this;
	}
	
	
	public void initLayout()
	{
		AnimatedImageView lineImg = new AnimatedImageView();
		
		CachedImage cachedImage;
		
		int nImgWidth, nImgHeight;
		String pImageName = StringTable.getString(2138);
		// Types 11 and 20 carry longer text, so the backdrop is scaled to 175 px tall instead of
		// 120 and placed higher, at y 153 instead of 180.
		if (m_nType == 11 || m_nType == 20 )
		{
			nImgWidth = 475;
			nImgHeight = 175;
			// The named bitmap is rescaled with filtering to the exact target size, so the image
			// matches the frame set on the next lines.
			cachedImage = CachedImage.fromBitmap(Bitmap.createScaledBitmap(CachedImage.fromName(pImageName).getBitmap(), nImgWidth, nImgHeight, true));
			lineImg.setImage(cachedImage);
			lineImg.setFrame(Rect2.make(0, 0, nImgWidth, nImgHeight));
			lineImg.setPosition(Point.of(163, 153));
		}
		else
		{
			nImgWidth = 475;
			nImgHeight = 120;
			cachedImage = CachedImage.fromBitmap(Bitmap.createScaledBitmap(CachedImage.fromName(pImageName).getBitmap(), nImgWidth, nImgHeight, true));
			lineImg.setImage(cachedImage);
			lineImg.setFrame(Rect2.make(0, 0, nImgWidth, nImgHeight));
			lineImg.setPosition(Point.of(163, 180));
		}
		addSubview(lineImg);
		lineImg.setTag(3328);
		
		m_lbMessage = new Label();
		if (m_nType == 11 || m_nType == 20 )
		{
			m_lbMessage.setFrame(Rect2.make(LB1_MSG_X, LB1_MSG_Y, LB1_MSG_W, LB1_MSG_H));
		}
		else
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H));
		}
		m_lbMessage.setAlignment(TextAlignment.CENTER);
		m_lbMessage.setShadowColor(Color2.textShadow);
		m_lbMessage.enableMultiline();
		// This frame overrides the one set above, leaving a final label height of 315 for types 11
		// and 20 and 126 otherwise.
		if (m_nType == 11 || m_nType == 20 )
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 5));
			m_lbMessage.setAlignment(TextAlignment.CENTER);
		}
		else
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 2));
		}
		
		m_lbMessage.setShadow(1, Point.of(1, 1));
		m_lbMessage.setFont("", 21);
		m_lbMessage.text = "";
		m_lbMessage.setTag(200);
		addSubview(m_lbMessage);
		
		m_uiWatting = new AnimatedImageView();
		m_uiWatting.setFrame(0, 0, 50, 50);
		m_uiWatting.setCenter(400, 240 + 20);
		m_uiWatting.setTag(201);
		
		// The endless one-second full-turn rotation is attached here once; resetLayout calls
		// startAnimating only for the waiting types 1 and 7.
		m_uiWatting.runAction(RepeatForever.create(RotateBy.create(1.0f, 360)));
		m_uiWatting.stopAnimating();
		
		addSubview (m_uiWatting);
		
		// Gradient Progress View 생성
		m_pgDownLoad = new GradientProgressView();
		m_pgDownLoad.setFrame(0, 0, 500, 50);
		m_pgDownLoad.setCenter(400.0F, 260.0F);
		// The bar starts empty; updateProgress later sets whole-percent values.
		m_pgDownLoad.setPercent(0);
		m_pgDownLoad.setTag(202);
		addSubview(m_pgDownLoad);

		// Default Japanese yes/no titles; resetLayout replaces them per language and type.
		String[] langDesc = {"はい", "いいえ"};
		
		Rect2 rect;
		float	StartPos;
		// Each button's left edge is start + step * index. The title label fills the whole button,
		// so the text is centred over its full area. Both buttons send the same string-table
		// action to this view and differ only by tag, 70 or 71.
		for(int i=0;i<2;i++)
		{
			if (m_nType == 11 || m_nType == 20 )
			{
				StartPos = BTN1_POS_X + (BTN1_BTN_VS * i);
				rect = Rect2.make(StartPos, BTN1_POS_Y, BTN_BTN_W, BTN_BTN_H);
			}
			else
			{
				StartPos = BTN_POS_X + (BTN_BTN_VS * i);
				rect = Rect2.make(StartPos, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
			}
			m_btnRespone[i] = new Button2();
			m_btnRespone[i].setFrame(rect);
			m_btnRespone[i].titleLabel.setFrame(Rect2.make(0, 0, rect.size.width, rect.size.height));
			m_btnRespone[i].setColor(Color2.buttonDefault);
			m_btnRespone[i].setTitle( langDesc[i], ButtonState.NORMAL );
			m_btnRespone[i].addTarget( this, StringTable.getString(2133) );
			m_btnRespone[i].setTag(70+i);
			addSubview(m_btnRespone[i]);
		}
		// Applies the type-specific text, titles and visibility as part of the first setup.
		resetLayout();
	}
	
	
	
	/**
	 * Re-reads m_nType and reapplies geometry and content to the existing subviews. Shared frames
	 * and tags are restored before the switch, so per-type overrides from an earlier call do not
	 * carry over: the moved first button, the 17 label frame and the tags 72, 73, 80, 82 and 83.
	 */
	public void resetLayout()
	{
		TextAlignment 	CENTER = 			TextAlignment.CENTER;
		ButtonState 		NORMAL = 		ButtonState.NORMAL;
		
		
		AnimatedImageView lineImg = new AnimatedImageView();
		lineImg.setTag(3328);
		
		
		if (m_nType == 11 || m_nType == 20 )
		{
			lineImg.setFrame(Rect2.make(0, 0, 546, 175));
			lineImg.setPosition(Point.of(127, 153));
		}
		else
		{
			lineImg.setFrame(Rect2.make(0, 0, 475, 120));
			lineImg.setPosition(Point.of(163, 180));
		}		
		
		Rect2 rect;
		float	StartPos;
		for(int i=0;i<2;i++)
		{
			if (m_nType == 11 || m_nType == 20 )
			{
				StartPos = BTN1_POS_X + (BTN1_BTN_VS * i);
				rect = Rect2.make(StartPos, BTN1_POS_Y, BTN_BTN_W, BTN_BTN_H);
			}
			else
			{
				StartPos = BTN_POS_X + (BTN_BTN_VS * i);
				rect = Rect2.make(StartPos, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H);
			}		
			m_btnRespone[i].setFrame(rect);
			m_btnRespone[i].titleLabel.setFrame(Rect2.make(0, 0, rect.size.width, rect.size.height));
		}
		
		// Restores the default answer tags so the engine sees 70 or 71 unless a case below changes
		// them.
		m_btnRespone[0].setTag(70);
		m_btnRespone[1].setTag(71);
		
		if (m_nType == 11 || m_nType == 20 )
		{
			m_lbMessage.setFrame(Rect2.make(LB1_MSG_X, LB1_MSG_Y, LB1_MSG_W, LB1_MSG_H));
			m_lbMessage.setAlignment(CENTER);
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 5));
		}
		else
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H));
			m_lbMessage.setAlignment(CENTER);
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 2));
		}
		
		m_lbMessage.setFont("", 17);
	
			
		String[] langDesc;
		// All three tables share one layout: slots 0 and 1 are yes/no, and slots 2 to 4 come from
		// the string table. The cases below use only slots 2, 3 and 4.
		String[] langDesc_jp = 	new String[]{"はい","いいえ", StringTable.getString(1174),
				StringTable.getString(2189), 
				StringTable.getString(2190)};
		
		String[] langDesc_en = 	new String[]{StringTable.getString(1735), 
				StringTable.getString(1736),
				StringTable.getString(1174), 
				StringTable.getString(2189), 
				StringTable.getString(2190)};
		
		String[] langDesc_kr = 	new String[]{"예","아니오", StringTable.getString(1174),
				StringTable.getString(2189), StringTable.getString(2190)};
		
		// other languages get no button titles
		String[] langDesc_All = new String[5];
		
		// Indices 0, 1 and 2 pick a table; any other index picks the five-slot array of nulls, so
		// setTitle gets null.
		int nLangIndex = GlobalMacro.getLangIndex();
		if (0 == nLangIndex )
		{
			langDesc = langDesc_jp;
		}
		else if (1 == nLangIndex)
		{
			langDesc = langDesc_en;
		}
		else if (2 == nLangIndex)
		{
			langDesc = langDesc_kr;
		}
		else
		{
			langDesc = langDesc_All;
		}
		
		m_btnRespone[0].setTag(70);
		m_btnRespone[1].setTag(71);
		
		if (m_nType == 11 || m_nType == 20 )
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 5));
		}
		else
		{
			m_lbMessage.setFrame(Rect2.make(LB_MSG_X, LB_MSG_Y, LB_MSG_W, LB_MSG_H * 2));
		}
		m_lbMessage.setAlignment(CENTER);
		m_lbMessage.setFont("", 17);
		
		// Each case sets the text, font size, indicator, button visibility and titles, and bar
		// visibility. Codes with no case, such as 4 or 10, keep the shared defaults set above and
		// the visibility the subviews already had.
		switch( m_nType )
		{
		// Waiting states: spinning indicator only, with no buttons and no bar.
		case 1:
		case 7:
			m_lbMessage.setFont("", 25);
			if(m_nType == 1)
				m_lbMessage.text = StringTable.getString(2191);
			else if (m_nType == 7)
				m_lbMessage.text = StringTable.getString(2192);
			
			m_uiWatting.setVisible(true);
			m_uiWatting.startAnimating();
			m_btnRespone[0].setVisible(false);
			m_btnRespone[1].setVisible(false);
			
			m_pgDownLoad.setVisible(false);
			break;
			
		case 2:		// iTunes Connect Failed
		case 8:		// Item Purchase Failed
		// Failure states offer two buttons titled from slots 3 and 4. Type 13 puts the engine's
		// voice pack number into the text, e.g. pack 3 gives "3章 Voice DownLoad Failed!!!".
		case 13:
			m_lbMessage.setFont("", 25);
			if(m_nType == 2)
			{
				m_lbMessage.text = "iTunes Connect Failed!!!";
			}
			else if(m_nType == 8 )
			{
				m_lbMessage.text = "Product Purchase Failed!!!";
			}
			else if(m_nType == 13 )
			{
				m_lbMessage.text = String.format("%d章 Voice DownLoad Failed!!!", m_pEngine.m_nVoicePak);
			}
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setTitle(langDesc[3],NORMAL);
			m_btnRespone[1].setVisible(true);
			m_btnRespone[1].setTitle(langDesc[4],NORMAL);
			
			m_pgDownLoad.setVisible(false);
			break;
		case 3:		// iTunes Connect Successed
		case 9:		// Item Purchase Successed
		// Success states show one button, moved to the lone position. Type 14 names the pack only
		// when the engine's product id is non-zero; otherwise it reports all voices.
		case 14:
			m_lbMessage.setFont("", 25);
			if(m_nType == 3)
			{
				m_lbMessage.text = "iTunes Connect Successed!!!";
			}
			else if(m_nType == 9 )
			{
				m_lbMessage.text = "Product Purchase Successed!!!";
			}
			else if (m_nType == 14)
			{
				if (m_pEngine.m_nProductID != 0)
				{
					m_lbMessage.text = String.format("%d章 Voice DownLoad Successed!!!", m_pEngine.m_nVoicePak);
				}
				else
				{
					m_lbMessage.text = "All Voices DownLoad Successed!!!";
				}
			}
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setFrame(Rect2.make(BTN_POS0_X, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H));
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			m_btnRespone[1].setVisible(false);
			m_pgDownLoad.setVisible(false);
			break;
			
		case 5:
			m_lbMessage.setFont("", 25);
			
			// A product id below 1 asks a plain bulk-purchase question in languages 0 to 2; for
			// other languages the label keeps its previous text. Ids 1 to 11 are formatted into
			// the prompt, e.g. 4 gives "4章まで…", and 12 or more uses the fixed text for 11.
			final int nProductID = m_pEngine.getBuyProduct();
			if ( nProductID < 1 )
			{
				m_lbMessage.setFont("", 25);
				if(nLangIndex ==  0)
				{
					m_lbMessage.text = "ー括購入いたしますか？";
				}
				else if ( 1 == nLangIndex )
				{
					m_lbMessage.text = "Bulk purchase?";
				}
				else if ( 2 == nLangIndex )
				{
					m_lbMessage.text = "일괄 구매하시겠습니까?";
				}	
			}
			else if ( nProductID < 12 )
			{
				m_lbMessage.text = String.format("%d章まで購入していますが、ー括購入し\nてもよろしいですか？", nProductID);
			}
			else
			{
				m_lbMessage.text = "11章まで購入していますが、ー括購入し\nてもよろしいですか？";
			}
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			m_btnRespone[1].setVisible(true);
			m_btnRespone[1].setTitle(langDesc[4], NORMAL);
			
			m_pgDownLoad.setVisible(false);
			break;
			
		case 6:
			m_lbMessage.setFont("", 25);
			
			// A zero product id is shown as 1, so the prompt never names chapter 0.
			final int nProductID6 = (m_pEngine.m_nProductID != 0)?m_pEngine.m_nProductID:1;
			
			m_lbMessage.text = String.format("%d章購入をよろしいですか？", nProductID6);
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			m_btnRespone[1].setVisible(true);
			m_btnRespone[1].setTitle(langDesc[4], NORMAL);
			
			m_pgDownLoad.setVisible(false);
			break;
			
			
		case 11:
			m_lbMessage.setFont("", 25);
			if( nLangIndex == 0)
			{
				m_lbMessage.text = "「音声データをダウンロードします。容量が大きいためWi-Fi接続を推奨します。ダウンロードせずに進めると音声が再生されませんがアプリ再起動後に再度この確認画面が表示されます。ダウンロードしますか？」";
			}
			else if( 1 == nLangIndex )
			{
				m_lbMessage.text = "Download audio data. Wi-Fi connection is recommended due to the large capacity. If you proceed without downloading, audio will not be played.";
			
			}
			else if( 2 == nLangIndex)
			{
				m_lbMessage.text = "음성 데이터를 다운로드합니다. 용량이 크기 때문에 Wi-Fi 연결을 권장합니다. 다운로드하지 않고 진행하면 오디오가 재생되지 않습니다.";
			
			}
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			// Tags 72 and 73 let the engine tell the answers to this prompt apart from the default
			// 70 and 71.
			m_btnRespone[0].setTag(72);		//음성 다운로드 Message
			m_btnRespone[1].setVisible(true);
			m_btnRespone[1].setTitle(langDesc[4], NORMAL);
			m_btnRespone[1].setTag(73);
			
			
			m_pgDownLoad.setVisible(false);
			break;
			
		case 12:
			m_lbMessage.setFont("", 25);
			// "%%" yields a literal percent sign, so the label starts as "N章 Voice DownLoading...
			// 0%". updateProgress moves only the bar, not this text.
			m_lbMessage.text = String.format("%d章 Voice DownLoading... %d%%", m_pEngine.m_nVoicePak, 0);
		
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			m_btnRespone[0].setVisible(false);
			m_btnRespone[1].setVisible(false);
			
			m_pgDownLoad.setPercent(0);
			m_pgDownLoad.setVisible(true);
			break;
			
		case 17:
			m_lbMessage.setFont("", 21);
			if( nLangIndex == 0)
			{
				m_lbMessage.text = "接続に失敗しました。再度お試しください。";
			}
			else if( 1 == nLangIndex )
			{
				m_lbMessage.text = "Failed to connect. Reconnect?";
			}
			else if( 2 == nLangIndex)
			{
				m_lbMessage.text = "연결 실패. 재연결?";
			}
			// 189 / 3 is integer division giving 63, the base height, at y 197 instead of 187.
			m_lbMessage.setFrame(Rect2.make(162, 197, 474, 189/3));
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();		
			m_btnRespone[0].setVisible(true);	
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			m_btnRespone[0].setFrame(Rect2.make(BTN_POS0_X, BTN_POS_Y, BTN_BTN_W, BTN_BTN_H));
			// Tag 80 marks the single reconnect answer for eventProcess.
			m_btnRespone[0].setTag(80);
			
			m_btnRespone[1].setVisible(false);
			m_pgDownLoad.setVisible(false);
			break;
			
		case 20:
			m_lbMessage.setFont("", 17);
			if( nLangIndex == 0)
			{
				m_lbMessage.text = "「既にダウンロード済みですが、音声がうまく再生さ\nれない場合は再ダウンロードしてください。\n再ダウンロードいたしますか？」";
			}
			else if( 1 == nLangIndex )
			{
				m_lbMessage.text = "Downloaded. If the audio does not \nplay well, please re-download. \nDo you want to re-download?";
			}
			else if( 2 == nLangIndex)
			{
				m_lbMessage.text = "다운로드되었습니다. 오디오가 잘 \n재생되지 않으면 다시 다운로드하세요. \n다시 다운로드하시겠습니까";
			}
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			
			m_btnRespone[0].setVisible(true);
			m_btnRespone[0].setTitle(langDesc[2], NORMAL);
			// Tags 82 and 83 mark the re-download answers.
			m_btnRespone[0].setTag(82);
			m_btnRespone[1].setVisible(true);
			m_btnRespone[1].setTitle(langDesc[4], NORMAL);
			m_btnRespone[1].setTag(83);
			
			m_pgDownLoad.setVisible(false);
			break;
			
			
		// Type 0 sets only the text and the indicator; buttons, titles and the bar keep their
		// earlier state.
		case 0:
			if (nLangIndex == 0) // 0 - jp, 1 - en, 2 - kr
			{
				m_lbMessage.text = "サーバーに接続します。よろしいですか?\nIt connects it with the server.";
			}
			else if (1 == nLangIndex)
			{
				m_lbMessage.text = StringTable.getString(2193);
			}
			else if (2 == nLangIndex)
			{
				m_lbMessage.text = "서버에 연결\nIt connects it with the server.";
			}			
			
			m_uiWatting.setVisible(false);
			m_uiWatting.stopAnimating();
			break;
		}
		
		// Runs after the switch, so every type ends with the same tint, replacing the
		// buttonDefault colour set in initLayout.
		m_btnRespone[0].setColor(Color2.buttonTint);
		m_btnRespone[1].setColor(Color2.buttonTint);
		
	}
	
	
	/**
	 * 메시지 박스의 문구를 수정한다.
	 */
	public void resetMessage(String pText)
	{
		
		m_lbMessage.text = pText;
		
	}
		
	public void startProcess()
	{
		// Schedules a 0.1 s tick under a selector name from the string table; stopProgress
		// unschedules the same name, so both must stay equal. Zeroing the counter makes timeouts
		// count from this call.
		schedule(StringTable.getString(2194), (float) 0.1);
		this.m_pEngine.m_nConTime = 0;
	}
	
	public void stopProgress()
	{
		unschedule(StringTable.getString(2194));
		this.m_pEngine.m_nConTime = 0;
	}
	
	/**
	 * Each tick acts on the engine phase. In phase 1000, more than 300 ticks (about 30 s) removes
	 * message view 2, sets phase 1003 and stops. In phase 1008, more than 500 ticks removes view
	 * 13. In phase 1010 the download is finished on the first tick. Other phases do nothing, and
	 * the timer keeps running.
	 */
	public void progressTimerCallback( float interval )
	{
		switch(this.m_pEngine.getGamePhase())
		{
		case 1000:
			m_pEngine.m_nConTime++;
			// Throws if the shared manager instance is null, ending the tick before the timeout
			// check.
			Objects.requireNonNull(SharedManager.getInstance());
			if(m_pEngine.m_nConTime > 300 )
			{
				m_pEngine.m_pDisplay.removeMessageView(2);
				m_pEngine.setGamePhase(1003);
				stopProgress();
			}
			break;
			
		case 1008:
			// The pre-increment counts this tick before comparing, so the 501st tick in this phase
			// triggers removal.
			if(++m_pEngine.m_nConTime > 500 )
			{
				m_pEngine.m_pDisplay.removeMessageView(13);
				stopProgress();
			}
			break;
			
		case 1010:
			m_pEngine.finishDownLoad();
			stopProgress();
			break;
		}
	}
	
	public void btnAction( Object AArg )
	{
		// Presses are ignored while the engine is animating. The argument must be a Button2, and
		// its tag is passed as the event code.
		if( m_pEngine.m_bAnimating )						return;
		m_pEngine.eventProcess(((Button2) AArg).getTag());
	}
	
	public void updateProgress(float n)
	{
		// The value is truncated toward zero, e.g. 42.9 shows as 42.
		final int pos = (int)n;
		m_pgDownLoad.setPercent(pos);
	}
	
}
