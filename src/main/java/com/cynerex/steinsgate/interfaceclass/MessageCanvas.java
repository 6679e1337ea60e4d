/*
 * Parses a scripted message with inline markup codes and lays it out in wrapped lines. It then
 * draws it on a canvas up to a reveal index, with small ruby text above annotated characters and
 * an animated continue marker after the last line. The call order is initWithEngine, which
 * allocates the per-line arrays, markup vectors, marker view and ruby font, then
 * initMessageCanvas, which resets lines and picks the layout mode, then setMessageText.
 * setMessageText strips the codes into maps keyed by character index and feeds every remaining
 * character to addCharacterToLine. draw walks m_textLines in step with indices into message, so
 * line lengths must add up to message positions. drawMessageText advances the reveal index each
 * tick, and m_drawLock keeps parsing and drawing from overlapping.
 */
package com.cynerex.steinsgate.interfaceclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;
import com.cynerex.steinsgate.gameclass.Layout;
import com.cynerex.steinsgate.otherclass.UIViewDraw;
import com.cynerex.steinsgate.util.Font;

import util.TextUtil;

import app.AppHolder;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import geometry.Color2;
import geometry.Point;
import geometry.Rect2;
import geometry.Size;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.TextAlignment;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

/**
 * Message panel view: three layout modes (m_nSCRMode 0, 1, other) set its frame, wrap width, line
 * height and start positions; all state is public fields shared by the parse, layout and draw
 * steps.
 */
public class MessageCanvas extends UIViewDraw {
    public static final String COLOR                  = "color";
    public static final int    COMMA_OFFSET          = -20;
    public static final int    DEFAULT_FONT_SIZE     = 21;
    public static final String END                    = "end";
    public static final String FONT_SIZE              = "FontSize";
    public static final int    PANEL_LEFT_PADDING     = 40;
    /**
     * Panel width; added to PANEL_LEFT_PADDING it gives the x of 760 past which draw moves a ruby
     * run to the next line.
     */
    public static final int    PANNEL_W              = 720;
    public static final String POS                    = "pos";
    public static final String RUBY                   = "ruby";
    /**
     * Pixels the ruby baseline sits above the base baseline in draw; initWithEngine also builds
     * the ruby font at this minus 10, i.e. size 12.
     */
    public static final int    RUBY_OFFSET           = 22;
    public static final String START                  = "Start";
    /**
     * Per-line alignment, 15 entries from initWithEngine; only addCharacterToLine sets CENTER, and
     * resets put LEFT back.
     */
    public TextAlignment[]     arr_TextAlignment;
    /**
     * Per-line pixel width summed by addCharacterToLine; draw uses it to centre lines and
     * hiddenComma to place the marker after the line end.
     */
    public float[]             m_textLingDrawLength;
    public Font                m_rubyFont;
    public String              message;
    public AnimatedImageView   m_vwComma;
    public Lock                m_drawLock;
    /**
     * Maps holding a first and last base-character index plus the "ruby" text, added by
     * setMessageText when it meets the closing ruby code.
     */
    public Vector<Object>      m_rubyTexts;
    /**
     * Maps of POS (character index where a size starts) and FONT_SIZE (scale factor, code value
     * divided by 1000).
     */
    public Vector<Object>      m_textFontSizes;
    /**
     * One string per layout line; newline characters stay in the line so its length still counts
     * every message index it covers.
     */
    public Vector<Object>      m_textLines;
    /**
     * Color ranges keyed by first and last index; a last index of -1 means the color runs on to
     * later characters.
     */
    public Vector<Object>      m_textColors;
    public GameEngine          m_pEngine;
    public TextAlignment       m_nTextAlignment;
    /**
     * Highest message index draw will show; draw paints this character and then stops, and
     * drawMessageText moves it forward.
     */
    public int                 m_nCurrentChaIndex;
    /**
     * Line currently being filled by addCharacterToLine; hiddenComma also reads it to place the
     * marker.
     */
    public int                 m_nCurrLine;
    public int                 m_nStartLine;
    public int                 m_nSCRMode;
    /**
     * When non-null in mode 1, setMessageText joins the new text to this with a line break and
     * resumes the reveal from m_nOldChaIndex.
     */
    public String              oldMess;
    public int                 m_nOldChaIndex;
    /**
     * Side output of getRubyTextOfCharacterAtIndex: true only when the queried index is the first
     * base character of its ruby group.
     */
    public boolean             m_bRubyStart;
    /**
     * Which marker frame set is loaded, so changCommaType reloads frames only when the type flips.
     */
    public boolean             m_bOldCommaType;
    public boolean             ontextClearFlag;
    public Size                characterNormalSize;
    /**
     * Set true at the end of each draw and false by drawMessageText while characters remain to
     * reveal.
     */
    public boolean             m_bRunDrawRect;
    CachedImage m_vwContent;

    
    /**
     * Only the line vector and lock are created here; arrays, markup vectors, marker and ruby font
     * come from initWithEngine, which must run before layout or drawing. initMessageCanvas later
     * sets the reveal index to 0.
     */
    public MessageCanvas() {
        m_nCurrentChaIndex = 76;
        m_textLines = new Vector<Object>();
        m_drawLock = new ReentrantLock();
    }

    /**
     * Extra gap placed before each base character when a ruby text is wider than its base text. It
     * finds the first ruby group holding nIndex and sums the widths of all its base characters.
     * The surplus is split into one gap per base character plus one trailing gap. Any exception,
     * such as a missing map entry, leaves the result 0, and an index outside every group also
     * gives 0.
     */
    private float getCharacterSpaceAtIndex(int nIndex) {
        float characterSpace = 0.0f;
        Font chaFont = null;
        Size startRubySize = null;
        Size allCharactersWidth = null;
        try {
            int i = 0;
            while (i < this.m_rubyTexts.size()) {
                HashMap<String, Object> pos = (HashMap) this.m_rubyTexts.get(i);
                float rubyStart = (float) GlobalMacro.ObjectToInt(pos.get("Start"));
                float rubyEnd = (float) GlobalMacro.ObjectToInt(pos.get("end"));
                if (((float) nIndex) >= rubyStart && ((float) nIndex) <= rubyEnd) {
                    String string = GlobalMacro.toStringAny(pos.get("ruby"));
                    startRubySize = UIViewDraw.getStringSize(string, this.m_rubyFont.m_strFontPath, this.m_rubyFont.m_strFontSize);
                    allCharactersWidth = Size.zero();
                    int begin = (int) rubyStart;
                    while (begin <= rubyEnd) {
                        String chaText = this.message.substring(begin, begin + 1);
                        chaFont = new Font(AppHolder.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(begin));
                        Size chaSize = UIViewDraw.getStringSize(chaText, chaFont.m_strFontPath, chaFont.m_strFontSize);
                        allCharactersWidth = Size.of(allCharactersWidth.width + chaSize.width, 0.0f);
                        begin++;
                    }
                    // Ruby wider than its base characters: spread the surplus between them
                    if (startRubySize.width > allCharactersWidth.width) {
                        // Example: ruby 60 wide over two base characters of 21 each: surplus 18,
                        // divisor 2 + (1 - 0) = 3, so 6 before each character and 6 after the
                        // group.
                        characterSpace = (startRubySize.width - allCharactersWidth.width) / (2.0f + (rubyEnd - rubyStart));
                    }
                    return characterSpace;
                }
                i++;
            }
        } catch (Exception e) {
        }
        return characterSpace;
    }
    
    /**
     * Starts from the mode's default color and scans the ranges in order. A closed range holding
     * the index returns at once. An open-ended range starting at or before the index only replaces
     * the running result, so a later one overrides it: with open entries from 5 and from 10, index
     * 12 takes the second.
     */
    private Color2 getColorOfCharacterAtIndex(int nIndex) {
        Color2 color2 = null;
        if (this.m_nSCRMode == 0 || this.m_nSCRMode == 1) {
            color2 = Color2.MESSAGE_TEXT;
        } else {
            color2 = Color2.PHONE_TEXT;
        }
        for (int i = 0; i < this.m_textColors.size(); i++) {
            HashMap<String, Object> pos = (HashMap) this.m_textColors.get(i);
            int first = GlobalMacro.ObjectToInt(pos.get(StringTable.getString(2195)));
            int last = GlobalMacro.ObjectToInt(pos.get(StringTable.getString(2196)));
            if (nIndex >= first) {
                if (nIndex <= last) {
                    int intColor = GlobalMacro.ObjectToInt(pos.get(StringTable.getString(1433)));
                    // The stored color is one packed int; GlobalMacro splits it into the red,
                    // green and blue parts.
                    return new Color2(GlobalMacro.RED(intColor), GlobalMacro.GREEN(intColor), GlobalMacro.BLUE(intColor));
                } else if (last == -1) {
                    // Open-ended color: applies to every following character
                    int intColor = GlobalMacro.ObjectToInt(pos.get(StringTable.getString(1433)));
                    color2 = new Color2(GlobalMacro.RED(intColor), GlobalMacro.GREEN(intColor), GlobalMacro.BLUE(intColor));
                }
            }
        }
        return color2;
    }

    /**
     * Default size is 17 in mode 2 and 21 otherwise. Each size entry at or before the index
     * replaces it, so the last matching entry in vector order wins, and the scale always
     * multiplies 21, even in mode 2. Example: &s(1500) gives 1.5 * 21 = 31.5, which callers cast
     * to 31.
     */
    private float getFontSizeOfCharacterAtIndex(int nIndex) {
        float fontSize = m_nSCRMode == 2 ? 17.0f : DEFAULT_FONT_SIZE;
        for (int i = 0; i < this.m_textFontSizes.size(); i++) {
            HashMap<String, Object> pos = (HashMap) this.m_textFontSizes.get(i);
            if (nIndex >= GlobalMacro.ObjectToInt(pos.get(StringTable.getString(2197))))
                fontSize = ((Float) pos.get(StringTable.getString(2198))) * DEFAULT_FONT_SIZE;
        }
        return fontSize;
    }
    
    /**
     * Returns the slice of a group's ruby text that sits over this one base character, or null
     * outside every group. The ruby is cut into equal steps of ceil(length / base count)
     * characters. Example: 5 ruby characters over 2 base characters give step 3, so the first gets
     * characters 0-2 and the second, clamped, gets 3-4. With 2 ruby characters over 3 base
     * characters, the third base character gets null.
     */
    private String getRubyTextOfCharacterAtIndex(int nIndex) {
        int i = 0;
        while (i < this.m_rubyTexts.size()) {
            HashMap<String, Object> pos = (HashMap) this.m_rubyTexts.get(i);
            float first = (float) GlobalMacro.ObjectToInt(pos.get(StringTable.getString(2195)));
            float last = (float) GlobalMacro.ObjectToInt(pos.get(StringTable.getString(2196)));
            if (nIndex >= first && ((float) nIndex) <= last) {
                if (nIndex == first) {
                    this.m_bRubyStart = true;
                } else {
                    this.m_bRubyStart = false;
                }
                String rubyText = GlobalMacro.toStringAny(pos.get("ruby"));
                int len = rubyText.length();
                // Split the ruby text evenly over the base characters
                int step = (int) Math.ceil((double) (((float) len) / ((last - first) + 1.0f)));
                int rubyIndex = (int) ((((float) nIndex) - first) * ((float) step));
                if (rubyIndex >= len) {
                    return null;
                }
                // Shortens the final slice so substring does not run past the ruby text.
                if (rubyIndex + step >= len) {
                    step = len - rubyIndex;
                }
                return rubyText.substring(rubyIndex, rubyIndex + step);
            }
            i++;
        }
        return null;
    }
    
    /**
     * Places message character nIndex on the current line or wraps to the next one. Its width
     * counts as the larger of the glyph and its ruby slice. The wrap limit is 330 in mode 2 and
     * 720 otherwise. Lines past the count made by initMessageCanvas make setElementAt throw, which
     * ends layout in setMessageText's catch.
     */
    public void addCharacterToLine(int nIndex) {
        String oneChar = this.message.substring(nIndex, nIndex + 1);
        // The last character of the message has no next character.
        String nextOneChar = nIndex + 1 < this.message.length() ? this.message.substring(nIndex + 1, nIndex + 2) : "";
        String addedString = TextUtil.concat(GlobalMacro.toStringAny(this.m_textLines.get(this.m_nCurrLine)), oneChar);
        Font chaFont = new Font(AppHolder.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(nIndex));
        Size oneCharSize = UIViewDraw.getStringSize(oneChar, chaFont.m_strFontPath, chaFont.m_strFontSize);
        String rubyText = getRubyTextOfCharacterAtIndex(nIndex);
        if (rubyText != null) {
            Size rubySize = UIViewDraw.getStringSize(rubyText, this.m_rubyFont.m_strFontPath, this.m_rubyFont.m_strFontSize);
            if (oneCharSize.width < rubySize.width) {
                oneCharSize.width = rubySize.width;
            }
        }
        float maxWidth = m_nSCRMode == 2 ? 330.0f : 720.0f;
        // A newline stays in the line text so draw's index walk stays aligned; it adds no width
        // and the next character starts a new line.
        if (oneChar.equals("\n")) {
            this.m_textLines.setElementAt(addedString, this.m_nCurrLine);
            this.m_nCurrLine++;
            return;
        }
        // Only CENTER is written; once setMessageText switches alignment to CENTER, every later
        // line gets it.
        if (this.m_nTextAlignment == TextAlignment.CENTER) {
            this.arr_TextAlignment[this.m_nCurrLine] = this.m_nTextAlignment;
        }
        // Fits: add the character unless the next one is closing punctuation, which must stay on
        // the same line as this one.
        if (this.m_textLingDrawLength[this.m_nCurrLine] + oneCharSize.width <= maxWidth) {
            if (!nextOneChar.equals("\u3002") && !nextOneChar.equals("\u3001") && !nextOneChar.equals("\u300f")
                    && !nextOneChar.equals("\uff08") && !nextOneChar.equals("\uff09") && !nextOneChar.equals("\u300d")
                    && !nextOneChar.equals("\uff1f")) {
                this.m_textLines.setElementAt(addedString, this.m_nCurrLine);
            } else {
                // Punctuation must not start a line: wrap this character too if both don't fit
                Font nextFont = new Font(AppHolder.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(nIndex + 1));
                Size nextCharSize = UIViewDraw.getStringSize(nextOneChar, nextFont.m_strFontPath, nextFont.m_strFontSize);
                String nextRubyText = getRubyTextOfCharacterAtIndex(nIndex + 1);
                if (nextRubyText != null) {
                    Size nextRubySize = UIViewDraw.getStringSize(nextRubyText, this.m_rubyFont.m_strFontPath, this.m_rubyFont.m_strFontSize);
                    if (nextCharSize.width < nextRubySize.width) {
                        nextCharSize.width = nextRubySize.width;
                    }
                }
                // Example with limit 720: line at 700, this 15, punctuation 15 gives 730, so both
                // move down instead of leaving 715 here and the punctuation alone on the next
                // line.
                if (this.m_textLingDrawLength[this.m_nCurrLine] + oneCharSize.width + nextCharSize.width > maxWidth) {
                    this.m_nCurrLine++;
                    this.m_textLines.setElementAt(oneChar, this.m_nCurrLine);
                } else {
                    this.m_textLines.setElementAt(addedString, this.m_nCurrLine);
                }
            }
        } else {
            // Doesn't fit: the character starts the next line.
            this.m_nCurrLine++;
            this.m_textLines.setElementAt(oneChar, this.m_nCurrLine);
        }
        // Width goes to whichever line the character landed on, after any wrap above.
        this.m_textLingDrawLength[this.m_nCurrLine] += oneCharSize.width;
    }       
    /**
     * Stops the marker, loads the 8-frame set for true or the 16-frame set (two-digit numbered)
     * for false when the type changed, then restarts animation either way.
     */
    public void changCommaType(boolean type) {
        this.m_vwComma.stopAnimating();
        String commaImageSet = StringTable.getString(2199);
        int index;
        if (this.m_bOldCommaType != type) {
            this.m_vwComma.removeAnimationImage();
            if (type) {
                index = 1;
                while (index <= 8) {
                    this.m_vwComma.addAnimationImages(StringTable.getString(2200) + index, commaImageSet);
                    index++;
                }
            } else {
                index = 1;
                while (index <= 16) {
                    this.m_vwComma.addAnimationImages(new StringBuilder(StringTable.getString(2201)).append(String.format("%02d", new Object[]{Integer.valueOf(index)})).toString(), commaImageSet);
                    index++;
                }
            }
            this.m_bOldCommaType = type;
        }
        this.m_vwComma.startAnimating();
    }
    
    /**
     * Paints lines top to bottom under m_drawLock, reading one character per line slot from
     * message via the running index nCurrentChar. A character with a ruby slice is drawn with its
     * ruby above on a separate pen, ptContent. Drawing stops right after the character at
     * m_nCurrentChaIndex. Start baselines are 38, 70 or 28 by mode, and each next line goes 38 (25
     * in mode 2) below the previous baseline used.
     */
    @Override
    public void draw(Canvas canvas) {
    	m_drawLock.lock();
        try {
        	canvas.save();
        	Point ptContent = Point.zero();
        	canvas.save();
            this.setDrawOption(canvas);

            Point rubyDrawPos = null;

            if (this.m_nSCRMode == 0) {
                rubyDrawPos = Point.of(0.0f, 38.0f);
            } else if (m_nSCRMode == 1) {
                rubyDrawPos = Point.of(0.0f, 70.0f);
            } else {
                rubyDrawPos = Point.of(0.0f, 28.0f);
            }
            synchronized (m_textLines) {
              String strLine ;
              float RubyWidth = 0.0f;
              int nCurrentLine = 0;
              int nCurrentChar = 0, nCurrentLength = 0;
              for(int i = 0; i < m_textLines.size(); i++) {
                try {
                      // A line that can't be read becomes empty, so it draws nothing and only
                      // moves the baseline down.
                      strLine = GlobalMacro.toStringAny(m_textLines.get(i));
                }catch (Exception e) {
                    strLine = "";
                    }
            // Line start x: centred lines use (800 - width) / 2 (10 further left in mode 1, 277
            // wide in mode 2); left lines start at 40, or 5 in mode 2.
            if (m_nSCRMode == 0) {
                if(arr_TextAlignment[nCurrentLine] == TextAlignment.CENTER) {
                    rubyDrawPos =Point.of((800.0f-m_textLingDrawLength[nCurrentLine]) / 2, rubyDrawPos.y);            	
                }
                else
                    rubyDrawPos =Point.of(PANEL_LEFT_PADDING, rubyDrawPos.y);
            }else if(m_nSCRMode == 1) {
                if(arr_TextAlignment[nCurrentLine] == TextAlignment.CENTER) {
                    rubyDrawPos =Point.of((800.0f-m_textLingDrawLength[nCurrentLine]) / 2 - 10.0f, rubyDrawPos.y);
                    
                }
                else
               	  rubyDrawPos =Point.of(PANEL_LEFT_PADDING , rubyDrawPos.y);
            }else{
                if(arr_TextAlignment[nCurrentLine] == TextAlignment.CENTER) {
                    rubyDrawPos =Point.of((277.0f-m_textLingDrawLength[nCurrentLine]) / 2, rubyDrawPos.y);
                }
                else
                    rubyDrawPos =Point.of(PANEL_LEFT_PADDING/8 , rubyDrawPos.y);
            }
           
            nCurrentLength = strLine.length();
           
            float RubyY = rubyDrawPos.y;
            for (int j = 0; j < nCurrentLength; j++) {
                String oneChar;
                try {
                	 // Past the end of message the line loop stops, and the outer loop moves on to
                	 // the next line.
                	 oneChar = this.message.substring(nCurrentChar, nCurrentChar + 1);
                } catch (Exception e2) {
                   break;
                }
                
                Font chaFont = new Font(AppHolder.activity, "DroidSans", (int) getFontSizeOfCharacterAtIndex(nCurrentChar));
                Size charaWidthAndHeight = UIViewDraw.getStringSize(oneChar, chaFont.m_strFontPath, chaFont.m_strFontSize);
                Color2 m_textColor = getColorOfCharacterAtIndex(nCurrentChar);
                Typeface lt;
                String rubyTxt = getRubyTextOfCharacterAtIndex(nCurrentChar);
                if (rubyTxt != null) {
                    Size rubyWidthAndHeight;
                    // The ruby pen resets only at a group's first base character, 22 above the
                    // base baseline; later base characters continue it, so the ruby reads as one
                    // run over the group.
                    if (this.m_bRubyStart) {
                         ptContent = Point.of(rubyDrawPos.x, rubyDrawPos.y - RUBY_OFFSET);
                    }
                    // rubySpace goes before each ruby character and characterSpace before each
                    // base character; the same characterSpace is kept in RubyWidth for a trailing
                    // gap.
                    float rubySpace = getRubySpaceAtIndex(nCurrentChar);
                    float characterSpace = getCharacterSpaceAtIndex(nCurrentChar);
                    rubyDrawPos =Point.of(rubyDrawPos.x + characterSpace, rubyDrawPos.y);
                    RubyY = rubyDrawPos.y;
                   
                    // Keeps a glyph's top (baseline minus height) at least 10 px, or 50 in mode 1,
                    // below the top: baseline 38 with height 30 gives 8, so it is drawn at 40.
                    if (this.m_nSCRMode == 0) {
                        if (RubyY - charaWidthAndHeight.height < ((float) 10)) {
                            RubyY = ((float) 10) + charaWidthAndHeight.height;
                        }
                    } else if (this.m_nSCRMode == 1) {
                        if (RubyY - charaWidthAndHeight.height < ((float) 50)) {
                            RubyY = charaWidthAndHeight.height + ((float) 50);
                        }
                    } else if (RubyY - charaWidthAndHeight.height < ((float) 10)) {
                        RubyY = charaWidthAndHeight.height + ((float) 10);
                   }
                   
                    lt = Typeface.create(chaFont.m_strFontPath, 0);
                    this.paint_.setTypeface(lt);
                    this.paint_.setTextSize(chaFont.m_strFontSize);    	
                    this.paint_.setColor(Color.argb(255, m_textColor.red, m_textColor.green, m_textColor.blue));
                    canvas.drawText(oneChar, rubyDrawPos.x, RubyY, this.paint_);
                        
                   for (int rubyIndex = 0; rubyIndex < rubyTxt.length(); rubyIndex++) {
                         String rubyChar = rubyTxt.substring(rubyIndex, rubyIndex + 1);
                          Font rubyFont = this.m_rubyFont;
                         rubyWidthAndHeight = UIViewDraw.getStringSize(rubyChar, rubyFont.m_strFontPath, rubyFont.m_strFontSize);
                          ptContent =Point.of(ptContent.x + rubySpace, ptContent.y);
                          // Ruby ran past the panel width: continue it above the next line
                          if (ptContent.x > ((float) (PANEL_LEFT_PADDING + PANNEL_W))) {
                              int rubyRows;
                              if (this.m_nSCRMode == 0) {
                                 rubyRows = (int) ((((ptContent.y + ((float) RUBY_OFFSET)) - ((float) 38)) / ((float) 38)));
                                   if (this.arr_TextAlignment[rubyRows +1] == TextAlignment.CENTER) {
                                      ptContent =Point.of((800.0f-m_textLingDrawLength[rubyRows+1]) / 2, 38+38*(rubyRows+1));
                                  } else {
                                      ptContent =Point.of(15, 38+38*(rubyRows+1));
                                  }
                              } else if (this.m_nSCRMode == 1) {
                                  rubyRows = (int) ((((ptContent.y + ((float) RUBY_OFFSET)) - ((float) 70)) / ((float) 38)));
                                 if (this.arr_TextAlignment[rubyRows+1] == TextAlignment.CENTER) {
                                     ptContent =Point.of((800.0f-m_textLingDrawLength[rubyRows+1]) / 2 - 10.0f, 70+38*(rubyRows+1));
                                  } else {
                                     ptContent =Point.of(15, 70+38*(rubyRows+1));
                                  }
                             } else {
                                  rubyRows = (int) ((((ptContent.y + ((float) RUBY_OFFSET)) - ((float) 38)) / ((float) 25)));
                                 if (this.arr_TextAlignment[rubyRows+1] == TextAlignment.CENTER) {
                                     ptContent =Point.of((277.0f-m_textLingDrawLength[rubyRows+1]) / 2, 38+25*(rubyRows+1));
                                 } else {
                                     ptContent =Point.of(0, 38+25*(rubyRows+1));
                                 }
                             }
                             ptContent =Point.of(ptContent.x, ptContent.y - ((float) RUBY_OFFSET));
                         }

                         lt = Typeface.create(this.m_rubyFont.m_strFontPath, 0);
                         this.paint_.setTypeface(lt);
                         this.paint_.setTextSize(this.m_rubyFont.m_strFontSize);
                         canvas.drawText(rubyChar, ptContent.x, ptContent.y, this.paint_);
                         ptContent =Point.of(ptContent.x + rubyWidthAndHeight.width, ptContent.y);
                     }
                     // The gap was already added before the character, so only its width advances
                     // the pen here.
                     rubyDrawPos =Point.of(rubyDrawPos.x + charaWidthAndHeight.width, rubyDrawPos.y);
                     RubyWidth = characterSpace;
                 } else {
                     RubyY = rubyDrawPos.y;
                     if (this.m_nSCRMode == 0) {
                         if (RubyY - charaWidthAndHeight.height < ((float) 10)) {
                             RubyY = ((float) 10) + charaWidthAndHeight.height;
                         }
                     } else if (this.m_nSCRMode == 1) {
                         if (RubyY - charaWidthAndHeight.height < ((float) 50)) {
                             RubyY = ((float) 50) + charaWidthAndHeight.height;
                         }
                     } else if (RubyY - charaWidthAndHeight.height < ((float) 10)) {
                         RubyY = ((float) 10) + charaWidthAndHeight.height;
                     }
                     this.m_bRubyStart = false;
                     
                     // Adds the trailing gap left by a preceding ruby group (zero otherwise)
                     // before a plain character, then clears it.
                     rubyDrawPos =Point.of(rubyDrawPos.x + RubyWidth, rubyDrawPos.y);
                     Size charWidthAndHeight = UIViewDraw.getStringSize(oneChar, chaFont.m_strFontPath, chaFont.m_strFontSize);
                     lt = Typeface.create(chaFont.m_strFontPath, 0);
                     this.paint_.setTypeface(lt);
                     this.paint_.setTextSize(chaFont.m_strFontSize);
                     this.paint_.setColor(Color.argb(255, m_textColor.red, m_textColor.green, m_textColor.blue));
                     // A newline is drawn as an empty string but still uses its index so later
                     // characters stay in step.
                     canvas.drawText(oneChar.replace("\n", ""), rubyDrawPos.x,RubyY, this.paint_);
                     rubyDrawPos =Point.of(rubyDrawPos.x + charWidthAndHeight.width, rubyDrawPos.y);
                     RubyWidth = 0;
                 }
                 if (nCurrentChar == this.m_nCurrentChaIndex) {
                     break;
                 }
                 nCurrentChar++;
             }
             // Ends the outer loop too once the reveal index is reached, so later lines and the
             // baseline step below are skipped.
             if (nCurrentChar == this.m_nCurrentChaIndex) {
                 break;
             }
             nCurrentLine++;
                  if (this.m_nSCRMode == 0 || this.m_nSCRMode == 1) {
                      rubyDrawPos =Point.of(rubyDrawPos.x, RubyY + ((float) 38));
                  }else{
                  	 rubyDrawPos =Point.of(rubyDrawPos.x, RubyY + ((float) 25));
                  }
             }
            }
             this.m_bRunDrawRect = true;
             canvas.restore();
        } finally {
        	m_drawLock.unlock();
        }
    }
    
    /**
     * Called per reveal tick. At or past the last character it only shows or hides the marker,
     * depending on the engine's flag and skipping state. Otherwise skipping jumps to the last
     * index and hides the marker, and quick read jumps one short of it. The closing increment then
     * lands on the last index for quick read: with length 10, index 8 becomes 9. The next call
     * then shows the marker.
     */
    public void drawMessageText() {
        int num = this.message.length();
        if (this.m_nCurrentChaIndex >= num - 1) {
            if (this.m_pEngine.FLAG(2610) || this.m_pEngine.isSkipping()) {
                hiddenComma(true);
            } else {
                hiddenComma(false);
            }
        } else {
            if (this.m_pEngine.isSkipping()) {
                this.m_nCurrentChaIndex = num - 1;
                hiddenComma(true);
            }
            if (this.m_pEngine.m_bQuickRead) {
                this.m_nCurrentChaIndex = num - 2;
            }
            this.m_bRunDrawRect = false;
        }
        this.m_nCurrentChaIndex++;
    }

    /**
     * Gap placed before each ruby character when the base text is wider than its ruby text. The
     * width difference is split into ruby length plus one parts. Example: base 42 wide and ruby of
     * 2 characters 24 wide gives 18 / 3 = 6 before each ruby character. Outside every group, or on
     * any exception, it gives 0.
     */
    public float getRubySpaceAtIndex(int nIndex) {
        float rubySpace = 0.0f;
        Font chaFont = null;
        Size chaSize = null;
        Size chaWJ = null;
        String chaText = null;
        try {
            int i = 0;
            while (i < this.m_rubyTexts.size()) {
                HashMap<String, Object> pos = (HashMap) this.m_rubyTexts.get(i);
                float rubyStart = (float) GlobalMacro.ObjectToInt(pos.get("Start"));
                float rubyEnd = (float) GlobalMacro.ObjectToInt(pos.get("end"));
                if (((float) nIndex) >= rubyStart && ((float) nIndex) <= rubyEnd) {
                    String rubyText = GlobalMacro.toStringAny(pos.get("ruby"));
                    Size rubySize = UIViewDraw.getStringSize(rubyText, this.m_rubyFont.m_strFontPath, this.m_rubyFont.m_strFontSize);
                    chaWJ = Size.zero();
                    int begin = (int) rubyStart;
                    while (begin <= rubyEnd) {
                        chaText = this.message.substring(begin, begin + 1);
                        chaFont = new Font(AppHolder.activity, "Helvetica-Bold", (int) getFontSizeOfCharacterAtIndex(begin));
                        chaSize = UIViewDraw.getStringSize(chaText, chaFont.m_strFontPath, chaFont.m_strFontSize);
                        chaWJ = Size.of(chaWJ.width + chaSize.width, 0.0f);
                        begin++;
                    }
                    // Base characters wider than the ruby: spread the ruby characters apart
                    if (rubySize.width < chaWJ.width) {
                        rubySpace = (chaWJ.width - rubySize.width) / (1 + rubyText.length());
                    }
                    return rubySpace;
                }
                i++;
            }
        } catch (Exception e) {
        }
        return rubySpace;
    }

    /**
     * Hiding only hides and stops the marker. Showing puts it after the current line's end: x + 40
     * for left lines, and width / 2 plus a fixed offset (415 or 390) for centred lines. Mode 2
     * uses the fixed Layout frame. An engine flag then picks the frame set.
     */
    public void hiddenComma(boolean hidden) {
        this.m_vwComma.setVisible(!hidden);
        if (!hidden) {
            float x = this.m_textLingDrawLength[this.m_nCurrLine] ;
            // A line wider than 755 leaves no room, so the marker drops to x 15 on the following
            // row, or to the fixed frame in mode 2.
            if (x > 755) {
                if (this.m_nSCRMode == 0) {
                    this.m_vwComma.setFrame(15  , (int) ((38 * (this.m_nCurrLine + 1)) + 18), 25 , 25 );
                } else if (m_nSCRMode == 1) {
                    this.m_vwComma.setFrame(15  , (int) ((38 * (this.m_nCurrLine + 1)) + 50), 25 , 25 );
                } else {
                    this.m_vwComma.setFrame(Layout.PHONE_MES_COMMA);
                }
            } else if (m_nSCRMode == 0) {
                if (arr_TextAlignment[this.m_nCurrLine] == TextAlignment.CENTER) {
                    this.m_vwComma.setFrame((int) ((x / 2) + (PANEL_LEFT_PADDING + 375) ), (int) ((38 * this.m_nCurrLine) + 18), 25 , 25 );
                } else {
                    this.m_vwComma.setFrame((int) (x + PANEL_LEFT_PADDING ) , (int) ((38 * this.m_nCurrLine) + 18), 25 , 25 );
                }
            } else if (m_nSCRMode == 1) {
            	if (arr_TextAlignment[this.m_nCurrLine] == TextAlignment.CENTER) {
                    this.m_vwComma.setFrame((int) ((x / 2) + (PANEL_LEFT_PADDING + 360) - 10), (int) ((38 * this.m_nCurrLine) + 50), 25 , 25 );
                } else {
                    this.m_vwComma.setFrame((int) (x + PANEL_LEFT_PADDING ) , (int) ((38 * this.m_nCurrLine) + 50), 25 , 25 );
                }
            } else {
                this.m_vwComma.setFrame(Layout.PHONE_MES_COMMA);
            }
            changCommaType(this.m_pEngine.FLAG(2620));
            return;
        }
        this.m_vwComma.stopAnimating();
    }
    /**
     * Pauses or resumes the marker around a menu; resuming shows it regardless of its earlier
     * visibility.
     */
    public void hideCommaForMenu(boolean hide) {
        if (hide) {
            this.m_vwComma.stopAnimating();
            this.m_vwComma.setVisible(false);
            return;
        }
        this.m_vwComma.startAnimating();
        this.m_vwComma.setVisible(true);
    }
    
    /**
     * Resets layout for a new message using the mode read from the engine. Mode 0 gets a bottom
     * strip with 4 lines, mode 1 a full 800x480 frame with 15, and any other value a 350x200 frame
     * with 6. Every count fits the 15-entry arrays from initWithEngine. Only the first max_line
     * widths and alignments are cleared.
     */
    public void initMessageCanvas() {
        int max_line;
        int messageCanvas_mode = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(2305, 0, 0));
        Rect2 new_frame = Rect2.make(0.0f, 0.0f, 800.0f, 480.0f);
        if (messageCanvas_mode == 0) {
            new_frame = Rect2.make(0.0f, 315.0f, 800.0f, 165.0f);
            max_line = 4;
        } else if (messageCanvas_mode != 1) {
            new_frame = Rect2.make(195.0f, 175.0f, 350.0f, 200.0f);
            max_line = 6;
        } else {
            max_line = 15;
        }
        int i = 0;
        this.m_textLines = new Vector();
        while (i < max_line) {
            this.m_textLines.add(new String());
            this.m_textLingDrawLength[i] = 0.0f;
            this.arr_TextAlignment[i] = TextAlignment.LEFT;
            i++;
        }
        this.message = new String();
        this.m_nStartLine = this.m_nCurrLine = 0;
        this.m_nTextAlignment = TextAlignment.LEFT;
        this.m_nCurrentChaIndex = 0;
        // The frame is set only when the mode changes, so repeated resets in one mode keep any
        // frame set elsewhere.
        if (messageCanvas_mode != this.m_nSCRMode) {
            setFrame(new_frame);
            this.m_nSCRMode = messageCanvas_mode;
        }
        hiddenComma(true);
    }
    
    /**
     * One-time setup: allocates 15-line arrays and the markup vectors, and builds a 25x25 marker
     * with the 16-frame set and a 1-second duration. m_bOldCommaType starts false to match that
     * set. The ruby font is size 12. Returns this so the call can be chained on construction.
     */
    public Object initWithEngine(GameEngine engine) {
        this.arr_TextAlignment =new TextAlignment[15];
        this.m_textLingDrawLength =new float[15];
        setFrame(0,315,800 ,
        		155);
        this.m_pEngine=engine;
        this.m_vwComma =new AnimatedImageView();
        this.m_vwComma.setFrame(0,0,25,25);
        this.m_bOldCommaType = false;
        int i = 1;
        while (i <= 16) {
            this.m_vwComma.addAnimationImages(new StringBuilder(StringTable.getString(2201)).append(String.format("%02d", new Object[]{Integer.valueOf(i)})).toString(), StringTable.getString(2199));
            i++;
        }
        this.m_vwComma.setAnimationDuration(1.0f);
        this.m_vwComma.stopAnimating();
        addSubview(this.m_vwComma);
        setColor(Color2.CANVAS_INITIAL);
        setColor(Color2.CANVAS_BACKGROUND);
        setTouchDisable(true);
        this.m_rubyFont = new Font(AppHolder.activity, "Helvetica-Bold", RUBY_OFFSET - 10);
        this.oldMess =null;
        this.m_nOldChaIndex = 0;
        this.m_textColors =new Vector();
        this.m_rubyTexts =new Vector();
        this.m_textFontSizes =new Vector();
        int i2 = 0;
        while (i2 < 15) {
            this.arr_TextAlignment[i2] = TextAlignment.LEFT;
            i2++;
        }
        this.characterNormalSize = UIViewDraw.getStringSize("あ", StringTable.getString(1919), (int) DEFAULT_FONT_SIZE);
        return this;
    }
    
    /**
     * Under m_drawLock, builds message from the script text. It removes each markup code and
     * records its effect by the index where the code stood, then lays out every remaining
     * character. After a removal, j-- cancels the loop's j++, so the character that moves into
     * slot j is checked too. Codes with their own prefixes are tested before the generic &c, whose
     * number parse they would otherwise reach.
     */
    public int setMessageText(String m) {
    	int messageCanvas_mode;
        String padText = StringTable.getString(151);
        int chainxCodeLine = -1;
        this.m_drawLock.lock();
        try {
            String old_messagestr;
             messageCanvas_mode = GlobalMacro.ObjectToInt(this.m_pEngine.VAR_INT_VALUE(2305, 0, 0));
             // In mode 1 with earlier text, the markup vectors are kept, since their indices still
             // point into the retained prefix.
             if (messageCanvas_mode == 1 && this.oldMess !=null) {
                old_messagestr = this.oldMess +String.format("&n%s", new Object[]{m});
                this.m_nCurrentChaIndex = this.m_nOldChaIndex;
            } else {
                this.oldMess =null;
                this.m_nOldChaIndex = 0;
                this.m_rubyTexts =new Vector<Object>();
                this.m_textColors =new Vector();
                this.m_textFontSizes =new Vector();
                old_messagestr = m;
            }
            this.message = old_messagestr;
            int color = -1;
            int rubyStart = -1;
            int rubyEnd = -1;
            int j = 0;
            // Strip the markup codes, recording colors, ruby and font sizes by character index
            while (j < this.message.length()) {
                String sub=this.message.substring(j);
                // Marks where a tip-color range starts; the matching &cMESC; closes it.
                if (sub.startsWith("&cTIPSC;")) {
                    this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 8, "");
                    color = j;
                    j--;
                } else if (sub.startsWith("&cPhC;")) {
                    this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 6, "");
                    j--;
                } else if (sub.startsWith("&cMESC;")) {
                    this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 7, "");
                    String colorKey = StringTable.getString(1433);
                    String lastKey = StringTable.getString(2196);
                    String firstKey = StringTable.getString(2195);
                   HashMap colors = new HashMap();
                    colors.put(firstKey, Integer.valueOf(color));
                    colors.put(lastKey, Integer.valueOf(j-1));
                    colors.put(colorKey, Integer.valueOf(16728128));
                    this.m_textColors.add(colors);
                    j--;
                } else if (!sub.startsWith("&rs")) {
                    if (!sub.startsWith("&rt")) {
                        // Ruby end: the text between the base end and this code is the ruby.
                        // Removing it and the 3-character code returns j to the last base
                        // character. Example: "&rsAB&rtxyz&re" leaves "AB" with ruby "xyz" over
                        // indices 0-1.
                        if (sub.startsWith("&re")) {
                            String lastKey = StringTable.getString(2196);
                            String firstKey = StringTable.getString(2195);
                          HashMap ruby = new HashMap();
                            ruby.put(firstKey, Integer.valueOf(rubyStart));
                            ruby.put(lastKey,Integer.valueOf(rubyEnd));
                            ruby.put("ruby", this.message.substring(rubyEnd + 1, j));
                            this.m_rubyTexts.add(ruby);
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, rubyEnd + 1, (j - rubyEnd) + 2, "");
                            j = rubyEnd;
                        } else if (sub.startsWith("&lfCR")) {
                            int crNumberEnd = sub.indexOf(";");
                            int num = GlobalMacro.ObjectToInt(sub.substring(5, crNumberEnd));
                            String str = "";
                            int n = 0;
                            while (n < num) {
                                str = str + "\n";
                                n++;
                            }
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, crNumberEnd + 1, str);
                            j += num - 2;
                        } else if (sub.startsWith("&sp(")) {
                            int spEnd = sub.indexOf(")");
                            int spWidth = GlobalMacro.ObjectToInt(sub.substring(4, spEnd));
                            Size padSize = UIViewDraw.getStringSize(padText, "DroidSans", (int) DEFAULT_FONT_SIZE);
                            String str = "";
                            int n =(int) (((float) spWidth) * 0.625f / padSize.width);
                            int q = 0;
                            while (q < n) {
                                str = str + padText;
                                q++;
                            }
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, spEnd + 2, str);
                            j--;
                        } else if (sub.startsWith("&s(")) {
                            int sizeEnd = sub.indexOf(")");
                            float size = (float) (GlobalMacro.ObjectToInt(sub.substring(3, sizeEnd)) / 1000.0);
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, sizeEnd + 2, "");
                          HashMap fontSizes = new HashMap();
                            fontSizes.put(POS, Integer.valueOf(j));
                            fontSizes.put(FONT_SIZE, Float.valueOf(size));
                            this.m_textFontSizes.add(fontSizes);
                            j--;
                        } else if (sub.startsWith("&c")) {
                            int colorEnd = sub.indexOf(";");
                            int n = GlobalMacro.ObjectToInt(sub.substring(2, colorEnd));
                            int[][] iArr = GlobalMacro.colorTable;
                            final int c=	 iArr[n][0];
                            String colorKey = StringTable.getString(1433);
                            String lastKey = StringTable.getString(2196);
                            String firstKey = StringTable.getString(2195);
                           HashMap colors = new HashMap();
                            colors.put(firstKey, Integer.valueOf(j));
                            colors.put(lastKey, Integer.valueOf(-1));
                            colors.put(colorKey, Integer.valueOf(c));
                            this.m_textColors.add(colors);
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, colorEnd + 1, "");
                            j--;
                        } else if (sub.startsWith("&lc")) {
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 3, "");
                            chainxCodeLine = j;
                            j--;
                        } else if (sub.startsWith("&n")) {
                            this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 2, "\n");
                            j--;
                        }
                    } else {
                        // Ruby base text ends just before this code; the ruby text follows it.
                        rubyEnd = j - 1;
                        this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 3, "");
                        j--;
                    }
                } else {
                    // Ruby base text starts at this index.
                    this.message = UIViewDraw.stringByReplacingCharactersInRange(this.message, j, 3, "");
                    rubyStart = j;
                    j--;
                }
                j++;
            }
            int length = this.message.length();
            int charIndex = 0;
            // Every character of the message is laid out; addCharacterToLine handles the last one
            // without a next character.
            while (charIndex < length) {
                // From the &lc index on, every character is laid out centred, since alignment is
                // never switched back here.
                if (chainxCodeLine >= 0 && charIndex >= chainxCodeLine) {
                    this.m_nTextAlignment = TextAlignment.CENTER;
                }
                addCharacterToLine(charIndex);
                charIndex++;
            }
            this.m_drawLock.unlock();
            return 0;
        } catch (Throwable th) {
            this.m_drawLock.unlock();
            return 0;
        }
    }
}
