/*
 * Shows phone attachments inside an 800 by 410 view: plain text, a fixed set of CG images, or a
 * scripted sequence of movies, pictures and texts read from the engine's attachment database.
 * initWithEngine builds the backgrounds and the scroll layer, and it must run before setMode or
 * draw, which use them. setMode fills the scroll layer for one page. In the sequence mode, each
 * call shows the entry at nCurrentAttach and then advances it; once the list is used up, it
 * restores the phone screen and rolls back the game phase. Scrolling is animated by a scheduled
 * step method, and scroll positions trigger tip checks through the delegate.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import app.AppHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.CachedImage;
import org.kd.nodes.KDNode;

import unnamed.StringTable;

public class PhoneAttachView extends UIViewDraw{
	
	/**
	 * Callbacks to the owner: checkOpenTips receives a tip number when a marked passage is
	 * reached, and didSeePageEnd fires when scrollUP is asked to move while already at the end.
	 */
	public interface PhoneAttachViewDelegate {
		void checkOpenTips(int nType);
		void didSeePageEnd(PhoneAttachView view);
	}
	
	/**
	 * In setMode, a mode other than the text or CG value falls through to the database sequence
	 * branch.
	 */
	public static int	ATT_MODE_TEXT = 0,ATT_MODE_CG = 1,ATT_MODE_MAMUAL = 2;
	 
	
	public ScrollLayer contentView;
	/**
	 * m_nMode selects how setMode fills the page; m_nData is a text number, a CG index or an
	 * attachment record index, depending on the mode.
	 */
	public int m_nMode,m_nData;
	
	
	public Point startPoint;
	public GameEngine m_pEngine;
	public Font contentFont1;
	public PhoneAttachViewDelegate delegate;
	/**
	 * Index of the next entry in the current attachment sequence; setMode advances it and resets
	 * it to 0 after the last entry.
	 */
	public int nCurrentAttach;
	
	
	
	/**
	 * CG image names, indexed by m_nData in the CG mode, so data there must be 0 to 3.
	 */
	public String[] TB_PACG = new String[]
	{
		StringTable.getString(2207), StringTable.getString(2208), StringTable.getString(2209), StringTable.getString(2210)
	};
	
	/**
	 * True while an animated scroll runs; scrollUP and scrollDown ignore input until it ends, so
	 * targets don't pile up.
	 */
	private boolean m_isScrolling = false;
	private float m_destYPos = 0.0f;
	
	public PhoneAttachView()
	{
		
	}
	
	public void animatedScroll(Point destPos)
	{
		m_isScrolling = true;
		m_destYPos = destPos.y;
		
		// Unscheduling first replaces any running step timer instead of adding a second one.
		this.unschedule("scheduleAnimatedScroll");
		this.schedule("scheduleAnimatedScroll", 0.001f);
	}
	
	public void autoScroll()
	{
		// Bottom of the content is content height minus visible height, e.g. 1000 - 400 = 600.
		Point p = Point.of(0, contentView.getScrollContentSize().height-contentView.getFrame().size.height);

		animatedScroll(p);

		
		// These tips fire whether or not the passage was seen, unlike scrollViewDidScroll, which
		// needs it to be visible.
		if(m_nMode==1023)
			delegate.checkOpenTips(65);
		if(m_nMode==1024)
		{
			delegate.checkOpenTips(121);
			delegate.checkOpenTips(194);
			delegate.checkOpenTips(114);
		}
		if(m_nMode==9)
			delegate.checkOpenTips(125);
		
	}
	
	public void cleanup()
	{
		super.cleanup();
		// Drop the background images loaded in initWithEngine if nothing else still uses them.
		CachedImage.releaseIfUnused(bgImage1);
		CachedImage.releaseIfUnused(bgImage2);
		GlobalMacro.releaseMemory("");
		
	}

	
	public void draw(Canvas c)
	{
		c.save();
		setDrawOption(c);
		
		if(m_nMode == ATT_MODE_TEXT)
		{
			// Text pages numbered 1023 and up draw bgImage1 alone and skip the rest.
			if(m_nData>=1023){
				c.drawBitmap(bgImage1.getBitmap(), 0, 0, paint_);
				c.restore();
				return;
			}
			else
				paint_.setColor(Color.WHITE);
		}
		if (m_nMode == ATT_MODE_CG) 
		{
			c.drawColor(Color.BLACK);
		}
		
		// The overlay bitmap is drawn at the view's opacity; the old alpha is put back so later
		// draws with paint_ are not faded.
		int a = paint_.getAlpha();
		paint_.setAlpha(this.getOpacity());
		c.drawBitmap(bgImage2.getBitmap(), 0, 0,paint_);
		paint_.setAlpha(a);
		
		c.restore();
	}
	
	private CachedImage bgImage1,bgImage2;
	
	public Object initWithEngine(GameEngine pEngine)
	{
		float x,y,w,h;
		

		x=0;
		y=0;
		w=800;
		h=410;
		this.setFrame(x, y, (int)w, (int)h);
		this.setColor(Color2.CLEAR);
		this.setTag(768);
		
		bgImage1 = CachedImage.fromName(StringTable.getString(2211));
		bgImage2 = CachedImage.fromName(StringTable.getString(1959));
		
		contentFont1 = new Font(AppHolder.activity,"",14);
		
		setTouchDisable(true);
		
		// Default scroll area; setMode restores this frame on every call, because wide text pages
		// move it.
		x=222;
		y=21;
		w=353;
		h=400;
		contentView = new ScrollLayer();
		contentView.setFrame(Rect2.make(x, y, w, h));
		contentView.setColor(Color2.CLEAR);
		contentView.setTouchDisable(true);
		addSubview(contentView);

		m_pEngine = pEngine;
		
		return this;
	}
	public void scheduleAnimatedScroll(float dt)
	{
		Point tpos,pos;
		tpos = contentView.getScrollContentOffset();
		// Moves 15 units per step; m_destYPos keeps the target until it is reached
		float destY = m_destYPos;
		if(tpos.y>destY)
		{
			// Within one step of the target, destY keeps the exact target, so the last move snaps
			// there: from 30 toward 40 the offset lands on 40, not 45.
			if(tpos.y-15<=destY)
			{
				this.unschedule(StringTable.getString(2212));
				m_isScrolling = false;
				m_destYPos = 0;
			}else
			{
				destY=tpos.y-15;
			}
		}
		else if(tpos.y<destY)
		{
			if(tpos.y+15>=destY)
			{
				this.unschedule(StringTable.getString(2212));
				m_isScrolling = false;
				m_destYPos = 0;
			}else
			{
				destY=tpos.y+15;
			}
		}else{
			return;
		}
		
		pos = Point.of(tpos.x, destY);
		contentView.setScrollContentOffset(pos);
		
	}
	
	public void scrollDown()
	{
		if(m_isScrolling) return;
		Point pos = contentView.getScrollContentOffset();
		// Moves 100 units toward offset 0, clamped there: offset 250 goes to 150, and offset 60
		// goes to 0.
		float destY = pos.y-100;
		if(destY>0) 
		{
			Point p = Point.of(pos.x, destY);
			animatedScroll(p);
		}
		else {
			animatedScroll(Point.zero());
		}
	}
	
	public void scrollUP()
	{
		if(m_isScrolling) return;
		Point pos = contentView.getScrollContentOffset();
		float destY;
		// Advance 100 if the view's bottom stays inside the content, otherwise go to the last full
		// page. With content 1000 and view 400, offset 450 goes to 550, 550 goes to 600, and at
		// 600 the delegate is told the end was seen.
		if(pos.y+contentView.getFrame().size.height+100<contentView.getScrollContentSize().height)
		{
			destY = pos.y+100;
		}else {
			destY = (int)(contentView.getScrollContentSize().height-contentView.getFrame().size.height);
			// Content shorter than the view gives a negative limit, which is clamped to 0.
			if(destY<0) destY = 0;
			if(pos.y==destY)
			{
				// Did see page end
				delegate.didSeePageEnd(this);
				return;
			}
			
		}
		
		Point p =Point.of(pos.x, destY);
		animatedScroll(p);
	}
	
	public void scrollViewDidScroll(Object _scrollView)
	{
		ScrollLayer scrollView = (ScrollLayer)_scrollView;
		
		Point p = scrollView.getScrollContentOffset();
		
		if(delegate==null) return;
		
		// Each check fires only when the visible window spans the whole band: its top is above the
		// lower number and its bottom is past the higher one.
		if(m_nMode==1023)
		{
			if(p.y<432 && p.y+scrollView.getFrame().size.height>1008)
			{
				delegate.checkOpenTips(65);
			}
		}
		
		if(m_nMode==1024)
		{
			if(p.y<264 && p.y+scrollView.getFrame().size.height>840)
			{
				delegate.checkOpenTips(121);
			}
			if(p.y<1008 && p.y+scrollView.getFrame().size.height>1584)
			{
				delegate.checkOpenTips(194);
			}
			if(p.y<1200 && p.y+scrollView.getFrame().size.height>1728)
			{
				delegate.checkOpenTips(114);
			}
			
		}
		
		if(m_nMode==9)
		{
			if(p.y<1848 && p.y+scrollView.getFrame().size.height>2568)
			{
				delegate.checkOpenTips(125);
			}
		}
		
		
		
	}
	
	public void setMode(int m,int dat)
	{
		// Removes the tag 1000 picture that an earlier sequence page put directly on this view
		// instead of in the scroll layer.
		KDNode removeTags = getChild(1000);
		if (removeTags != null) removeTags.removeFromParentAndCleanup(false);
		
		m_nMode = m;
		m_nData = dat;
	
		contentView.removeScrollData();
		contentView.setFrame(Rect2.make(222, 21, 353, 400));
		
		
		
		if(m_nMode == ATT_MODE_TEXT)
		{
			// Zero-padded to two digits: 5 gives atch_05, and 1023 gives atch_1023.
			String s = String.format("atch_%02d", m_nData);
			// If the resource is missing, the page stays empty, since the old content was already
			// cleared.
			if(GlobalMacro.getResourceText(AppHolder.activity, s, StringTable.getString(2214))==null) 
			{
				return;
			}
			String text = "";
			Vector<String> v=new Vector<String>();
			v = GlobalMacro.getResourceText(AppHolder.activity, s, StringTable.getString(2213));
			for(int i =0;i<v.size();i++)
			{
				text += (String)v.elementAt(i)+"\n";
			}
			
			if(m_nData>=1023){
				contentView.setFrame(Rect2.make(147, 98, 500, 300));
			}
			
			TextAttachView prgView = new TextAttachView();
			// The text is laid out 40 narrower than the scroll area (313 by default, 460 in the
			// wide layout) with height 0, and its content size is read back.
			prgView.initWithFrame(Rect2.make(0, 0, contentView.getFrame().size.width-40, 0),text);
			
			Size s2 = prgView.getContentSize();
			// Short texts are stretched to the visible height.
			if(s2.height<contentView.getFrame().size.height)
			{
				s2.height = contentView.getFrame().size.height;
				}
			
			prgView.setFrame(Rect2.make(0, 0, contentView.getFrame().size.width-40, s2.height));
			prgView.drawRect();
			
			contentView.setColor(Color2.WHITE);
			contentView.setBarOffset(0);
			contentView.setScrollContentSize(s2);
			contentView.addScrollData(prgView);
			
			// Scroll movements then call scrollViewDidScroll, which checks the tip bands.
			contentView.addTarget(this, "scrollViewDidScroll");
			
		}
		else if(m_nMode == ATT_MODE_CG)
		{
			setColor(Color2.BLACK);
			
			String imgName = TB_PACG[m_nData];
			
			AnimatedImageView imgV = new AnimatedImageView();
			imgV.initWithImage(CachedImage.fromName(imgName));
			contentView.addScrollData(imgV);
			contentView.setScrollContentSize(imgV.getContentSize());
			
		}else
		{
			// Sequence mode: m_nData selects an attachment record, and its type decides how each
			// entry in its list is shown.
			HashMap<String,Object> data = (HashMap<String,Object>)m_pEngine.m_database.attachData.get(m_nData);
			
			int type = GlobalMacro.ObjectToInt(data.get("type"));
			
			List<Object> attachInfo = (List<Object>)data.get(StringTable.getString(2215));
			
			// Past the last entry, it restores the phone screen, ends any movie and rolls back the
			// game phase; the next call starts again at entry 0.
			if(nCurrentAttach>=attachInfo.size())  //exit
			{
				nCurrentAttach =0;
				this.setOpacity(0);
				m_pEngine.m_pDisplay.phoneView.setOpacity(255);
				m_pEngine.m_pDisplay.m_vwTextPanel.setVisible(true);
				m_pEngine.m_pDisplay.m_phoneTrigger.setOpacity(255);
				if(m_pEngine.m_movPlayer!=null)
				{
					m_pEngine.m_movPlayer.stopPlayback();
					}
				m_pEngine.destroyMoviePlayer();
				m_pEngine.rollbackGamePhase();
				return;
			}else{
				
				// While an entry shows, this view is opaque and the phone view, text panel and
				// trigger are hidden.
				setOpacity(255);
				m_pEngine.m_pDisplay.phoneView.setOpacity(0);
				m_pEngine.m_pDisplay.m_vwTextPanel.setVisible(false);
				m_pEngine.m_pDisplay.m_phoneTrigger.setOpacity(0);
				
			}
			
			
			
			if(type==0)
			{
				setColor(Color2.CLEAR);
				String movName = (String)attachInfo.get(nCurrentAttach);
				m_pEngine.playMovie(movName, false,38,1);
			}
			
			if(type==1)
			{
				setColor(Color2.BLACK);
				HashMap<String,Object> PicData = (HashMap<String,Object>)attachInfo.get(nCurrentAttach);
				
				String picName = (String)PicData.get("image");
				int wallIndex = GlobalMacro.ObjectToInt(PicData.get(StringTable.getString(2217)));
				// 999 marks a picture that unlocks no wallpaper. Otherwise it sets the wallpaper's
				// flag, checks three flag groups for achievements 33, 31 and 34, and adds the
				// wallpaper to the phone's table once.
				if(wallIndex!=999){
					HashMap<String,Object> wallData = (HashMap<String,Object>)m_pEngine.m_database.phoneWallData.get(wallIndex);
					
					int flagIndex = GlobalMacro.ObjectToInt(wallData.get(StringTable.getString(2216)));
					
					m_pEngine.SET_FLAG(flagIndex, true);
					
					if(m_pEngine.FLAG(3946)&&m_pEngine.FLAG(3947))
					{
						m_pEngine.submitAchievement(33);
					}
					
					if(m_pEngine.FLAG(3950)&&m_pEngine.FLAG(3945)&&m_pEngine.FLAG(3944))
					{
						m_pEngine.submitAchievement(31);
					}
					
					if(m_pEngine.FLAG(3948)&&m_pEngine.FLAG(3949)&&m_pEngine.FLAG(3953)){
						m_pEngine.submitAchievement(34);
					}
					Vector<Object> table = m_pEngine.m_pDisplay.phoneView.wallpaperTable;
					if(!table.contains(wallData))
					{
						table.add(wallData);
					}
				}
				
				
				if(picName.equals("PACG016")){
					// One list is reused to set event flags 109 and 110 in two separate calls.
					Vector<Object> tmpEVF = new Vector<Object>();
					tmpEVF.add(109);
					m_pEngine.setEVFlag(tmpEVF);
					tmpEVF.clear();tmpEVF.add(110);
					m_pEngine.setEVFlag(tmpEVF);
					
				}
				
				AnimatedImageView imgV = new AnimatedImageView();
				imgV.initWithImage(CachedImage.fromName(picName));
				imgV.setTag(1000);
				// Names with this prefix go directly on this view with tag 1000, so the next
				// setMode removes them; other pictures scroll inside the content layer.
				if(picName.startsWith(StringTable.getString(2218))){
					addSubview(imgV);
				}else
				{
					contentView.addScrollData(imgV);
				}
				
				contentView.setScrollContentSize(imgV.getContentSize());
			}
			
			if(type==3)//txt
			{
				setColor(Color2.WHITE);
				HashMap<String,Object> TxtData = (HashMap<String,Object>)attachInfo.get(nCurrentAttach);
				
				int tableNo = GlobalMacro.ObjectToInt(TxtData.get("tableno"));
				
				int flagIndex = GlobalMacro.ObjectToInt(TxtData.get(StringTable.getString(2216)));
				
				// Uppercase prefix here, unlike the lowercase one in the plain text mode.
				String s = String.format("ATCH_%02d", tableNo);
				if(GlobalMacro.getResourceText(AppHolder.activity, s, StringTable.getString(2214))==null) 
				{
					return;
				}
				String text = "";
				Vector<String> v=new Vector<String>();
				v = GlobalMacro.getResourceText(AppHolder.activity, s, StringTable.getString(2213));
				for(int i =0;i<v.size();i++)
				{
					text += (String)v.elementAt(i)+"\n";
				}
				
				setColor(Color2.WHITE);
				TextAttachView prgView = new TextAttachView();
				prgView.initWithFrame(Rect2.make(0, 0, 353, 0),text);
				
				Size s2 = prgView.getContentSize();
				if(s2.height<400)
				{
					s2.height = 400;
				}
				
				prgView.setFrame(Rect2.make(0, 0, contentView.getFrame().size.width, s2.height));
				prgView.drawRect();
				
				contentView.setColor(Color2.WHITE);
				contentView.addScrollData(prgView);
				contentView.setBarOffset(0);
				contentView.setScrollContentSize(s2);
				// Runs the tip checks once for the starting offset, since no scroll has happened
				// yet.
				scrollViewDidScroll(contentView);
				
				m_pEngine.SET_FLAG(flagIndex, true);
				
				int i;
				// Achievement 30 needs all 13 flags from 3980 to 3992; the loop stops at the first
				// unset one, so i passes 3992 only when every flag is set.
				for(i=3980;i<=3992;i++)
				{
					if(!m_pEngine.FLAG(i)) break;
				}
				if(i>3992)
				{
					m_pEngine.submitAchievement(30);
				}
			}
			
			if(type==4)
			{
				setColor(Color2.CLEAR);
				String movName = (String)attachInfo.get(nCurrentAttach);
				
				m_pEngine.playMovie(movName, false,38,1);
			}
			// Each call shows one entry, so the caller steps through the list by calling setMode
			// again.
			nCurrentAttach++;
		}
		
	}
	

}
