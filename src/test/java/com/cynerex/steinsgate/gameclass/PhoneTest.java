/*
 * Writes a constants plist with three address-book entries, replaces the mail table in the
 * constants SQLite database, reloads the engine's database, then runs phone commands from small
 * scripts. Results come back through script variables 3320 and 3322, flags, and the database's
 * addressBook, mailFlag and m_unReadMail fields. Covered are adding contacts sorted by reading,
 * unread tracking of received mail, saving and loading phone state with a game save, and an
 * attachment showing one image at a time.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cynerex.steinsgate.GameFixture;
import com.cynerex.steinsgate.interfaceclass.PhoneAttachView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import config.PathConfig;
import unnamed.StringTable;

/** The phone: opened by the story, its address book and its mail flags. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;

    /** Three addresses in the game constants, two mails (one received, one sent) in the constant database. */
    static void writeData() {
        String lang = GlobalMacro.getLangFolderName();
        StringBuilder adr = new StringBuilder("<array>");
        // ID, name and reading; the phone number is "0" followed by the ID.
        String[][] people = {{"10", "Oscar", "o"}, {"11", "Mia", "m"}, {"12", "Kim", "k"}};
        for (String[] p : people) {
            adr.append("<dict><key>ID</key><integer>").append(p[0]).append("</integer><key>Name</key><string>")
                    .append(p[1]).append("</string><key>PhoneNumber</key><string>0").append(p[0])
                    .append("</string><key>pronunciation</key><string>").append(p[2]).append("</string></dict>");
        }
        String plist = "<plist><dict><key>" + StringTable.get(1719) + "</key>" + adr + "</array>";
        // Keys StringTable 1720 to 1723 get empty arrays.
        for (int i = 1720; i <= 1723; i++) {
            plist += "<key>" + StringTable.get(i) + "</key><array/>";
        }
        try {
            Files.write(new File(PathConfig.basePath + "constants/game-Constant" + lang + StringTable.get(1717)).toPath(),
                    (plist + "</dict></plist>").getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Opened without a create flag, so the constants database must already exist.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(PathConfig.basePath + "constants/gameconst" + lang
                + StringTable.get(1716), null, SQLiteDatabase.OPEN_READWRITE);
        // The mail table is dropped and built again with just two mails.
        sql.execSQL("DROP TABLE tblMailData");
        sql.execSQL("CREATE TABLE tblMailData (id INTEGER, sender TEXT, date TEXT, subject TEXT)");
        sql.execSQL("INSERT INTO tblMailData VALUES (1, 'Mia', '0728', 'Hello'), (2, 'Oscar', '0729', 'Re')");
        // Two metadata rows per mail; the test below expects mail 1 to count as received and mail
        // 2 as sent.
        sql.execSQL("INSERT INTO tblMailMetaData VALUES (1, 0, '11'), (1, 1, '0'), (2, 0, '10'), (2, 1, '1')");
        sql.close();
    }

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        game.newGame();
        engine = game.engine;
        writeData();
        engine.reloadDatabase();
    }

    @After public void tearDown() { game.close(); }

    @Test public void storyOpensThePhoneOnItsAddressBook() {
        GameFixture.images(StringTable.get(2318), "phone01", "phone02", "phone03", "phone04", StringTable.get(2297),
                StringTable.get(2243), StringTable.get(2273));
        engine.setValueForVarWithIndex(3321, 0);
        // Index 2 is Kim (ID 12) and index 0 is Oscar (ID 10): the count is 2, and sorting by
        // reading puts "k" first, so 3322 is 12.
        game.script("p", line("#AddressBookSet", 2), line("#AddressBookSet", 0), "#PhoneInit",
                "#PhoneGetAdrMenuInfo", "#end");
        game.play("p");
        assertTrue(game.until(() -> engine.getValueForVariable(3322) != null, 60));
        assertEquals(2, engine.getValueForVariable(3320));
        // sorted by reading: Kim ("k") before Oscar ("o")
        assertEquals(12, engine.getValueForVariable(3322));

        // Opening plays the phone's animation; its display is then drawn by a timed call named by
        // StringTable 2319 (and the close finished by one named 2241), which no method carries:
        // the test stops there.
        engine.setValueForVarWithIndex(3302, 3);
        // With 3302 set to 3, setting flag 2600 opens the phone; 30 frames let the view attach.
        engine.setFlag(2600, true);
        game.until(() -> false, 30);
        assertTrue(engine.m_pDisplay.phoneView.getParent() != null);
        // Clearing flag 2600 resets variable 3302 to 0.
        engine.setFlag(2600, false);
        assertEquals(0, engine.getValueForVariable(3302));
    }

    @Test public void aReceivedMailIsUnreadUntilViewed() {
        engine.setFlag(2616, true);
        // Marks mails 0 and 1 as received, then checks for unread mail; flag 604 shows there is
        // some.
        game.script("m", line("#setFlag_MailRecive", 0), line("#setFlag_MailRecive", 1), "#Check_UnRead_Mail", "#end");
        game.play("m");
        assertTrue(game.until(() -> engine.getFlag(604), 60));
        // mail 1 is a received one; mail 2 a sent one, never unread
        assertEquals(java.util.Arrays.asList(0), engine.m_database.m_unReadMail);

        // Viewing mail 0 empties the unread list and sets its mailFlag to 5.
        game.script("v", line("#setFlag_MailView", 0), "#end");
        game.play("v");
        assertTrue(game.until(() -> engine.m_database.m_unReadMail.isEmpty(), 60));
        assertEquals(5, engine.m_database.mailFlag[0]);
    }

    @Test public void phoneStateIsSavedAndLoadedBack() {
        engine.m_database.addressBook[4] = true;
        engine.m_database.mailFlag[7] = 5;
        engine.m_database.commitDataBase();
        // Saves slot 0; the changes after it must be undone by loadGameData.
        engine.saveGamePhase(0, false);
        engine.m_database.mailFlag[7] = 0;
        engine.m_database.addressBook[4] = false;
        engine.m_database.addressBook[5] = true;
        assertTrue(engine.m_database.loadGameData(0, false));
        assertTrue(engine.m_database.addressBook[4]);
        assertFalse(engine.m_database.addressBook[5]);
        assertEquals(5, engine.m_database.mailFlag[7]);

        // loadStart(-1) starts over, so addressBook[4] goes back to false.
        engine.loadStart(-1, false);
        assertFalse(engine.m_database.addressBook[4]);
    }

    @Test public void anAttachmentsImagesAreShownOneAtATime() {
        ArrayList<Object> images = new ArrayList<>();
        for (String name : new String[] {StringTable.getString(2218) + "a", StringTable.getString(2218) + "b"}) {
            GameFixture.images(name);
            HashMap<String, Object> image = new HashMap<>();
            image.put("image", name);
            image.put(StringTable.getString(2217), 999);
            images.add(image);
        }
        HashMap<String, Object> attach = new HashMap<>();
        attach.put("type", 1);
        attach.put(StringTable.getString(2215), images);
        engine.m_database.attachData = new ArrayList<>(Arrays.asList(attach));
        // Called twice: only one image child (tag 1000) remains, so the second call replaces the
        // image rather than adding one.
        engine.m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, 0);
        engine.m_pDisplay.setPhoneAttachMode(PhoneAttachView.ATT_MODE_MAMUAL, 0);
        assertEquals(1, engine.m_pDisplay.phoneAttachView.getChildren().stream().filter(c -> c.getTag() == 1000).count());
    }
}
