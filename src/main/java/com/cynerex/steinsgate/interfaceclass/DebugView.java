/*
 * Shows a full-screen black debug panel with a layer list and a one-line script status. upDateData
 * builds the list text in three parts and replaces the scroll label's text with it: each shown
 * category layer, then a divider carrying the capture layer's name, then each shown main layer.
 * updateSciptInfo rewrites the top label with memory use, a string from the caller and an update
 * number.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.BGLayer;
import com.cynerex.steinsgate.gameclass.CHALayer;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.List;

import geometry.Color2;

import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.layers.ScrollLabel;
import org.kd.layers.TextAlignment;
import org.kd.nodes.KDNode;

import unnamed._u6e8u6e6u6e4;

public class DebugView extends KDView {
    public GameEngine m_pEngine;
    public Label      scriptInfo;
    public ScrollLabel debugContent;
    public int        m_nUpdateNo;

    /**
     * Touch is disabled, so the panel takes no input; initLayout runs before the labels exist and
     * only resets the update number.
     */
    public void initDebugView(GameEngine engine) {
        this.setFrame( 0, 0, 800, 480 );
        m_pEngine = engine;
        this.setColor(Color2.BLACK);

        this.setTag(0xf000);
        this.initLayout();

        this.setIsTouchEnabled( false );
        debugContent = new ScrollLabel();
        debugContent.setFrame( 10, 50, 600, 470 );
        debugContent.setFont(_u6e8u6e6u6e4._۟ۦۥ(1919), 16);
        debugContent.setTextColor(Color2.WHITE);
        debugContent.setColor(Color2.BLACK);
        debugContent.setAlignment(TextAlignment.LEFT);
        debugContent.setOpacity(255);
        this.addSubview(debugContent);

        scriptInfo = new Label();
        scriptInfo.setFrame(10, 0, 780, 30);
        scriptInfo.setFont(_u6e8u6e6u6e4._۟ۦۥ(1919), 14);
        scriptInfo.setTextColor(Color2.WHITE);
        scriptInfo.setAlignment(TextAlignment.CENTER);
        scriptInfo.setColor(Color2.BLACK);
        this.addSubview(scriptInfo);
    }

    public void initLayout() {
        m_nUpdateNo = -1;

    }

    /**
     * Each entry is one "name(tag)" line, where the name gets ":" plus the imageBuffer for a
     * BGLayer or the first image for a CHALayer; either list may be null and is then skipped.
     */
    public void upDateData(List<KDNode> categories, List<KDNode> main) {
        String content = "";
        String stringKey = _u6e8u6e6u6e4._۟ۦۥ(1940);
        if( categories != null ) {
            Object[] array = categories.toArray();
            for (Object current : array) {
                KDView category = (KDView)current;
                String str = (String)category.getValue(stringKey);
                if( category instanceof BGLayer ) {
                    str += ":"+((BGLayer)category).imageBuffer;
                } else if( category instanceof CHALayer ) {
            	    str += ":"+((CHALayer)category).images[0];
                }
                // Only layers that are visible and not fully transparent are listed; the main list
                // also skips layers whose name is null or empty.
                if( category.getVisible() && category.getOpacity()!=0 )
                    content += String.format("%s(%d)\n", str, category.getTag());
            }
        }

        KDView debugForeground = m_pEngine.m_pDisplay.m_captureLayer;
        String strForeground = "";
        if( debugForeground != null ) {
            strForeground = (String)debugForeground.getValue(stringKey);
        }
        // With no capture layer, the divider has an empty middle between its two dash runs.
        content += String.format("%s%s%s", "---------------", strForeground, "------------------\n");
        if( main != null ) {
            Object[] array = main.toArray();
            for (Object current : array) {
                KDView show = (KDView)current;
                String str = (String)show.getValue(stringKey);
                if( show instanceof BGLayer ) {
                    str += ":"+((BGLayer)show).imageBuffer;
                } else if( show instanceof CHALayer ) {
            	    str += ":"+((CHALayer)show).images[0];
                }
                if( str!=null && str.length()!=0 && show.getVisible() && show.getOpacity()!=0 )
                    content += String.format("%s(%d)\n", str, show.getTag());
            }
        }
        debugContent.setText(content);
    }
    
    public void updateSciptInfo( String info, int updateNo ) {
    	// The result reads like "<memory> <info> [<updateNo>]".
    	scriptInfo.text = String.format("%s %s [%d]", GlobalMacro.getMemoryUse(), info, updateNo );
    }
}
