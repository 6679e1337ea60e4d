/*
 * Builds one save or load slot tile with a thumbnail, a title, two date rows, a chapter number, a
 * slot number and a full-width selectable button. initSaveCell stores the engine, frame, type and
 * tag, then calls initLayout. initLayout reads the slot's data from the engine database, using the
 * quick-save table when the type is quick load, and fills each label, falling back to placeholders
 * or blanks when the slot is empty. A press on the button reaches btnClick, which passes the cell
 * to its delegate unless the engine is animating or in phase 21. initLayout only adds views, so an
 * existing cell must have its children removed before it is initialised again.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UICustomButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import java.util.Hashtable;

import geometry.Color2;
import geometry.Point;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.Label;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class SaveCell extends UIViewDraw{
	
	/**
	 * The selectable Button2 is 360x108 at (6,5), and the disabled UICustomButton under it is 6
	 * pixels narrower.
	 */
	public static final int SEL_BTN_W = 360;
	public static final int SEL_BTN_H = 108;
	public static final int SEL_BTN_X = 6;
	public static final int SEL_BTN_Y = 5;
	public static final int SEL_BTN_IW = 118;
	
	public static final int TITLE_X = 175;
	public static final int TITLE_Y = 24;
	public static final int TITLE_W = 170;
	public static final int TITLE_H = 40;
	
	public static final int DATE_X = 175;
	public static final int DATE_Y = 58;
	public static final int DATE_W = 40;
	public static final int DATE_H = 20;
	public static final int DATA_CONTENT_W = 140;

	public static final int SAVEDATE_X = 175;
	public static final int SAVEDATE_Y = 80;
	public static final int SAVEDATE_W = 40;
	public static final int SAVEDATE_H = 20;

	public static final int CHAPTER_X = 230;
	public static final int CHAPTER_Y = 8;
	/**
	 * Size of the whole tile; initSaveCell turns clipping on, so anything drawn past 450x140 is
	 * cut off.
	 */
	public static final int CELL_W = 450;
	public static final int CELL_H = 140;
	public static final int CHAPTER_W = 120;
	public static final int CHAPTER_H = 30;

	public static final int NO_X = 170;
	public static final int NO_Y = 8;
	public static final int NO_W = 80;
	public static final int NO_H = 30;

	public static final int NEW_X = 114;
	public static final int NEW_Y = 8;
	public static final int NEW_W = 44;
	public static final int NEW_H = 16;
	public static final int NEW_RX = 216;
	public static final int NEW_RY = 0;

	public static final int SCENE_X = 16;
	public static final int SCENE_Y = 12;
		
	/**
	 * Tags for the subviews; SL_DATE is shared by the date, save-date and chapter labels, so it
	 * does not identify a single view.
	 */
	public static final int SL_SCENE = 140;
	public static final int SL_TITLE = 141;
	public static final int SL_DATE = 142;
	public static final int SL_NO = 143;
	public static final int SL_NEW = 144;
	public static final int SL_BTN = 145;

	
	/**
	 * Implemented by the owner of the cells, which reads the slot index from the cell's tag.
	 */
	public interface SaveCellProtocol {
		
		public abstract void saveCellDidSelected(SaveCell cell);
		
	}
	
	GameEngine m_pEngine;
	
	UICustomButton cellButton;
	
	Label m_ulTitle, m_ulDateContent, m_ulSaveDateContent;
	
	Label m_ulDate, m_ulChapter, m_ulSaveDate;
	
	AnimatedImageView m_imgScene;
	
	AnimatedImageView m_imgNew;
	
	int m_nType;
	
	/**
	 * Must be set before the button can be pressed, because btnClick calls it directly.
	 */
	SaveCell.SaveCellProtocol delegate;

	public void btnClick(Object sender) {
		if ( m_pEngine.m_bAnimating ) {
			((Button2) sender).setSelected(false);
			return;
		}
		if ((m_pEngine.getGamePhase()) != 21)
			delegate.saveCellDidSelected(this);		
	}
	
	public void initLayout(int nSlotNo) {

		// The second argument selects the quick-save table for quick load; a null result marks the
		// slot as empty.
		Hashtable<String, Object>		data	= m_pEngine.m_database.getGameData(nSlotNo, m_nType == SaveLoadView.SL_TYPE_QLOAD);
		boolean							bData	= (data == null) ? false : true;
		String							text;
		
		Label							temp;
		
		m_imgScene	= new AnimatedImageView();
		if ( bData ) {
			m_pEngine.m_database.getGameDataValue(data, StringTable.get(1764));
		}
		// Stored image data is scaled to 145x90 to match the frame below; empty slots show a fixed
		// image instead.
		m_imgScene.setImage((bData) ? 
				this.getImageFromData(m_pEngine.m_database.getGameDataValue(data, StringTable.get(1764)), 145, 90) : 
				CachedImage.fromName(StringTable.get(2336)));
		m_imgScene.setFrame((int)SCENE_X, (int)SCENE_Y, 145, 90);
		m_imgScene.setTag(SL_SCENE);
		addSubview(m_imgScene);

		m_ulTitle	= new Label();
		m_ulTitle.setFrame((int)TITLE_X, (int)TITLE_Y, (int)TITLE_W, (int)TITLE_H);
		m_ulTitle.setAlignment(TextAlignment.LEFT);
		m_ulTitle.setTextColor(Color2.TITLE);
		m_ulTitle.setFont("Helvetica-Bold", 18);
		m_ulTitle.setTag(SL_TITLE);	
		// The title is measured in the same font and size it is drawn with, so truncation to
		// TITLE_W (170) matches what is rendered.
		text	= bData ? truncate((String) m_pEngine.m_database.getGameDataValue(data, StringTable.get(1741)), TITLE_W, "Helvetica-Bold", 18) : StringTable.get(2337);
		m_ulTitle.text	= text;
		addSubview(m_ulTitle);	
			
		m_ulDate	= new Label();
		m_ulDate.setFrame((int)DATE_X, (int)DATE_Y, (int)DATE_W, (int)DATE_H);
		m_ulDate.setAlignment(TextAlignment.LEFT);
		m_ulDate.setTextColor(Color2.DATE);
		m_ulDate.setFont("Helvetica-Bold", 15);
		m_ulDate.setTag(SL_DATE);
		m_ulDate.text				= bData ? StringTable.get(2338) : "";
		addSubview(m_ulDate);

		m_ulDateContent	= new Label();
		// The content labels start at 215, which is DATE_X 175 plus DATE_W 40. They are
		// right-aligned in 140 pixels, so their values end at x 355.
		m_ulDateContent.setFrame(215, (int)DATE_Y, (int)DATA_CONTENT_W, (int)DATE_H);
		m_ulDateContent.setAlignment(TextAlignment.RIGHT);
		m_ulDateContent.setTextColor(Color2.DATE);
		m_ulDateContent.setFont("Helvetica-Bold", 15);
		m_ulDateContent.setTag(SL_DATE);
		m_ulDateContent.text				= bData ? ((String) m_pEngine.m_database.getGameDataValue(data, StringTable.get(1763))) : "";
		addSubview(m_ulDateContent);

		m_ulSaveDate	= new Label();
		m_ulSaveDate.setFrame((int)SAVEDATE_X, (int)SAVEDATE_Y, (int)SAVEDATE_W, (int)SAVEDATE_H);
		m_ulSaveDate.setAlignment(TextAlignment.LEFT);
		m_ulSaveDate.setTextColor(Color2.DATE);
		m_ulSaveDate.setFont("Helvetica-Bold", 15);
		m_ulSaveDate.setTag(SL_DATE);
		m_ulSaveDate.text	= bData ? StringTable.get(2290) : "";	
		addSubview(m_ulSaveDate);

		m_ulSaveDateContent	= new Label();
		m_ulSaveDateContent.setFrame(215, (int)SAVEDATE_Y, (int)DATA_CONTENT_W, (int)SAVEDATE_H);
		m_ulSaveDateContent.setAlignment(TextAlignment.RIGHT);
		m_ulSaveDateContent.setTextColor(Color2.DATE);
		m_ulSaveDateContent.setFont("Helvetica-Bold", 15);
		m_ulSaveDateContent.setTag(SL_DATE);
		m_ulSaveDateContent.text	= bData ? ((String) m_pEngine.m_database.getGameDataValue(data, StringTable.get(1762))) : "";
		addSubview(m_ulSaveDateContent);

		m_ulChapter	= new Label();
		m_ulChapter.setFrame((int)CHAPTER_X, (int)CHAPTER_Y, (int)CHAPTER_W, (int)CHAPTER_H);
		m_ulChapter.setAlignment(TextAlignment.RIGHT);
		m_ulChapter.setTextColor(Color2.TITLE);
		m_ulChapter.setFont("Helvetica-Bold", 20);
		m_ulChapter.setTag(SL_DATE);
		// The stored chapter goes through ObjectToInt, so a stored 3 shows as "Chapter 3".
		m_ulChapter.text	= bData ? String.format("Chapter %d", GlobalMacro.ObjectToInt(m_pEngine.m_database.getGameDataValue(data, StringTable.get(1738)))) : "";
		addSubview(m_ulChapter);
		
		temp	= new Label();
		temp.setFrame((int)NO_X, (int)NO_Y, (int)NO_W, (int)NO_H);
		temp.setAlignment(TextAlignment.LEFT);
		temp.setTextColor(Color2.TITLE);
		temp.setFont("Helvetica-Bold", 20);
		temp.setTag(SL_NO);
		// The display is one-based from the tag set in initSaveCell, so tag 0 shows "No. 01" and
		// tag 11 shows "No. 12".
		temp.text	= String.format("No. %02d", this.getTag() + 1);
		addSubview(temp);

		cellButton	= new UICustomButton();
		// This button is disabled and only carries the slot tag; the Button2 added at the end
		// handles presses.
		cellButton.setFrame((int)SEL_BTN_X, (int)SEL_BTN_Y, (int)SEL_BTN_W - 6, (int)SEL_BTN_H);
		cellButton.setTag(getTag());
		cellButton.setEnabled(false);
		this.addSubview(cellButton);
		
		// Mark the most recently used slot
		if ( m_nType == SaveLoadView.SL_TYPE_QLOAD ) {
			// currentQSaveSlot is one-based, so slot index 4 gets the badge when it is 5. The
			// badge is a child of the thumbnail, at (80,0) in its coordinates.
			if ( ( m_pEngine.m_database.currentQSaveSlot - 1 ) == nSlotNo ) {
				AnimatedImageView imgNew	= new AnimatedImageView();
				imgNew.setFrame(80, 0, 63, 31);
				imgNew.setImage(CachedImage.fromName(StringTable.get(2339)));
				m_imgScene.addSubview(imgNew);
			}
		}
		else {
			// lastSaveNo is compared as a zero-based slot index.
			if ( m_pEngine.m_database.lastSaveNo == nSlotNo ) {
				AnimatedImageView imgNew	= new AnimatedImageView();
				imgNew.setFrame(80, 0, 63, 31);
				imgNew.setImage(CachedImage.fromName(StringTable.get(2339)));
				m_imgScene.addSubview(imgNew);
			}
		}

		Button2		button;
		button		= new Button2();
		button.setImage(CachedImage.fromName(StringTable.get(2340)), ButtonState.NORMAL);
		
		CachedImage	img	= null;
		Bitmap		selbg	= null;
		
		// The selected-state background depends on the screen type; quick load takes the default
		// branch.
		switch ( m_nType ) {

		case SaveLoadView.SL_TYPE_SAVE:
			img		= CachedImage.fromName(StringTable.get(2341));
			selbg	= img.getBitmap();
			break;

		case SaveLoadView.SL_TYPE_LOAD:
			img		= CachedImage.fromName(StringTable.get(2342));
			selbg	= img.getBitmap();
			break;

		default:
			img		= CachedImage.fromName(StringTable.get(2343));
			selbg	= img.getBitmap();
			break;
		}
		
		// The chosen background is rescaled to exactly 360x108 so it fills the button frame set
		// below.
		img		= CachedImage.fromBitmap(Bitmap.createScaledBitmap(selbg, (int)SEL_BTN_W, (int)SEL_BTN_H, true));
		button.setImage(img, ButtonState.SELECTED);
		
		button.setFrame(SEL_BTN_X, SEL_BTN_Y, (int)SEL_BTN_W, (int)SEL_BTN_H);
		button.addTarget(this, StringTable.get(2127));
		button.setTag(SL_BTN);
		// Added last, so it lies above every other subview of the tile.
		addSubview(button);
		
	}
	
	// Cuts the text down so that it fits into the given width
	public String truncate(String original, int width, String fontName, int fontSize) {
		
		// A prefix grows one character at a time and is measured with the suffix appended. At the
		// first prefix that overflows, the text before it plus the suffix is returned; if none
		// overflows, the original is returned unchanged. For example, if the 9-character prefix
		// plus suffix is wider than 170, the first 8 characters plus the suffix are returned. An
		// empty string returns as is.
		for( int i = 0 ; i < original.length() ; i ++ ) {
			
			String substr	= original.substring(0, i + 1);
			if ( (int)UIViewDraw.getStringSize(substr + StringTable.get(1256), fontName, fontSize).width > width ) {
				
				return ( i != original.length() ) ? original.substring(0, i) + StringTable.get(1256) : original;
				
			}
			
		}
		
		return original;
	}
	
	/**
	 * Engine, type and tag must be set before initLayout, which reads all three; nStartNo is the
	 * zero-based slot index.
	 */
	public void initSaveCell(GameEngine pEngine, Point ptPos, int nStartNo, int nType) {
		
		m_pEngine	= pEngine;
		setFrame((int)ptPos.x, (int)ptPos.y, (int)CELL_W, (int)CELL_H);
		setClipsToBound(true);
		m_nType		= nType;
		setTag(nStartNo);

		initLayout(nStartNo);		
	}

}
