/*
 * Turns one history message into a label. setMessageText strips inline script markup from the
 * text, records ruby spans, and wraps the remaining characters into lines no wider than 640,
 * returning the line count that the caller uses for the cell height. Calls must follow the order
 * initTextLogCell, setMessageText, draw_cell. draw_cell joins the speaker name and the lines into
 * one multiline label and nulls the line and ruby lists, so the ruby helpers only work before it
 * runs. didClose clears the remaining fields. The ruby helpers map a character index to the ruby
 * range covering it and split or space that ruby text across the range.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.util.Log;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameEngine.MESDATA;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import app.AppHolder;

import java.util.HashMap;
import java.util.Vector;

import geometry.Size;

import org.kd.layers.KDView;
import org.kd.layers.TextAlignment;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class TextLogCell extends KDView
{
    
    /**
     * Map key that the ruby lookups read the ruby text from.
     */
    public static final String RUBY = "ruby";
    public static final String START = "Start";
    public static final String END = "end";
    public static final String POS = "pos";
    public static final String FONT_SIZE = "FontSize";
   
    public static final String COLOR = "color";
    
    public GameEngine       m_pEngine;
    
    public String  voiceName;
    public String  message;
    public String  charName;
    
    public CachedImage m_vwContent;
    public Font    m_rubyFont;
    /**
     * Each entry is a map holding a ruby range's start index, end index and text, in the order the
     * ranges were found.
     */
    public Vector<Object> m_rubyTexts = new Vector<Object>();
    /**
     * Wrapped lines of the cleaned message; index m_nCurrLine is the one being filled.
     */
    public Vector<Object> m_textLines = new Vector<Object>();
    
    public int             m_nCurrLine;
    public int             m_nSCRMode;
    public boolean  m_bRubyStart;
    /**
     * Pixel width drawn so far on each line; its 15 slots cap how many lines wrapping can reach.
     */
    public float[]  m_textLingDrawLength;
    
    public int[][]          colorTable;
    public TextAlignment    m_nTextAlignment;
    
    public static final int DEFAULT_FONT_SIZE = 21;
    public static final int RUBY_OFFSET = 26;
    public static final int CELL_W = 680;
    public static final int CONTENT_X = 65;
    
    
    public TextLogCell()
    {

    }

    public void initTextLogCell(GameEngine pEngine,int nIndex)
    {
        this.m_pEngine = pEngine;
        // The tag (100 plus the history index in TextLog) is how the log view finds this cell
        // again.
        this.setTag(nIndex);

        this.m_rubyFont = new Font(AppHolder.activity,StringTable.get(1919),12);

        int nWidth = 0;
        nWidth = CELL_W;
        // Provisional frame; TextLog replaces it once the line count is known.
        this.setFrame((int)(10), (int)(5),(int)(nWidth), 65);

        m_textLingDrawLength = new float[15];

        m_textLines.add("");
    }

    public void didClose()
    {
        // Nulls the fields after cleanup, so the cell cannot lay out text again.
        this.cleanup();
        
        this.voiceName = null;
        this.m_vwContent = null;
        this.m_rubyTexts = null;
        this.m_textLines = null;
    }

    public float getCellHeight(MESDATA messageData)
    {
        String name = messageData.strName;
        Size sz = UIViewDraw.getStringSize(messageData.strMes,StringTable.get(1919), DEFAULT_FONT_SIZE);

        // One 23-pixel row per 680 pixels of measured width plus one, plus 25, e.g. width 1360
        // gives (2+1)*23+25 = 94, or 117 with a name.
        float fDesireSize = (sz.width/(float)(CELL_W) + 1)*23 + 25;

        if (name.length() > 0)
        {
            fDesireSize +=23;
        }

        return fDesireSize;
    }

    public int setMessageText(MESDATA messageData)
    {
        this.message = messageData.strMes;
        int nRubyStart = -1;
        int nRubyEnd = -1;
        int nCallCharStart = -1;
        int nLineCenterStart = -1;

        this.voiceName = messageData.strVoc;

        // The speaker name takes one extra label line, which setMessageText adds to its count.
        if (messageData.strName.length() > 0)
            this.charName = " ["+messageData.strName+"] ";
        else
            this.charName = "";

        //Remove these Patterns from Scripts
        for (int it = 0; it < this.message.length(); it++)
        {
            // Each branch cuts a marker out at index it and usually steps it back by one, so the
            // loop's increment re-checks the character that moved into that index.
            String checkstr = this.message.substring(it);
            // The specific &c forms must be tested before the generic &c branch below, which would
            // otherwise swallow them.
            if (checkstr.startsWith("&cTIPSC;"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, it, 8, "");
                it -= 1;
                // Records where the text following this marker begins.
                nCallCharStart = it + 1;
            }
            else if (checkstr.startsWith("&cPhC;"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, it, 6, "");
                it -= 1;
            }
            else if (checkstr.startsWith("&cMESC;"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, it, 7, "");
                it -= 1;
                HashMap <String, Object>  dic = new HashMap <String, Object>();

                dic.put(StringTable.get(2195),nCallCharStart);
                dic.put(StringTable.get(2196),it);
                dic.put(StringTable.get(1433),0xff4040);
            }
            else if (checkstr.startsWith("&rs"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, it, 3, "");
                it -= 1;
                // Ruby start is the index of the first base character after the marker.
                nRubyStart = it + 1;
            }
            else if (checkstr.startsWith("&rt"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, it, 3, "");
                it -= 1;
                // Ruby end is the index of the last base character before &rt.
                nRubyEnd = it;
            }
            else if (checkstr.startsWith("&re"))
            {
                HashMap <String, Object> dic = new HashMap <String, Object>();
                dic.put(StringTable.get(2195),nRubyStart);
                dic.put(StringTable.get(2196),nRubyEnd);
                String strFront = this.message.substring(nRubyEnd+1, it);
                dic.put(StringTable.get(2358),strFront);
                this.m_rubyTexts.add(dic);
                // Removes the ruby text and the 3-character &re marker, e.g. with nRubyEnd 5 and
                // it 8 the text occupies 6 to 7 and 8-5+2 = 5 characters go; it then resumes right
                // after the base.
                this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, nRubyEnd+1, it-nRubyEnd+2, "");
                it = nRubyEnd;
            }
            else if (checkstr.startsWith("&lfCR"))
            {
                int nEndIndex = checkstr.indexOf(";");
                // The count sits between "&lfCR" and ';', e.g. "&lfCR3;" gives 3 newlines that
                // replace all 7 marker characters.
                String strNum = checkstr.substring(5,nEndIndex);
                int nTotal = GlobalMacro.ObjectToInt(strNum);
                String newStr = "";
                for (int i = 0; i < nTotal; i++)
                {
                    newStr = newStr + "\n";
                }
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, nEndIndex+1, newStr);
                // Skips past most of the inserted newlines, e.g. for 3 newlines it moves on by 1.
                it = nTotal-2+(it);
            }
            else if (checkstr.startsWith("&sp("))
            {
                int nEndIndex = checkstr.indexOf(")");
                String strNum = checkstr.substring(4,nEndIndex);
                int nTotal = GlobalMacro.ObjectToInt(strNum);
                // The number is scaled by 0.625/21 and truncated, e.g. 84 gives 2 copies of the
                // string-table entry, and 10 gives none.
                nTotal = (int)(nTotal*0.625f/21);
                String newStr = "";
                for (int i = 0; i < nTotal; i++)
                    newStr = newStr + StringTable.get(151);
                // Removes through the character after ')', i.e. nEndIndex+2 characters from it.
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, nEndIndex+2, newStr);
                it -= 1;
            }
            else if (checkstr.startsWith("&s("))
            {
                int nEndIndex = checkstr.indexOf(")");
                // The same span as &sp( is dropped, with nothing put in its place.
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, nEndIndex+2, "");
                it -= 1;
            }
            else if (checkstr.startsWith("&c"))
            {
                int nEndIndex = checkstr.indexOf(";");
                // Any other &c marker is removed through its first ';'.
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, nEndIndex+1, "");
                it -= 1;
            }
            else if (checkstr.startsWith("&lc"))
            {
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, 3, "");
                it -= 1;
                // Characters from here on are laid out with m_nTextAlignment set to CENTER.
                nLineCenterStart = it + 1;
            }
            else if (checkstr.startsWith("&n"))
            {
                // The two-character marker becomes one newline, which addCharacterToLine treats as
                // a line break.
                this.message = UIViewDraw.stringByReplacingCharactersInRange(message, it, 2, "\n");
                it -= 1;
            }
        }
        
        // addCharacterToLine reads the character after index when there is one.
        for (int i = 0; i < this.message.length(); i++)
        {
            // The alignment switch happens before the character at nLineCenterStart is placed.
            if (nLineCenterStart >= 0 && i >= nLineCenterStart)
                m_nTextAlignment = TextAlignment.CENTER;

            addCharacterToLine(i);
        }
        // E.g. 2 wrapped lines plus a speaker name return 3.
        int nTextLine = m_textLines.size();
        if (this.charName.length() > 0)
        {
            nTextLine += 1;
        }
        return nTextLine;
    }
    public void addCharacterToLine(int index)
    {
        try
        {
            String tmp = this.message.substring(index,index+1);
            // next is empty at the last character, which matches none of the punctuation checks.
            String next = (index+1 < this.message.length()) ? this.message.substring(index+1,index+2) : "";
            
            String line = (String)m_textLines.get(m_nCurrLine);
            line = line + tmp;
            
            Font tmpFt = new Font(AppHolder.activity,"DroidSans",DEFAULT_FONT_SIZE);
            // Each character's width is measured alone, so a line's width is the sum of its
            // characters' widths.
            Size sz = UIViewDraw.getStringSize(tmp, tmpFt.m_strFontPath,tmpFt.m_strFontSize);
            // find if have ruby
            String rubyText = getRubyTextOfCharacterAtIndex(index);
            if (rubyText != null)
            {
                Size rubySz = UIViewDraw.getStringSize(rubyText, m_rubyFont.m_strFontPath,m_rubyFont.m_strFontSize);
                // A character under ruby counts as wide as its ruby slice when that slice is
                // wider.
                if (sz.width < rubySz.width)
                    sz.width = rubySz.width;
            }
            // The newline stays at the end of the stored line, and the next line begins empty.
            if (tmp.equals("\n"))
            {
                m_textLines.setElementAt(line, m_nCurrLine);
                m_nCurrLine += 1;
                if (m_textLines.size() <= m_nCurrLine)
                    m_textLines.add("");
                return;
            }
            // 640 is the wrap width; the line's running total plus this character must fit.
            if (m_textLingDrawLength[m_nCurrLine] + sz.width <= 640)
            {
                // keep closing punctuation on the same line as the preceding character
                if (next.equals("\u3002") ||next.equals("\u3001") ||next.equals("\u300f") ||next.equals("\uff08") ||next.equals("\uff09") ||next.equals("\u300d") ||next.equals("\uff1f"))
                {
                    Font newFont = new Font(AppHolder.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE);
                    // The following punctuation is measured too, so both can be kept together.
                    Size newSz = UIViewDraw.getStringSize(next, newFont.m_strFontPath,newFont.m_strFontSize);
                    
                    // find if have ruby
                    String nextRubyText = getRubyTextOfCharacterAtIndex(index+1);
                    if (nextRubyText != null)
                    {
                        Size rubySz2 = UIViewDraw.getStringSize(nextRubyText, m_rubyFont.m_strFontPath,m_rubyFont.m_strFontSize);
                        if (newSz.width < rubySz2.width)
                            newSz.width = rubySz2.width;
                    }
                    // If both fit, the character stays; otherwise it moves to a new line, so the
                    // punctuation will not open a line alone.
                    if (m_textLingDrawLength[m_nCurrLine] + sz.width + newSz.width <= 640)
                    {
                        m_textLines.setElementAt(line, m_nCurrLine);
                    }
                    else
                    {
                        m_nCurrLine += 1;
                        if (m_textLines.size() <= m_nCurrLine)
                            m_textLines.add("");
                        m_textLines.setElementAt(tmp, m_nCurrLine);
                    }
                }
                else
                {
                    m_textLines.setElementAt(line, m_nCurrLine);
                }
            }
            else
            {
                // Past 640 the character opens a new line; add and setElementAt agree only while
                // the list ends at m_nCurrLine.
                m_nCurrLine+=1;
                m_textLines.add(tmp);
                m_textLines.setElementAt(tmp, m_nCurrLine);
            }
            // Past the 15th line this index throws; the catch then only logs the sizes and the
            // character is lost.
            m_textLingDrawLength[m_nCurrLine] += sz.width;
            
        }
        catch(Exception ex)
        {
            Log.i("Info",(m_textLines.size()+":"+ m_nCurrLine));
        }

    }
    public void draw_cell()
    {
        Label label = new Label();
        if (charName.length() > 0)
        {
            label.text = charName;
        }
        for (int i = 0; i < m_textLines.size(); i++)
        {
            String line = (String)m_textLines.get(i);
            // Lines are joined with newline separators after the speaker name.
            label.text = label.text + ((label.text.equals(""))?"":"\n") + line;
        }
        // The lists are dropped once the text is in the label, so no method that reads them can
        // run after this.
        m_rubyTexts = null;
        m_textLines = null;
        // The label starts at x 40, is 640 wide to match the wrap width, and is as tall as the
        // frame TextLog set.
        label.setFrame(40,0,640,getFrame().size.height);

        
        label.enableMultiline();
        label.setAlignment(TextAlignment.LEFT);
        label.setFont(StringTable.get(1919),21);
        this.addSubview(label);
    }


    //-----------------------------------------------------------
    // FuncName: getRubyTextOfCharacterAtIndex
    //-----------------------------------------------------------
    public String getRubyTextOfCharacterAtIndex(int index)
    {
        for (int i = 0; i < m_rubyTexts.size(); i++)
        {
            HashMap <String, Object> rub = (HashMap <String, Object>)this.m_rubyTexts.get(i);
            // Start and end are floats, so the division below is fractional before ceil.
            float nStart = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2195)));
            float nEnd = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2196)));
            if (index >= nStart && index <= nEnd)
            {
                if (index == nStart)
                    m_bRubyStart = true;
                else
                    m_bRubyStart = false;
                String rubyText = (String)(rub.get(RUBY));
                int nLeft = rubyText.length();
                // Ruby characters per base character, rounded up, e.g. 3 ruby over 2 base give 2.
                int nUnitNum = (int)Math.ceil(nLeft/(nEnd-nStart+1));
                int nIndex = (int)((index-nStart)*nUnitNum);
                if (nIndex >= nLeft)
                    return null;
                // Continuing that example, base 0 gets ruby 0 to 2 and base 1 gets the last one
                // character; an index past the ruby yields null.
                String subStr = rubyText.substring(nIndex,(int)(nIndex + ((nIndex+nUnitNum >= nLeft) ? (nLeft-nIndex) : nUnitNum)));
                return subStr;
            }
        }
        return null;
    }
    
    //-----------------------------------------------------------
    // FuncName: getRubySpaceAtIndex
    //-----------------------------------------------------------

    public float getRubySpaceAtIndex(int index)
    {
        for (int i = 0; i < m_rubyTexts.size(); i++)
        {
            HashMap <String, Object> rub = (HashMap <String, Object>)this.m_rubyTexts.get(i);
            float nStart = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2195)));
            float nEnd = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2196)));
            if (index >= nStart && index <= nEnd)
            {
                String rubyText = (String)(rub.get(RUBY));
                Size sz = UIViewDraw.getStringSize(rubyText, m_rubyFont.m_strFontPath,m_rubyFont.m_strFontSize);

                Size size = Size.zero();
                for (int j = (int)nStart; j <= nEnd; j++)
                {
                    String tempStr = message.substring(j, j+1);
                    Font tmpFt = new Font( AppHolder.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE) ;
                    Size tmpSize = UIViewDraw.getStringSize(tempStr, tmpFt.m_strFontPath,tmpFt.m_strFontSize);
                    size = Size.of(size.width + tmpSize.width , 0);
                }
                float fSpace = 0.0f;
                if (sz.width < size.width)
                {
                    // When the base is wider, the gap is spread over the ruby gaps, e.g. base 42
                    // and 2-character ruby 24 give 18/3 = 6.
                    fSpace = (size.width -sz.width)/((rubyText.length()+1));
                }
                return fSpace;
            }
        }
        return 0;
    }
    //-----------------------------------------------------------
    // FuncName: getCharacterSpaceAtIndex
    //-----------------------------------------------------------
    public float getCharacterSpaceAtIndex(int index)
    {
        for (int i = 0; i < m_rubyTexts.size(); i++)
        {
            HashMap <String, Object> rub = (HashMap <String, Object>)this.m_rubyTexts.get(i);
            float nStart = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2195)));
            float nEnd = GlobalMacro.ObjectToInt(rub.get(StringTable.get(2196)));
            if (index >= nStart && index <= nEnd)
            {
                String rubyText = (String)(rub.get(RUBY)) ;
                Size sz = UIViewDraw.getStringSize(rubyText, m_rubyFont.m_strFontPath,m_rubyFont.m_strFontSize);
                Size size = Size.zero();
                for (int j = (int)nStart; j <= nEnd; j++)
                {
                    String tempStr = message.substring(j, j+1);
                    Font tmpFt = new Font( AppHolder.activity,"Helvetica-Bold",DEFAULT_FONT_SIZE) ;
                    Size tmpSize = UIViewDraw.getStringSize(tempStr, tmpFt.m_strFontPath,tmpFt.m_strFontSize);
                    size = Size.of(size.width + tmpSize.width , 0);
                }
                float fSpace = 0.0f;
                if (sz.width > size.width)
                {
                    // When the ruby is wider, the gap is spread over the base gaps, e.g. ruby 60
                    // over 2 base characters of 42 gives 18/3 = 6.
                    fSpace = (sz.width -size.width)/((nEnd-nStart+2));
                }
                return fSpace;
            }
        }
        return 0;
    }

}
