/*
 * Drives GameEngine and its GameDatabase through a GameFixture rooted in a temporary folder and
 * checks what save and options files hold and where they go. Most tests set variable 300 and flag
 * 450 with message(), which commits them. They then save through a menu event, saveGamePhase or
 * saveGameData, and check the result by loading into the engine or by reading the stored table
 * through savedVar. The save helper rebuilds a slot file's path so tests can check which files
 * exist.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.cynerex.steinsgate.GameFixture.line;

import com.cynerex.steinsgate.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import config.PathConfig;
import unnamed.StringTable;

/** Quick saves, save slots, the autosave and the options file GameDatabase writes. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;
    GameDatabase db;

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        engine = game.engine;
        game.newGame();
        db = engine.m_database;
    }

    @After public void tearDown() { game.close(); }

    private File save(String prefix, int slot) {
        // Slots are zero-padded to two digits, so prefix QS and slot 3 give QS03, followed by the
        // language folder name and table string 1674.
        return new File(PathConfig.basePath + "Save/" + String.format(prefix + "%02d", slot)
                + GlobalMacro.getLangFolderName() + StringTable.get(1674));
    }

    /** The value of variable 300 in a save file. */
    private Object savedVar(int slot, boolean quick) {
        // Reads the file, not the engine: the stored table's entry under table string 1740 becomes
        // a table whose keys are variable numbers as text.
        return GlobalMacro.getHashtableFromObject(db.getGameData(slot, quick).get(StringTable.get(1740))).get("300");
    }

    /** A message shown: its state is what a save holds. */
    private void message(int var300, boolean flag450) {
        engine.setValueForVarWithIndex(300, var300);
        engine.setFlag(450, flag450);
        // Only committed values are saved; a change made after this call stays out of the next
        // save.
        db.commitDataBase();
    }

    @Test public void quickSaveFromMenuAndLoadBack() {
        message(5, true);
        // In phase 9, event 2050 makes a quick save: QS00 appears and currentQSaveSlot moves on to
        // 1.
        engine.setGamePhase(9);
        engine.eventProcess(2050);
        assertTrue(save("QS", 0).exists());
        assertEquals(1, db.currentQSaveSlot);

        message(9, false);
        engine.loadGamePhase(0, true);
        assertEquals(5, engine.getValueForVariable(300));
        assertTrue(engine.getFlag(450));
    }

    @Test public void saveToSlotAndLoadIt() {
        message(5, true);
        engine.setGamePhase(6);
        // In phase 6, event 3076 plus the slot saves to it, and in phase 5, 2820 plus the slot
        // loads it; slot 3 writes GS03 and no QS03.
        engine.eventProcess(3076 + 3);
        assertTrue(save("GS", 3).exists());
        assertFalse(save("QS", 3).exists());

        message(9, false);
        GameFixture.images("bg_black");
        engine.setGamePhase(5);
        engine.eventProcess(2820 + 3);
        // The load takes several frames, so until steps the fixture until variable 300 reads 5.
        assertTrue(game.until(() -> Integer.valueOf(5).equals(engine.getValueForVariable(300)), 120));
        assertTrue(engine.getFlag(450));
    }

    @Test public void backOnTheSaveScreenClosesItWithoutSaving() {
        GameFixture.images(StringTable.get(2333), StringTable.get(2182), StringTable.get(2183), StringTable.get(2336),
                StringTable.get(2340), StringTable.get(2341), "btnnext1_1", "btnnext1_2", "btnnext2_1", "btnnext2_2");
        message(5, true);
        engine.setGamePhase(9);
        engine.eventProcess(2052);
        com.cynerex.steinsgate.interfaceclass.SaveLoadView screen =
                (com.cynerex.steinsgate.interfaceclass.SaveLoadView) engine.m_pDisplay.getChild(3072);
        screen.kdKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // No GS file exists in the save folder, so back wrote no slot.
        assertEquals(0, new File(PathConfig.basePath + "Save/").list((d, name) -> name.startsWith("GS")).length);
    }

    @Test public void aSaveHoldsTheLastMessageNotTheLineRunning() {
        message(5, true);
        engine.setValueForVarWithIndex(300, 7);
        engine.saveGamePhase(2, false);
        assertEquals(5, savedVar(2, false));
        assertEquals(7, engine.getValueForVariable(300));
    }

    @Test public void fullQuickSaveSlotsDropTheOldest() {
        for (int i = 0; i < 2; i++) {
            message(i, true);
            engine.saveGamePhase(48, true);
        }
        // Two quick saves of values 0 and 1 come first; with the counter forced to 48 the next one
        // shifts the files down, so slot 0 holds 1, QS01 is gone and the new value 2 lands in slot
        // 47.
        db.currentQSaveSlot = 48;
        message(2, true);
        engine.saveGamePhase(48, true);
        assertEquals(1, savedVar(0, true));
        assertFalse(save("QS", 1).exists());
        assertEquals(2, savedVar(47, true));
    }

    @Test public void autosaveFallsBackToTheEarlierOne() {
        message(4, true);
        // The data is written to slot 50 and is still restored by loading slot 49, so a load of 49
        // reaches it.
        db.saveGameData(50, true);
        message(0, false);
        assertTrue(db.loadGameData(49, true));
        assertEquals(4, engine.getValueForVariable(300));
    }

    @Test public void temporaryIdsRestartOnLoad() {
        engine.setValueForVarWithIndex(100, 5);
        engine.setFlag(100, true);
        message(5, true);
        engine.saveGamePhase(1, false);
        assertTrue(db.loadGameData(1, false));
        // Variable 100 and flag 100 were set before the save but read 0 and false after the load,
        // while variable 300 keeps its saved 5.
        assertEquals(0, engine.getValueForVariable(100));
        assertFalse(engine.getFlag(100));
        assertEquals(5, engine.getValueForVariable(300));
    }

    @Test public void noSaveStartsANewGameWhereSystemFlag3999Says() {
        assertEquals(StringTable.get(1751), db.currentScriptName);
        assertEquals(109, db.currentScriptLine);
        engine.setFlag(3999, true);
        message(5, true);
        assertFalse(db.loadGameData(7, false));
        assertEquals(141, db.currentScriptLine);
        assertNull(engine.getValueForVariable(300));
        assertTrue(engine.getFlag(3999));
    }

    @Test public void aSaveHoldingOtherClassesIsNotLoaded() throws Exception {
        Hashtable<String, Object> data = new Hashtable<>();
        data.put(StringTable.get(1740), new Hashtable<>());
        // One java.io.File under key 1756 in an otherwise usual table is enough for getGameData to
        // give null and loadGameData false.
        data.put(StringTable.get(1756), new File("x"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(save("GS", 5)))) {
            out.writeObject(data);
        }
        assertNull(db.getGameData(5, false));
        assertFalse(db.loadGameData(5, false));
    }

    /**
     * Depth-first search returning the first node with the tag, checking a node before its
     * children; a null child list counts as empty, and null comes back when nothing matches.
     */
    private static org.kd.nodes.KDNode find(org.kd.nodes.KDNode node, int tag) {
        if (node.getTag() == tag) {
            return node;
        }
        for (org.kd.nodes.KDNode child : node.getChildren() == null ? java.util.Collections.<org.kd.nodes.KDNode>emptyList() : node.getChildren()) {
            org.kd.nodes.KDNode found = find(child, tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test public void optionsSetOnTheConfigScreenAreReadBackAtTheNextStart() {
        GameFixture.images(StringTable.get(2148), StringTable.get(2149), StringTable.get(2152), StringTable.get(2153),
                StringTable.get(2169), StringTable.get(2170), StringTable.get(2171), StringTable.get(2172),
                StringTable.get(2174), StringTable.get(2175), StringTable.get(2180), StringTable.get(2181),
                StringTable.get(2182), StringTable.get(2183));
        engine.setGamePhase(9);
        // Event 2054 in phase 9 opens the config screen under tag 2560; the slider tagged 2577 is
        // set to 40 and sliderAction applies it as BGM volume.
        engine.eventProcess(2054);
        com.cynerex.steinsgate.interfaceclass.ConfigView config =
                (com.cynerex.steinsgate.interfaceclass.ConfigView) engine.m_pDisplay.getChild(2560);
        org.kd.layers.ScrollBar bgm = (org.kd.layers.ScrollBar) find(config, 2577);
        bgm.setOffset(40);
        config.sliderAction(bgm);
        boolean sceneAutoSave = engine.m_fAutoSaveForScene;
        config.btnClick(find(config, 2572));
        config.kdKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

        // The live volume and flag are reset before the database is reloaded, so 40 and the
        // flipped flag can only come from the stored options.
        engine.setGlobalVolum(0, 100);
        engine.m_fAutoSaveForScene = sceneAutoSave;
        engine.reloadDatabase();
        engine.loadGameOption();
        assertEquals(40, engine.m_nBGMVolum);
        assertEquals(!sceneAutoSave, engine.m_fAutoSaveForScene);
    }

    @Test public void optionsDefaultWhenNeverSaved() {
        engine.loadGameOption();
        assertTrue(engine.m_fSensorDetect);
        assertEquals(1, engine.m_nScreenMode);
        assertEquals(100, engine.volumeTable.get(StringTable.getString(1904)));
        assertEquals(70, engine.volumeTable.get(StringTable.getString(1860)));
    }

    @Test public void autoSaveCommandSavesOnlyWhenItsOptionIsOn() {
        message(5, true);
        engine.m_fAutoSaveForScene = true;
        engine.m_fAutoSaveForPhoneCall = false;
        // Only scene autosave is on, so just one of the two #AutoSave lines writes, to quick slot
        // 0, and no QS01 appears.
        game.script("a", line("#AutoSave", 2), line("#AutoSave", 1), "#end");
        game.play("a");
        assertTrue(game.until(() -> engine.m_pScriptParser.m_strCurrentCommand == null, 60));
        assertEquals(5, savedVar(0, true));
        assertFalse(save("QS", 1).exists());
    }
}
