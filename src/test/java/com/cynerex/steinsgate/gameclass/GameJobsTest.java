/*
 * Drives a running game through GameFixture: each test starts a new game from script lines, runs
 * frames with until and frame, feeds input through engine.eventProcess with numeric event codes,
 * and checks script variables, flags, the game phase and views. atMessage waits until a message is
 * on screen and the script has stopped, which the events sent afterwards rely on. The tests cover
 * expressions and jumps, advancing messages, auto and skip modes, hiding the text window, the text
 * log, going back to the title from the game menu, the title buttons, the language switch and the
 * release of the engine on destroy.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynerex.steinsgate.GameFixture;
import com.cynerex.steinsgate.SteinsGateMain;
import com.cynerex.steinsgate.interfaceclass.AlertView;
import com.cynerex.steinsgate.interfaceclass.PreviewView;
import com.cynerex.steinsgate.interfaceclass.TextLogCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import java.lang.reflect.Method;
import org.kd.layers.ScrollLayer;
import org.kd.nodes.KDNode;
import org.robolectric.RobolectricTestRunner;

import app.AppHolder;
import unnamed.StringTable;

/** The jobs of a running game: script lines, text and its modes, the log, the menu. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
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

    @Test public void scriptLinesSetVariablesAndFlagsAndJump() {
        // 2+3*4 must give 14, so multiplication binds first; W(301) then becomes 14-4 = 10. The
        // unknown command is passed over, and the jump to NEXT lands on "#label next", so flag 451
        // is never set.
        game.newGame(line("#assign", "$W(300)", "2+3*4"),
                line("#noSuchCommand", 1),
                line("#setFlag", "(450)"),
                line("#jump", "NEXT"),
                line("#setFlag", "(451)"),
                "#label next",
                line("#assign", "$W(301)", "$W(300)-4"));
        // W(301) is assigned on the last line, so reaching 10 means every earlier line has run.
        assertTrue(game.until(() -> GlobalMacro.ObjectToInt(engine.getValueForVariable(301)) == 10, 60));
        assertEquals(14, GlobalMacro.ObjectToInt(engine.getValueForVariable(300)));
        assertTrue(engine.getFlag(450));
        assertFalse(engine.getFlag(451));
    }

    @Test public void messageWaitsForTapThenAdvances() {
        game.newGame(line("#mes", "hello"), line("#setFlag", "(452)"));
        assertTrue(game.until(() -> engine.getGamePhase() == 8, 120));
        assertEquals("hello", engine.m_stMess.strMes);
        assertEquals("hello", game.view.m_vwTextPanel.messageCanvas.m_textLines.get(0));
        // Ten frames with no input leave flag 452 unset, which shows the message holds the script.
        for (int i = 0; i < 10; i++) game.frame();
        assertFalse(engine.getFlag(452));
        // Event 28673 lets the script go on past the message.
        engine.eventProcess(28673);
        assertTrue(game.until(() -> engine.getFlag(452), 60));
    }

    /** A message on screen, waiting for the player (phase 8). */
    private void atMessage(String... lines) {
        game.newGame(lines);
        // Waiting for !isRunning as well ensures the script has stopped at the message before any
        // event is sent.
        assertTrue(game.until(() -> engine.getGamePhase() == 8 && !engine.isRunning(), 120));
    }

    @Test public void autoRunsOnWithoutTapsUntilATapEndsIt() {
        GameFixture.images(StringTable.get(1970));
        atMessage(line("#mes", "a"), line("#mes", "b"), line("#setFlag", "(452)"), line("#mes", "c"));
        // Event 28674 turns auto on; flag 452 is then reached after two messages with no further
        // events, and 28673 turns auto off again.
        engine.eventProcess(28674);
        assertTrue(engine.isAuto());
        assertTrue(game.until(() -> engine.getFlag(452), 120));
        engine.eventProcess(28673);
        assertFalse(engine.isAuto());
    }

    @Test public void skipNeedsFlag3100AndThenRunsThrough() {
        GameFixture.images(StringTable.get(1969));
        atMessage(line("#mes", "a"), line("#setFlag", "(3100)"), line("#mes", "b"), line("#mes", "c"), line("#setFlag", "(452)"), line("#mes", "d"));
        // This first request comes before flag 3100 is set and is refused; once "b" is shown the
        // script has set 3100, so the second request turns skipping on.
        engine.eventProcess(28677);
        assertFalse(engine.isSkipping());
        assertTrue(game.until(() -> "b".equals(engine.m_stMess.strMes) && !engine.isRunning(), 120));
        engine.eventProcess(28677);
        assertTrue(engine.isSkipping());
        assertTrue(game.until(() -> engine.getFlag(452), 120));
    }

    @Test public void hiddenWindowComesBackOnTapBeforeTheScriptGoesOn() {
        atMessage(line("#mes", "a"), line("#setFlag", "(452)"), line("#mes", "b"));
        // Event 28678 hides the text panel; the first 28673 only shows it again, and a second one
        // is needed to advance.
        engine.eventProcess(28678);
        assertFalse(game.view.m_vwTextPanel.getVisible());
        engine.eventProcess(28673);
        assertTrue(game.view.m_vwTextPanel.getVisible());
        for (int i = 0; i < 10; i++) game.frame();
        assertFalse(engine.getFlag(452));
        engine.eventProcess(28673);
        assertTrue(game.until(() -> engine.getFlag(452), 60));
    }

    @Test public void textLogListsTheMessagesShown() {
        GameFixture.images(StringTable.get(2359), StringTable.get(2182), StringTable.get(2183));
        atMessage(line("#mes", "a"), line("#mes", "b"));
        // Advances to "b" first so the log holds two messages when event 28679 opens it.
        engine.eventProcess(28673);
        assertTrue(game.until(() -> "b".equals(engine.m_stMess.strMes) && !engine.isRunning(), 120));
        engine.eventProcess(28679);
        // The log is child 4352 of the view, its lines scroll layer 2000, and scroll item 101 is
        // expected to be the cell for "b".
        KDNode log = game.view.getChild(4352);
        ScrollLayer lines = (ScrollLayer) log.getChild(2000);
        TextLogCell cell = (TextLogCell) lines.getScrollData(101);
        assertEquals("b", cell.message);
        // The cell's last child is the label showing the message text.
        KDNode shown = cell.getChildren().get(cell.getChildren().size() - 1);
        assertEquals("b", ((org.kd.layers.Label) shown).text);
    }

    @Test public void gameMenuThenBackToTitleStartsANewGame() {
        GameFixture.images("bggmenu", StringTable.get(2125), StringTable.get(2126));
        for (int i = 1; i < 9; i++) {
            GameFixture.images(String.format("btngmenu_%02d", i), String.format("btngmenu_%02d_x", i));
        }
        // W(600) counts how many times the script has started, so it reaching 2 below shows the
        // script ran again from the start.
        atMessage(line("#assign", "$W(600)", "$W(600)+1"), line("#setFlag", "(452)"), line("#mes", "a"));
        assertTrue(engine.getFlag(452));
        // Event 28675 opens the game menu, phase 9.
        engine.eventProcess(28675);
        assertEquals(9, engine.getGamePhase());
        // Waits for the menu's animation to end before sending 2057.
        assertTrue(game.until(() -> !game.view.isAnimating(), 60));
        engine.eventProcess(2057);
        assertTrue(game.until(() -> engine.getGamePhase() == 8 && GlobalMacro.ObjectToInt(engine.getValueForVariable(600)) == 2, 180));
    }

    @Test public void theTitleShowsItsButtonsAndSlidesInTheLanguageOnes() {
        game.newGame();
        // StringTable entries 2227 to 2236 and the four button sets are the images the title
        // screen loads.
        for (int i = 2227; i <= 2236; i++) {
            GameFixture.images(StringTable.get(i));
        }
        for (int i = 0; i < 4; i++) {
            GameFixture.images("lineanimation_" + i, String.format("btntitle_%02d", i + 1), String.format("btntitle_%02d_x", i + 1));
        }
        game.view.loadPreviewView();
        PreviewView title = (PreviewView) game.view.getChild(512);
        title.showMainMenu();
        // The condition never holds, so this just runs 30 frames for the buttons to slide in.
        game.until(() -> false, 30);
        assertEquals(title, title.langEnButton.getParent());
        // After sliding in, the language button sits at x 112 and is fully opaque.
        assertEquals(112, title.langEnButton.getPosition().x, 0);
        assertEquals(255, title.langEnButton.getOpacity());
        assertEquals(title, title.fivepbButton.getParent());
    }

    /**
     * Language: showRestartDialog (no caller in the sources) keeps the language and raises alert
     * 18; the alert's buttons name their handler by StringTable 2127, so the test does what its
     * "yes" does: setNewLang, which stores the language and restarts the activity.
     */
    @Test public void languageSwitchStoresTheLanguageAndRestarts() throws Exception {
        GameFixture.images(StringTable.get(2138));
        // showRestartDialog is private, so it is reached by reflection.
        Method show = GameView.class.getDeclaredMethod("showRestartDialog", String.class);
        show.setAccessible(true);
        show.invoke(game.view, StringTable.get(360));
        // Alert 18 is expected under view tag 13568.
        assertTrue(game.view.getChild(13568) instanceof AlertView);
        game.view.setNewLang();
        // Afterwards the language index is 1 with folder "_en", and the activity finishes and
        // starts SteinsGateMain again.
        assertEquals(1, GlobalMacro.getLangIndex());
        assertEquals("_en", GlobalMacro.getLangFolderName());
        assertTrue(game.main.isFinishing());
        assertEquals(SteinsGateMain.class.getName(),
                shadowOf(game.main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void quitReleasesTheEngineAndTheActivity() {
        atMessage(line("#mes", "a"));
        // onDestroy is expected to clear the constant database and both AppHolder references.
        game.main.onDestroy();
        assertNull(engine.m_database.m_constdb);
        assertNull(AppHolder.activity);
        assertNull(AppHolder.kdView);
    }
}
