/*
 * Holds the fixed pixel geometry of the game screen, the text panel, the save/load pages and the
 * phone view, plus font sizes and save slot numbers. Nearly every value is a constant built once
 * when the class loads. PHONE_RECT38 and PHONE_RECT47 instead compute a rectangle from an index,
 * so they produce evenly spaced rows or columns.
 */
package com.cynerex.steinsgate.gameclass;

import geometry.Rect2;

public class Layout  {

	/**
	 * 640 and 360 are half of 1280 and 720.
	 */
	public static final float ORGINE_CENTERX	= 640;
	public static final float ORGINE_CENTERY	= 360;
	
	/**
	 * 400 and 240 are half of 800 and 480. The 800 matches GAME_LAYER_WIDTH and the mask layer
	 * frame width.
	 */
	public static final float DEVICE_CENTERX = 400;
	public static final float DEVICE_CENTERY = 240;
	
	public static final int GAME_LAYER_WIDTH	= 800;
	public static final int GAME_LAYER_HEIGHT	= 410;
	public static final int GAME_LAYER_POSY	= 35;

	public static final float MASK_WIDTH	= 240;
	public static final float MASK_HEIGHT	= 160;

	// back button
	public static final int BACK_POS_X	= 642;
	/**
	 * 642 + 158 = 800, so the button's right edge meets the right edge of the 800-wide game layer.
	 */
	public static final int BACK_POS_Y	= 440;
	public static final int BACK_BTN_W	= 158;
	public static final int BACK_BTN_H	= 33;

	// cancel button
	public static final int CANCEL_BTN_H	= 72;

	// name label
	public static final int NAME_LABEL_X	= 300;
	/**
	 * 300 + 200 = 500, which puts the label's horizontal middle at 400, the same value as
	 * DEVICE_CENTERX.
	 */
	public static final int NAME_LABEL_Y	= 460;
	public static final int NAME_LABEL_W	= 200;
	public static final int NAME_LABEL_H	= 18;

	// icon size
	public static final int ICON_W	= 145;
	public static final int ICON_H	= 90;

	// text line height
	public static final int TEXT_LINE_H	= 38;

	// text line height on the log panel
	public static final int TEXT_LOG_LINE_H	= 23;

	// comma size
	public static final int COMMA_W	= 25;
	public static final int COMMA_H	= 25;

	
	public static final int CHARA_OFFSET_Y	= 300;
	public static final int NO_ANIMATION	= 0;

	// draw the text panel area
	public static final int TEXT_LINE_TOP_PADDING	= 10;
	/**
	 * Equal to TEXT_LINE_H (38).
	 */
	public static final int TEXT_LINE_TOP	= 38;
	public static final int TEXT_LINE_TOP1_PADDING	= 50;
	public static final int TEXT_LINE_TOP1	= 70;

	public static final int PANNEL_Y	= 315;
	/**
	 * 315 + 155 = 470.
	 */
	public static final int PANNEL_H	= 155;
	public static final int READ_MODE_Y	= 450;

	// draw the save/load panel
	public static final int SLOT_PER_PAGE	= 6;
	/**
	 * 49 and 48 are the two highest numbers below MAX_SAVE_SLOTS. That leaves 48 numbers, 0 to 47,
	 * which fill exactly 8 pages of SLOT_PER_PAGE (6).
	 */
	public static final int AUTO_SAVE_SLOTNUM	= 49;
	public static final int QUICK_SAVE_SLOTNUM	= 48;
	public static final int MAX_SAVE_SLOTS	= 50;

	// phone view
	public static final int PHONE_VIEW_W	= 262;
	public static final int PHONE_VIEW_H	= 500;
	/**
	 * The negative y starts the phone view 40 pixels above the top edge.
	 */
	public static final int PHONE_VIEW_Y	= -40;
	/**
	 * 538 + 262 = 800, so the phone view sits flush against the right edge.
	 */
	public static final float PHONE_VIEW_X	= 538;

	public static final int PHONE_TEXT_W	= 350;
	public static final int PHONE_TEXT_H	= 200;
	public static final int PHONE_TEXT_X	= 195;
	public static final int PHONE_TEXT_Y	= 175;
	public static final int PHONE_TEXT_LINE_H	= 25;

	public static final int PHONE_CANCEN_W	= 50;
	public static final int PHONE_CANCEN_H	= 25;
	public static final int PHONE_CANCEN_X	= 32;
	public static final int PHONE_CANCEN_Y	= 88;

	public static final int PHONE_DISPLAY_X	= 32;
	public static final int PHONE_DISPLAY_Y	= 67;
	public static final int PHONE_DISPLAY_WIDTH	= 200;
	public static final int PHONE_DISPLAY_HEIGHT	= 250;

	public static final int PHONE_DISPLAY_CLIENT_W	= 256;
	public static final int PHONE_DISPLAY_CLIENT_H	= 267;
	public static final int PHONE_DISPLAY_CLIENT_X	= 0;
	public static final int PHONE_DISPLAY_CLIENT_Y	= 40;

	/**
	 * The y of 40 matches PHONE_DISPLAY_CLIENT_Y.
	 */
	public static final Rect2 PHONE_DISPLAY_CLIENT_FRAME = Rect2.make(0,40,201,210);

	  // the client bounds of the phone
	public static final Rect2 PHONE_DISPLAY_CLIENT_BOUNDS = Rect2.make(0,0,201,(int)PHONE_DISPLAY_HEIGHT);

	public static final int PHONE_TRIGGER_X	= 645;
	public static final int PHONE_TRIGGER_Y	= 0;
	public static final int PHONE_TRIGGER_W	= 173;
	public static final int PHONE_TRIGGER_H	= 39;

	public static final Rect2 PHONE_RECT1	= Rect2.make(30,140,100,30);
	public static final Rect2 PHONE_RECT2	= Rect2.make(10,165,200,30);
	public static final Rect2 PHONE_RECT3	= Rect2.make(10,185,200,30);
	public static final Rect2 PHONE_RECT4	= Rect2.make(65,36,256,20);
	public static final Rect2 PHONE_RECT5	= Rect2.make(30,100,220,50);
	/**
	 * Holds the same numbers as PHONE_RECT17. The same goes for PHONE_RECT18/34, PHONE_RECT25/36,
	 * PHONE_RECT26/35/37 and PHONE_RECT51/52. Each is a separate object, so editing one leaves its
	 * twin unchanged.
	 */
	public static final Rect2 PHONE_RECT7	= Rect2.make(80,100,57,42);
	public static final Rect2 PHONE_RECT8	= Rect2.make(100,100,50,72);
	/**
	 * PHONE_RECT9 and PHONE_RECT10 are 50 wide at x 0 and x 50, so they sit side by side.
	 */
	public static final Rect2 PHONE_RECT9	= Rect2.make(0,0,50,72);
	public static final Rect2 PHONE_RECT10	= Rect2.make(50,0,50,72);
	public static final Rect2 PHONE_RECT11	= Rect2.make(16,95,180,40);
	public static final Rect2 PHONE_RECT12	= Rect2.make(16,130,180,40);
	public static final Rect2 PHONE_RECT13	= Rect2.make(5,270,240,40);
	public static final Rect2 PHONE_RECT14	= Rect2.make(15,105,11,14);
	public static final Rect2 PHONE_RECT15	= Rect2.make(15,135,11,14);
	public static final Rect2 PHONE_RECT16	= Rect2.make(40,150,200,60);
	public static final Rect2 PHONE_RECT17	= Rect2.make(80,100,57,42);
	public static final Rect2 PHONE_RECT18	= Rect2.make(44,79,109,80);
	public static final Rect2 PHONE_RECT19	= Rect2.make(16,90,100,30);
	public static final Rect2 PHONE_RECT20	= Rect2.make(16,125,160,30);
	public static final Rect2 PHONE_RECT21	= Rect2.make(16,160,180,30);
	public static final Rect2 PHONE_RECT22	= Rect2.make(16,90,200,30);
	public static final Rect2 PHONE_RECT23	= Rect2.make(16,125,220,30);
	public static final Rect2 PHONE_RECT24	= Rect2.make(10,160,230,40);
	public static final Rect2 PHONE_RECT25	= Rect2.make(30,150,120,30);
	public static final Rect2 PHONE_RECT26	= Rect2.make(30,120,120,30);
	public static final Rect2 PHONE_RECT27	= Rect2.make(10,200,230,60);
	/**
	 * PHONE_RECT28 to PHONE_RECT31 form a 2x2 grid of 52x52 cells at x 28/114 and y 80/166. Each
	 * step is 86, which is 52 plus a 34-pixel gap.
	 */
	public static final Rect2 PHONE_RECT28	= Rect2.make(28,80,52,52);
	public static final Rect2 PHONE_RECT29	= Rect2.make(114,80,52,52);
	public static final Rect2 PHONE_RECT30	= Rect2.make(28,166,52,52);
	public static final Rect2 PHONE_RECT31	= Rect2.make(114,166,52,52);

	public static final Rect2 PHONE_RECT32	= Rect2.make(30,155,140,60);
	public static final Rect2 PHONE_RECT33	= Rect2.make(20,140,230,60);
	public static final Rect2 PHONE_RECT34	= Rect2.make(44,79,109,80);
	public static final Rect2 PHONE_RECT35	= Rect2.make(30,120,120,30);
	public static final Rect2 PHONE_RECT36	= Rect2.make(30,150,120,30);
	public static final Rect2 PHONE_RECT37	= Rect2.make(30,120,120,30);

	public static final Rect2 PHONE_RECT39	= Rect2.make(30,16,120,30);
	public static final Rect2 PHONE_RECT40	= Rect2.make(30,50,120,30);
	/**
	 * Several rectangles in this group repeat each other: PHONE_RECT41/43, PHONE_RECT42/45 and
	 * PHONE_RECT39/44.
	 */
	public static final Rect2 PHONE_RECT41	= Rect2.make(30,16,60,30);
	public static final Rect2 PHONE_RECT42	= Rect2.make(30,50,60,30);
	public static final Rect2 PHONE_RECT43	= Rect2.make(30,16,60,30);
	public static final Rect2 PHONE_RECT44	= Rect2.make(30,16,120,30);
	public static final Rect2 PHONE_RECT45	= Rect2.make(30,50,60,30);

	
	public static final Rect2 PHONE_RECT46	= Rect2.make(18,70,166,80);

	public static final Rect2 PHONE_RECT48	= Rect2.make(36,140,200,60);
	public static final Rect2 PHONE_RECT49	= Rect2.make(10,10,210,100);

	  public static final Rect2 PHONE_RECT50	= Rect2.make(10,0,220,100);
	public static final Rect2 PHONE_RECT51	= Rect2.make(10,0,40,40);
	public static final Rect2 PHONE_RECT52	= Rect2.make(10,0,40,40);
	/**
	 * PHONE_RECT53 to PHONE_RECT55 are 18x18 cells at x 18, 0 and 36, forming one contiguous strip
	 * 54 pixels wide.
	 */
	public static final Rect2 PHONE_RECT53	= Rect2.make(18,0,18,18);
	public static final Rect2 PHONE_RECT54	= Rect2.make(0,0,18,18);
	public static final Rect2 PHONE_RECT55	= Rect2.make(36,0,18,18);

	/**
	 * Gives rows of height 30 stacked 30 apart from y 120 with no gap. Index 0 gives y 120, index
	 * 2 gives y 180. A negative index moves the row upward.
	 */
	public static final Rect2 PHONE_RECT38(int index)
	{
		return Rect2.make(30,(int) (120+index*30),140,30);
	}

	/**
	 * Gives columns 140 wide placed side by side from x 0. Index 0 gives x 0, index 3 gives x 420.
	 */
	public static final Rect2 PHONE_RECT47(int f)
	{
		return Rect2.make((int) (0 + f*140), 0, 140, 80);
	}
	
	/**
	 * These are plain point sizes. SMALL_FONT (25) is larger than MES_FONT (21) despite the name
	 * order.
	 */
	public static final int LARGE_FONT	= 30;
	public static final int MES_FONT	= 21;
	public static final int SMALL_FONT	= 25;
	public static final int MINI_FONT	= 17;

	/**
	 * PHONE_RECT61 starts at x 170 = 143 + 27, exactly where this 27-wide rectangle ends. Both sit
	 * at y 20 with height 20.
	 */
	public static final Rect2 PHONE_RECT60	= Rect2.make(143,16+4,(int)27.0f,16+4);
	public static final Rect2 PHONE_RECT61	= Rect2.make(143+27,16+4,(int)28.0f,16+4);

	public static final Rect2 PHONE_MES_COMMA	= Rect2.make(305,95,25,25);
	public static final int PHONE_MES_X	= 183;
	public static final int PHONE_MES_Y	= 175;
	public static final int PHONE_MES_W	= 330;

	public static final int PHONE_ATTACHVIEW_Y	= 21;
	public static final int PHONE_ATTACHVIEW_X	= 222;
	public static final int PHONE_ATTACHVIEW_W	= 353;
	public static final int PHONE_ATTACHVIEW_H	= 400;
	/**
	 * Equal to PHONE_TEXT_LINE_H minus 1.
	 */
	public static final int ATTACH_TEXT_LINE_HEIGHT	= 24;

	public static final int PHONEMAIL_Y1	= 19;
	/**
	 * 38 is twice PHONEMAIL_Y1. PHONEMAIL_RECT8 and PHONEMAIL_RECT9 use these two values as their
	 * y.
	 */
	public static final int PHONEMAIL_Y2	= 38;
	public static final Rect2 PHONEMAIL_RECT1	= Rect2.make(182,3,19,19);
	/**
	 * PHONEMAIL_RECT2 to PHONEMAIL_RECT6 are 19x19 icons at x 0, 24, 48, 72 and 96, a 24-pixel
	 * step that leaves 5-pixel gaps.
	 */
	public static final Rect2 PHONEMAIL_RECT2	= Rect2.make(96,0,19,19);
	public static final Rect2 PHONEMAIL_RECT3	= Rect2.make(0,0,19,19);
	public static final Rect2 PHONEMAIL_RECT4	= Rect2.make(24,0,19,19);
	public static final Rect2 PHONEMAIL_RECT5	= Rect2.make(72,0,19,19);
	public static final Rect2 PHONEMAIL_RECT6	= Rect2.make(48,0,19,19);
	public static final Rect2 PHONEMAIL_RECT7	= Rect2.make(27,0,300,20);
	public static final Rect2 PHONEMAIL_RECT8	= Rect2.make(22,19,300,200);
	public static final Rect2 PHONEMAIL_RECT9	= Rect2.make(22,38,160,200);
	public static final Rect2 PHONEMAIL_RECT10	= Rect2.make(22,0,300,20);
	public static final Rect2 PHONEMAIL_RECT11	= Rect2.make(22,19,160,200);
}
