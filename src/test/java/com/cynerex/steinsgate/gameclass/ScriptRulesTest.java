/*
 * Checks the script layer of GameEngine: how ScriptParser splits a command line, how relative
 * labels steer #jump and #If, how read marks are kept per script, how evaluate reads expressions,
 * and how #call and #end pass between scripts. Scripts are written through GameFixture. Once a
 * script is played, until polls for the flag its last line sets.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.util.Arrays;
import java.util.Vector;

import config.PathConfig;
import unnamed.StringTable;

/** The rules script lines rest on: the parser, labels, read marks and expressions. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        engine = game.engine;
    }

    @After public void tearDown() {
        game.close();
    }

    @Test public void parseCommandSplitsArgumentsAndSkipsText() {
        ScriptParser parser = engine.m_pScriptParser;
        // The command is split from its first argument at a space and later arguments at table
        // string 152, without trimming, so " b" keeps its space; a line not starting with # gives
        // null.
        assertEquals(Arrays.asList("#cmd", "a", " b"), parser.parseCommand("#cmd a" + StringTable.getString(152) + " b"));
        assertEquals(Arrays.asList("#cmd"), parser.parseCommand("#cmd"));
        assertNull(parser.parseCommand("text #cmd"));
    }

    @Test public void relativeLabelsJumpForwardAndBack() {
        // The forward jump skips the line setting flag 451; the #If then jumps back to the @@
        // label while variable 300 is below 3, so it counts to 3 before flag 452 is set.
        game.newGame(line("#jump", "@" + StringTable.getString(2102)),
                line("#setFlag", "(451)"),
                "#label @@",
                line("#assign", "$W(300)", "$W(300)+1"),
                line("#If", "$W(300)<3", "@" + StringTable.getString(2103)),
                line("#setFlag", "(452)"));
        assertTrue(game.until(() -> engine.getFlag(452), 120));
        assertEquals(3, GlobalMacro.ObjectToInt(engine.getValueForVariable(300)));
        assertFalse(engine.getFlag(451));
    }

    @Test public void aRelativeLabelStepsBackOverAdjacentLabels() {
        // Two labels sit side by side; the backward jump still lands so that the loop counts to 3.
        game.newGame("#label @@",
                "#label @@",
                line("#assign", "$W(300)", "$W(300)+1"),
                line("#If", "$W(300)<3", "@@" + StringTable.getString(2103)),
                line("#setFlag", "(452)"));
        assertTrue(game.until(() -> engine.getFlag(452), 120));
        assertEquals(3, GlobalMacro.ObjectToInt(engine.getValueForVariable(300)));
    }

    @Test public void readMarksOfCheckedScriptsAreKeptPerScript() {
        // Both names start with table string 1739. The first line reads as unread and nextLine
        // marks it; after loading the other script and coming back, the mark is still there, while
        // the second line is unread.
        String first = StringTable.getString(1739) + "a";
        String second = StringTable.getString(1739) + "b";
        game.script(first, "#label a", "#label b");
        game.script(second, "#label c");
        ScriptParser parser = engine.m_pScriptParser;
        parser.loadScript(first, 0, null);
        assertFalse(parser.isHadReaded());
        parser.nextLine();
        parser.loadScript(second, 0, null);
        parser.loadScript(first, 0, null);
        assertTrue(parser.isHadReaded());
        parser.nextLine();
        assertFalse(parser.isHadReaded());
    }

    @Test public void expressionsReadHexTextMacrosAndComparisons() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(PathConfig.basePath + "constants/gameconst"
                + GlobalMacro.getLangFolderName() + StringTable.get(1716), null, SQLiteDatabase.OPEN_READWRITE);
        // A macro row inserted straight into the constants database makes SEVEN evaluate to 7.
        db.execSQL("INSERT INTO tblScriptMacros VALUES ('SEVEN', 7)");
        db.close();
        // Hex is read, so 0x10+1 is 17; a true comparison gives 1, and leading spaces are skipped.
        assertEquals(17, GlobalMacro.ObjectToInt(engine.evaluate("0x10+1")));
        assertEquals("ab", engine.evaluate("\"ab\""));
        assertEquals(1, GlobalMacro.ObjectToInt(engine.evaluate("(2+5)==7")));
        assertEquals(5, GlobalMacro.ObjectToInt(engine.evaluate("SEVEN-2")));
        Vector<Object> params = new Vector<Object>(Arrays.asList("SEVEN>=7"));
        assertEquals(1, ParamEvaluator.evaluateIntParam(engine, params, 0));
        assertEquals(7, GlobalMacro.ObjectToInt(engine.evaluate(" 7")));
    }

    @Test public void callRunsAnotherScriptAndEndReturns() {
        game.script("sub", "#label START", line("#setFlag", "(451)"), "#end");
        game.newGame(line("#call", "sub", "START"), line("#setFlag", "(452)"));
        // Flag 452 is set by the line after #call, so its being set shows that #end in sub
        // returned to the caller.
        assertTrue(game.until(() -> engine.getFlag(452), 120));
        assertTrue(engine.getFlag(451));
    }

    @Test public void speakerNameIsCutFromTheTextAndMappedByTheNameTable() {
        String text = "\u3010\u502b\u592a\u90ce\uff12\uff20\u300chi\u300d";
        // splitName returns the name table's entry for the speaker part, not the text itself;
        // splitMess keeps the rest, and text without a speaker part gives an empty name.
        assertEquals("\u5ca1\u90e8", engine.splitName(text));
        assertEquals("\u300chi\u300d", engine.splitMess(text));
        assertEquals("", engine.splitName("hi"));
    }
}
