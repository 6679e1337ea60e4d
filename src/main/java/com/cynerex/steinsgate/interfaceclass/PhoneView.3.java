package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.PhoneButton;
import com.cynerex.steinsgate.otherclass.UIViewDraw;

import appcontext.AppHolder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.kd.layers.ButtonState;
import org.kd.layers.StateButton;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class PhoneView extends UIViewDraw implements PhoneButton.PhoneButtonDelegate, PhoneMailView.PhoneMailViewDelegate {

	public GameEngine		m_pEngine;

	public int			mode;
	
	public Vector<Object>		ringTable;
	public Vector<Object>		addressBook;
	public Vector<Object>		receiveMailBox;
	public Vector<Object>		sendMailBox;
	public Vector<Object>		wallpaperTable;

	
	// 表格视图控件代理方法
	public StateButton drawTableCell(int row, int width, int height) {
		// An empty list yields null instead of a cell.
		if (numberOfRowsInSection() < 1)
			return null; 
		StateButton cell = new StateButton();
		SteinsGateMain main = AppHolder.mainActivity;
		Bitmap cellImage = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(cellImage);

		Bitmap cellImage_s = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(cellImage_s);
		
		Hashtable table;
		HashMap map;
		String string = "";
		String title = "";
		CachedImage img = null;
		Bitmap bitmap;
		
		switch (mode) {
		
			case 2:
				// row must be a valid index into sendMailBox. An attach value of 999 joins date
				// and name with two spaces; any other value puts the ₪ marker between them.
				table = (Hashtable)sendMailBox.get(row);
				
				// 发送箱
				if (PhoneMailView.MailData.getMailAttach(table) == 999)
					string = String.format("%s  %s",PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				else
					string = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);

				// The selected mail row is VAR 3306 plus ten times VAR 3305, so values 3 and 1
				// select row 13; every other row is drawn unselected.
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0)) + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10)
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}

				img = CachedImage.fromName(StringTable.getString(2295));
				bitmap = img.getBitmap();
				
				// paint_ is shared by every cell, so color and size are set here instead of
				// relying on what an earlier cell left.
				paint_.setColor(0xff000000);
				paint_.setTextSize(15);
				// Integer division centers the icon: a 30-pixel row and a 20-pixel icon give y 5.
				canvas2.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas2.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				canvas1.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas1.drawText(string, bitmap.getWidth() + 5, 15, paint_);

				// This runs on every draw of a sent-mail row while flag 2610 is set, so
				// achievement 23 can be submitted many times.
				if (m_pEngine.FLAG(2610)) {
					m_pEngine.submitAchievement(23);
				}
				
				break;

			case 3:
				table = (Hashtable)receiveMailBox.get(row);
				
				if (PhoneMailView.MailData.getMailAttach(table) == 999)
					string = String.format("%s  %s",PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));
				else
					string = String.format("%s ₪ %s", PhoneMailView.MailData.getMailDate(table), PhoneMailView.MailData.getMailFromTo(table));

				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3306, 0, 0)) + GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3305, 0, 0)) * 10)
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				
				byte[] mailFlag = m_pEngine.m_database.mailFlag;
				int mailID = PhoneMailView.MailData.getMailID(table);
				// the icon depends on the mail's flag bits
				if (GlobalMacro.intToBoolean(mailFlag[mailID] & 0x10)) {
					img = CachedImage.fromName(StringTable.getString(2293));
				}
				else if (!GlobalMacro.intToBoolean(mailFlag[mailID] & 4)) {
					img = CachedImage.fromName(StringTable.getString(2295));
				}
				else {
					img = CachedImage.fromName(StringTable.getString(2294));
				} 
				bitmap = img.getBitmap();
				
				canvas2.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				canvas1.drawBitmap(bitmap, (float)0, (float)((height - bitmap.getHeight()) / 2), paint_);
				
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				canvas1.drawText(string, bitmap.getWidth() + 5, 15, paint_);
				
				break;

				
			case 6:
			case 39:
				String address = getAddressName((Hashtable)addressBook.get(row));
				
				// Address rows are selected by VAR 3321 alone, without the two-variable sum used
				// by the mail lists.
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3321, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				
		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(address, 0, 15, paint_);
				canvas1.drawText(address, 0, 15, paint_);
				
				break;
				
			case 18:
			case 104:
				title = StringTable.getString(2291);
				
				int mailSound = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(997, 0, 0));
				// Row 0 keeps title 2291; later rows read タイプ1, タイプ2 and so on.
				if (row != 0)
					title = String.format("タイプ%d", row);
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            
	            // Only the row matching the stored setting draws an icon, with icon 2292 on row 0.
	            // Rows without the icon still offset their text by the iconRing_01 width, so
	            // titles line up.
	            if (mailSound == row)
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	// Float division keeps half pixels: a 30-pixel row and a 21-pixel icon give y
	            	// 4.5.
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
				
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(title, img.getSize().width + 5, 15, paint_);
				canvas1.drawText(title, img.getSize().width + 5, 15, paint_);

				// The icon's pixels are already drawn into both cell bitmaps, so the cache may
				// drop it.
				CachedImage.releaseIfUnused(img);
				
				break;

			case 17:
			case 103:
				title = StringTable.getString(2291);
				
				int notifySound = GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(995, 0, 0));
				if (row != 0)
					title = String.format("タイプ%d", row);
				
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            
	            if (notifySound == row)
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }

				// The notify, ring and wallpaper lists all take their selected row from VAR 3344.
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}

				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(title, img.getSize().width + 5, 15, paint_);
				canvas1.drawText(title, img.getSize().width + 5, 15, paint_);
				
				CachedImage.releaseIfUnused(img);
				
				break;

			case 15:
			case 101:
				title = StringTable.getString(2291);
				
								
				map = (HashMap)ringTable.get(row);
				// compare string
				string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(994, 0, 0));
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            // equals against a missing entry is false, so a row without key 2282 never gets
	            // the icon.
	            if (string.equals(map.get(StringTable.getString(2282))))
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
		
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				
				paint_.setTextSize(15);				
				paint_.setColor(0xff000000);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				
				CachedImage.releaseIfUnused(img);
				
				break;

				
			case 16:
			case 102:
				title = StringTable.getString(2291);
				
								
				map = (HashMap)ringTable.get(row);
				// compare string
				string = GlobalMacro.toStringAny(m_pEngine.VAR_STRING_VALUE(996, 0, 0));
	            canvas2.drawColor(Color.rgb(251, 183, 111));
	            canvas1.drawColor(0);
	            img = CachedImage.fromName("iconRing_01");
	            if (string.equals(map.get(StringTable.getString(2283))))
	            {
	            	if (row == 0)
	            		img = CachedImage.fromName(StringTable.getString(2292));
	            	canvas2.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            	canvas1.drawBitmap(img.getBitmap(), (float)0, ((float)height - img.getSize().height) / 2.0F, paint_);
	            }
		
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				paint_.setTextSize(15);
				paint_.setColor(0xff000000);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), img.getSize().width + 5, 15, paint_);

				CachedImage.releaseIfUnused(img);
				
				break;

			case 14:
			case 100:
				// 背景墙
				map = (HashMap)wallpaperTable.get(row);
				
				if (row == GlobalMacro.ObjectToInt(m_pEngine.VAR_INT_VALUE(3344, 0, 0))) 
				{
					cell.setSelected(true);
				}
				else {
					cell.setSelected(false);
				}
				
				
		        canvas2.drawColor(Color.rgb(251, 183, 111));
				canvas1.drawColor(0);
				
				paint_.setColor(0xff000000);
				int spacing = 7;

				bitmap = CachedImage.fromName(GlobalMacro.toStringAny(map.get(StringTable.getString(1663)))).getBitmap();
				// The thumbnail is scaled to a square of the cell height, e.g. 44×44 for a
				// 44-pixel row, and the text starts 7 pixels past it.
				bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);	

				canvas2.drawBitmap(bitmap, (float)0, (float)0, paint_);
				canvas2.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), bitmap.getWidth() + spacing, 26, paint_);
				
				paint_.setTextSize(16);
				
				canvas1.drawBitmap(bitmap, (float)0, (float)0, paint_);
				canvas1.drawText(GlobalMacro.toStringAny(map.get(StringTable.getString(299))), bitmap.getWidth() + spacing, 26, paint_);
				
				bitmap.recycle();
				
				break;

			default:
				// other modes get an empty cell
				break;
		}

		
		cell.setImage(CachedImage.fromBitmap(cellImage), ButtonState.NORMAL);
		cell.setImage(CachedImage.fromBitmap(cellImage_s), ButtonState.SELECTED);
		return cell;
	}

	/**
	 * Address entries are read by the fixed keys "Name", "PhoneNumber" and "ID".
	 */
	public String getAddressName(Hashtable<String, Object> addressFile) {
		return GlobalMacro.toStringAny(addressFile.get("Name")); 
	}
	
	public String getAddressPhoneNumber(Hashtable<String, Object> addressFile) {
		return GlobalMacro.toStringAny(addressFile.get("PhoneNumber"));
	}

	public int getAddressID(Hashtable<String, Object> addressFile) {
		return GlobalMacro.ObjectToInt(addressFile.get("ID")); 
	}
}
