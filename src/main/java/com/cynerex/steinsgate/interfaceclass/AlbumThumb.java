/*
 * Builds one thumbnail cell of the album grid from a flat slot number, which is split into a page
 * and a position on that page, 12 slots per page. initAlbumThumb must run first because it sets
 * the engine, parent, page and slot that every other method reads. Each slot maps to one
 * cgDataTable row, which holds a first event id and how many event ids follow it. The database
 * flag for the first event decides the thumbnail image and whether the button is clickable. The
 * flags for all the row's events give the opened/total counter.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;


import geometry.Color2;
import geometry.Rect2;

import org.kd.layers.AnimatedImageView;
import org.kd.layers.Button2;
import org.kd.layers.ButtonState;
import org.kd.layers.KDView;
import org.kd.layers.Label;
import org.kd.nodes.CachedImage;

import unnamed.StringTable;

public class AlbumThumb extends KDView {
	
    public static final int IMAGE_RECT_X = 194;
    public static final int IMAGE_RECT_Y = 110;
    public static final int IMAGE_RECT_W = 192;
    public static final int IMAGE_RECT_H = 108;
    public static final int IMAGE_RECT_X1 = 775;
    public static final int NUM_X = 95;
    public static final int NUM_Y = 62;
    public static final int NUM_W = 50;
    public static final int NUM_H = 20;
    public static final int THUMB_WIDTH = 215;
    public static final int THUMB_HEIGHT = 110;
    /**
     * One row per slot, 77 rows, giving {first event id, number of consecutive event ids}; for
     * example {3, 4} covers events 3, 4, 5 and 6, and the counter for that slot runs to 4.
     */
    public static final int[][] cgDataTable =
            {
                    {0, 1}, {1, 1}, {2, 1},{3, 4},
                    {7, 1}, {8, 1}, {9, 1},{10, 1},
                    {11, 2}, {13, 1}, {14, 1},{15, 1},
                    {16, 2}, {41, 1}, {43, 4},{47, 1},
                    {49, 1}, {58, 1}, {50, 1},{53, 1},
                    {59, 1}, {60, 1}, {54, 1},{55, 1},
                    {56, 1}, {57, 1}, {61, 1},{62, 1},
                    {63, 2}, {65, 2}, {67, 3},{70, 1},
                    {71, 1}, {72, 1}, {73, 1},{74, 1},
                    {75, 1}, {76, 2}, {78, 1},{87, 1},
                    {79, 1}, {80, 1}, {81, 1},{85, 1},
                    {86, 1}, {82, 1}, {83, 2},{18, 1},
                    {19, 1}, {20, 2}, {22, 1},{23, 1},
                    {24, 2}, {26, 1}, {27, 1},{28, 1},
                    {29, 1}, {31, 2}, {40, 1},{33, 2},
                    {35, 3}, {38, 2}, {88, 1},{89, 1},
                    {90, 1}, {91, 1}, {92, 2},{108, 1},
                    {94, 2}, {96, 2}, {98, 1},{99, 2},
                    {101, 1}, {102, 3}, {105, 2},{107, 1},{109, 2},
            };

    public void btnClick(Object sender) {
        // Taps are forwarded to the parent only while the engine's game phase equals 14; in any
        // other phase the tap does nothing.
        if (m_pEngine.getGamePhase() == 14) {
            m_pParent.showImage(m_nThumbNo);
        }
    }

    public CachedImage getAlbumThumbImage(boolean bIsNormal) {
        Rect2 srcRect = new Rect2();
        String szImageName;
        // This rebuilds the flat slot number passed to initAlbumThumb, so it indexes cgDataTable
        // directly; slot 25 gives page 2, position 1, index 25.
        int index = m_nPage * 12 + m_nThumbNo;
        int evid = cgDataTable[index][0];
        // check if CG is opend.
        if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(evid, StringTable.get(1737)))) {
            // Page and position are shown 1-based in the image name, so page 2, position 1 loads
            // "albumpage3_2", or "albumpage3_2_x" for the selected state.
            if (bIsNormal) szImageName = String.format("albumpage%d_%d", m_nPage + 1, m_nThumbNo + 1);
            else szImageName = String.format("albumpage%d_%d_x", m_nPage + 1, m_nThumbNo + 1);
        }
        else {
            if (bIsNormal) szImageName = String.format("unCheckCG");
            else szImageName = String.format("unCheckCG_x");
        }
        CachedImage image = CachedImage.fromName(szImageName);
        return image;
    }

    // init cg veiw
    public void initAlbumThumb(GameEngine pEngine, AlbumPage pParent, int nThumbNo) {
        int posX = (int)(0.0f);
        float posY = (int)(0.0f);
        int SCREEN_WIDTH = 800;
        int SCREEN_HEIGHT = 480;
        setFrame(posX, posY, SCREEN_WIDTH, SCREEN_HEIGHT);
        m_pEngine = pEngine;
        setTag(nThumbNo);
        m_pParent = pParent;
        // Twelve slots per page: slot 25 becomes page 2, position 1.
        m_nPage = nThumbNo / 12;
        m_nThumbNo = nThumbNo % 12;
        // slots past the end of cgDataTable show an empty thumbnail
        if (nThumbNo >= 77){
            // This placeholder has no button, so the slot cannot be tapped, and skipping
            // initLayout keeps the cgDataTable lookups within its 77 rows.
            AnimatedImageView noThumb = new AnimatedImageView();
            CachedImage image = CachedImage.fromName("noThumb");
            noThumb.initWithImage(image);
            addSubview(noThumb);
        } else {
            initLayout();
        }
    }

    // cg view layout
    public void initLayout() {
        // cg picture button.
        Button2 albumButton = new Button2();
        // The button takes the view's full frame, set to 800x480 in initAlbumThumb.
        albumButton.setFrame(getFrame());
        albumButton.setImage(getAlbumThumbImage(true), ButtonState.NORMAL);
        albumButton.setImage(getAlbumThumbImage(false), ButtonState.SELECTED);
        int index = m_nPage * 12 + m_nThumbNo;
        int evid = cgDataTable[index][0];
        albumButton.setTag(2000);
        // The click target is attached only when the first event of the row is opened, so locked
        // thumbnails never reach btnClick.
        if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(evid, StringTable.get(1737)))) {
            albumButton.addTarget(this, StringTable.get(2127));
        }
        addSubview(albumButton);
        // counter
        Label label = new Label();
        label.setFrame(NUM_X, NUM_Y, NUM_W, NUM_H);
        label.setTextColor(Color2.TEXT);
        label.setShadowColor(Color2.SHADOW);
        int count = cgDataTable[m_nPage * 12 + m_nThumbNo][1];
        int opened = 0;
        // Event ids in a row are read as consecutive from evid; for {43, 4} the loop checks events
        // 43 to 46 and could show "2/4".
        for (int i = 0; i < count; i++) {
            if (GlobalMacro.ObjectToBoolean(m_pEngine.m_database.getEvData(evid + i, StringTable.get(1737)))) {
                opened++;
            }
        }
        // set number of cg.?/? is unopend
        if (opened == 0) {
            label.text = "?/?";
        } else {
            label.text = String.format("%d/%d", opened, count);
        }
        addSubview(label);
    }
    public GameEngine m_pEngine;
    public AlbumPage m_pParent;
    public int m_nPage;
    public int m_nThumbNo;

}
