/*
 * Opens FileDialogActivity on a temporary folder with three subfolders, picks one and presses OK.
 * The result is then passed to SteinsGateMain.onActivityResult under request code 118. The start
 * folder goes in under the StringTable 1666 extra, and the chosen path comes back under 1684. The
 * game folder then becomes that path plus the app's package folder and files/.
 */
package com.cynerex.steinsgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crunchyroll.gv.steinsgate.game.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import config.PathConfig;
import unnamed.StringTable;

/** The folder chooser, opened for result 118 as SteinsGateMain.onActivityResult reads it. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogActivityTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test public void aChosenFolderBecomesTheGameFolder() throws Exception {
        // The list is expected to show the up row and then these three folders in name order.
        for (String name : new String[] {"Games", "Music", "Photos"}) {
            dir.newFolder(name);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FileDialogActivity.class)
                .putExtra(StringTable.get(1666), dir.getRoot().getPath());
        FileDialogActivity dialog = Robolectric.buildActivity(FileDialogActivity.class, open).setup().get();
        ListView list = dialog.getListView();
        // Row 0 goes up; the folders follow by name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Games", ((TextView) row.findViewById(R.id.fdrowtext)).getText().toString());
        // A folder's permission text contains " | d".
        assertTrue(((TextView) row.findViewById(R.id.fdrowdperm)).getText().toString().contains(" | d"));
        assertNotNull(((ImageView) row.findViewById(R.id.fdrowimage)).getDrawable());

        String games = new File(dir.getRoot(), "Games").getPath();
        // Clicking row 1 selects Games, and OK then finishes with RESULT_OK and the chosen path.
        shadowOf(list).performItemClick(1);
        dialog.findViewById(R.id.fdButtonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(games, result.getStringExtra(StringTable.get(1684)));

        // The main activity is built but not created, so only onActivityResult runs on it.
        SteinsGateMain main = Robolectric.buildActivity(SteinsGateMain.class).get();
        main.onActivityResult(118, Activity.RESULT_OK, result);
        // The chosen folder gets the package folder and files/ appended, with a trailing slash,
        // before it becomes PathConfig.basePath.
        assertEquals(games + "/com.crunchyroll.gv.steinsgate.game/files/", PathConfig.basePath);
    }
}
