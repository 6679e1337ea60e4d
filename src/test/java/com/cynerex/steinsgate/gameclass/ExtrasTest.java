/*
 * Checks that story commands unlock CG, tip, achievement and music entries, that those unlocks
 * come back after a reload from the system save, and that the clear list computes its figures.
 * Each test starts a new game through GameFixture and overwrites the database plist and the tips
 * SQLite file with writeData. It then calls reloadDatabase so the engine reads those files, and
 * only after that takes db. Unlock state is read through the database getters keyed by StringTable
 * 1737 and compared with StringTable 1510.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cynerex.steinsgate.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import config.PathConfig;
import unnamed.StringTable;

/** Extras unlocked by the story (CG, music, movies, tips, achievements) and the clear list. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;
    GameDatabase db;

    /** The system data a fresh install has: 106 CGs, three tracks, a movie, 23 achievements, two tips. */
    static void writeData() {
        String lang = GlobalMacro.getLangFolderName();
        // Every entry starts with this key set to false, so every CG, achievement, track and the
        // movie start locked.
        String key = "<key>" + StringTable.get(1737) + "</key><false/>";
        StringBuilder ev = new StringBuilder(), ach = new StringBuilder();
        // 106 event entries; the clear-list test sets 53 of them, and 53 / 106 gives the "50.00%"
        // it expects.
        for (int i = 0; i < 106; i++) {
            ev.append("<dict>").append(key).append("</dict>");
        }
        // The 23 achievements are told apart by a string a0 to a22 under key 881.
        for (int i = 0; i < 23; i++) {
            ach.append("<dict>").append(key).append("<key>").append(StringTable.get(881)).append("</key><string>a")
                    .append(i).append("</string></dict>");
        }
        StringBuilder bgm = new StringBuilder();
        // Order matters: the story test expects the second tag to be unlocked and the third to
        // stay locked.
        for (String tag : new String[] {"bgm51st", "bgm36nl", "bgm52st"}) {
            bgm.append("<dict>").append(key).append("<key>").append(StringTable.get(1718)).append("</key><string>")
                    .append(tag).append("</string></dict>");
        }
        String movie = "<dict>" + key + "<key>" + StringTable.get(1747) + "</key><string>op</string></dict>";
        // The eleven values are written in this order under keys StringTable 1724 to 1734, so
        // position picks the key: index 3 holds the events, 5 the achievements, 6 the movie and 7
        // the tracks.
        String[] values = {"<dict/>", "<dict/>", "<dict/>", "<array>" + ev + "</array>", "<array/>",
                "<array>" + ach + "</array>", "<array>" + movie + "</array>", "<array>" + bgm + "</array>",
                "<integer>0</integer>", "<integer>0</integer>", "<integer>0</integer>"};
        StringBuilder plist = new StringBuilder("<plist><dict>");
        for (int i = 0; i < values.length; i++) {
            plist.append("<key>").append(StringTable.get(1724 + i)).append("</key>").append(values[i]);
        }
        try {
            Files.write(new File(PathConfig.basePath + "constants/game-Database" + lang + StringTable.get(1717)).toPath(),
                    plist.append("</dict></plist>").toString().getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        File tips = new File(PathConfig.basePath + "Save/tipsdata" + lang + StringTable.get(1716));
        // Removes any earlier tips file so the CREATE TABLE below does not meet an existing table.
        tips.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(tips, null);
        sql.execSQL("CREATE TABLE tblTipsData (id INTEGER, name TEXT, title TEXT, text TEXT, checkflag INTEGER, a TEXT, b TEXT)");
        // Two tips with checkflag 0, so both start unread and the clear list can show "1 / 2" once
        // one is viewed.
        sql.execSQL("INSERT INTO tblTipsData VALUES (1, 'tip1', 't1', 'x', 0, '', 'a'), (2, 'tip2', 't2', 'y', 0, '', 'b')");
        sql.close();
    }

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        game.newGame();
        engine = game.engine;
        writeData();
        // Without this reload the engine would keep the data it read before writeData replaced the
        // files.
        engine.reloadDatabase();
        db = engine.m_database;
    }

    @After public void tearDown() { game.close(); }

    private static final String UNLOCKED = StringTable.get(1510);

    /**
     * True only when event i's flag under key 1737 equals UNLOCKED.
     */
    private boolean cg(int i) { return UNLOCKED.equals(db.getEvData(i, StringTable.get(1737))); }

    private boolean achievement(int i) { return UNLOCKED.equals(db.getAchievementData(i, StringTable.get(1737))); }

    /**
     * Wraps the values in a Vector, the argument form the engine's command methods such as
     * setEVFlag take here.
     */
    private static java.util.Vector<Object> args(Object... values) {
        return new java.util.Vector<>(java.util.Arrays.asList(values));
    }

    @Test public void storyUnlocksAreKeptForTheNextStartAndShown() {
        // #setAchievement 3 is checked below as achievement(2) and #setDic 1 as tip index 1;
        // #saveSystem writes the system save that the later reload reads.
        game.script("u", line("#setEVFlag", 0), line("#setDic", 1), line("#setAchievement", 3),
                line("#PlayEndMovie", 1), "#saveSystem", "#end");
        game.play("u");
        File system = new File(PathConfig.savePath + "game-Database" + GlobalMacro.getLangFolderName() + StringTable.get(1674));
        // Runs up to 120 frames until #saveSystem has written the system save file.
        assertTrue(game.until(system::exists, 120));

        // Reloads so the checks read the saved data rather than what is still in memory.
        engine.reloadDatabase();
        assertTrue(cg(0));
        assertFalse(cg(1));
        assertEquals("1", db.getTipsData(1, StringTable.get(1737)));
        assertEquals("0", db.getTipsData(0, StringTable.get(1737)));
        assertTrue(achievement(2));
        assertTrue(db.getBGMFlag("bgm36nl"));
        assertFalse(db.getBGMFlag("bgm52st"));

        // The views below load these images, so they are registered first.
        GameFixture.images(IMAGES);
        engine.m_pDisplay.loadCGLibraryView();
        // Each view is removed by its tag before the next one is opened.
        engine.m_pDisplay.removeView(0x1500);
        engine.m_pDisplay.loadMusicView();
        engine.m_pDisplay.removeView(5888);
        engine.m_pDisplay.loadAchievementView();
        assertEquals(24, engine.getGamePhase());
    }

    @Test public void cgShareOfAQuarterUnlocksItsAchievementOnce() {
        // 106 / 4 = 26.5, so 26 CGs stay under a quarter and the 27th (index 26) is the first
        // count at or above it.
        for (int i = 0; i < 26; i++) {
            engine.setEVFlag(args(i));
        }
        assertFalse(achievement(19));
        engine.setEVFlag(args(26));
        assertTrue(achievement(19));
        // Setting another CG keeps achievement 19 unlocked and does not unlock 20.
        engine.setEVFlag(args(27));
        assertTrue(achievement(19));
        assertFalse(achievement(20));
    }

    @Test public void clearListCountsCgsReadTipsAndEndings() {
        for (int i = 0; i < 53; i++) {
            db.setEvFlag(i);
        }
        // Marks tip 1 as viewed, giving one read tip of two.
        db.setTipsViewCheck(1, 0x81);
        engine.setFlag(801, true);
        GameFixture.images(IMAGES);
        engine.m_pDisplay.loadClearListView();
        com.cynerex.steinsgate.interfaceclass.ClearListView list =
                (com.cynerex.steinsgate.interfaceclass.ClearListView) engine.m_pDisplay.getChild(12800);
        assertEquals("50.00%", list.txt_EvComp.text);
        assertEquals("1 / 2", list.txt_Tips.text);
    }

    /**
     * Every image the CG library, music, achievement and clear-list views load in these tests.
     */
    static final String[] IMAGES = {"btnnext1_1", "bgCGLib", "btnnext1_2", "btnnext2_1", "btnnext2_2",
            StringTable.get(2125), "unCheckCG", StringTable.get(2126), "unCheckCG_x", "btnSelect", "bgMusic",
            StringTable.get(2182), StringTable.get(2183), "bgmovie", "bgTips", StringTable.get(2121), "bgAchive",
            StringTable.get(2984), StringTable.get(2128), "icoCList_1", "icoCList_2", "icoCList_3", "icoCList_4",
            "icoCList_5", "icoCList_6", "bgCList", "albumpage1_1", "albumpage1_1_x", "iconAchive_3"};
}
