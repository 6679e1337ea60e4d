package com.cynerex.steinsgate;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameView;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import org.kd.base.KDSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.AppHolder;
import config.PathConfig;
import engineholder.GameEngineHolder;
import unnamed.StringTable;

/**
 * Starts the game: SteinsGateMain.onCreate runs until getSystemService(StringTable 1676) answers
 * null (a NullPointerException), then the fixture takes onCreate's remaining steps and
 * onDownloadEnded's, through the program's own calls in the same order. The data files
 * GameDatabase reads are written tiny, under the names the program builds.
 */
public final class GameFixture {
    public final SteinsGateMain main;
    public final GameEngine engine;
    public final GameView view;
    public final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

    /**
     * Starts the game with its data folder under dir: onCreate runs up to the sensor lookup, then
     * the fixture takes the steps after it.
     */
    public GameFixture(File dir) {
        // A new process starts with the game neither paused nor destroyed (both are static and
        // stop the download and unpack loops).
        GameEngine.m_bGamePause = false;
        GameEngine.m_bGameDestory = false;
        RuntimeEnvironment.getApplication().getSharedPreferences(StringTable.lookup(1673), 0).edit()
                .putString(StringTable.lookup(1657), dir.getPath()).commit();
        ActivityController<SteinsGateMain> controller = Robolectric.buildActivity(SteinsGateMain.class);
        main = controller.get();
        try {
            controller.create();
            throw new AssertionError("onCreate ran past the sensor lookup");
        } catch (NullPointerException e) {
            // getSystemService(StringTable 1676) answered null: onCreate stops here.
        }
        AppHolder.activity = main;
        writeData();

        KDSurfaceView surfaceView = new KDSurfaceView(main.getBaseContext());
        main.setContentView(surfaceView);
        AppHolder app = AppHolder.getInstance();
        app.prepare();
        app.start();
        app.sessionState = 0;
        app.setView(surfaceView);
        main.gameEngine = engine = new GameEngine(main);
        AppHolder.engine = engine;
        app.screenMode = 1;
        engine.m_nScreenMode = 1;
        main.gameView = view = new GameView();
        view.initWithGameEngine(engine);
        app.setGameView(view);
        GameEngineHolder.reset();
        GameEngineHolder.instance.gameEngine = engine;
        engine.m_pDisplay = view;
        engine.m_resourcedownloader.checkBillingRestore();
        engine.m_resourcedownloader.setPurchaseFlag();
        main.onDownloadEnded();
        // The resource packs count as downloaded (that job has its own test), so the first frame
        // goes on to the system scripts and the game view.
        engine.m_resourcedownloader.m_nResDownState = 6;
        file(StringTable.getString(1908));
        file(StringTable.getString(1909));
        images("cancel", StringTable.get(1959), StringTable.get(1962), StringTable.get(2145),
                StringTable.get(2146), StringTable.get(2147), StringTable.get(2211),
                StringTable.get(2354), StringTable.get(2355), StringTable.get(2356), StringTable.get(2357));
        for (int i = 1; i <= 16; i++) {
            images(String.format("%s%02d", StringTable.get(2201), i));
        }
    }

    /**
     * Writes the new-game script (StringTable 1751, which a new game starts at line 109) with these
     * lines from line 109 on, then runs frames until the game has loaded it: the first frame's
     * resource check, the system scripts, the game view's fade and loadStart with no autosave.
     */
    public void newGame(String... lines) {
        String[] all = new String[109 + lines.length];
        Arrays.fill(all, "");
        System.arraycopy(lines, 0, all, 109, lines.length);
        script(StringTable.get(1751), all);
        until(() -> StringTable.get(1751).equals(engine.m_pScriptParser.m_strCurrentScriptName), 120);
    }

    /** Writes a script where the engine looks for it; each line is taken as written. */
    public void script(String name, String... lines) {
        file(name + StringTable.getString(2078), lines);
    }

    private void file(String name, String... lines) {
        File file = new File(PathConfig.basePath + "scripts" + GlobalMacro.getLangFolderName() + "/" + name);
        file.getParentFile().mkdirs();
        write(file, String.join("\n", lines));
    }

    /**
     * Writes blank placeholder images (1024x1024, room for the crops sprite sheets take) where
     * BitmapCache looks for them: the image folder (StringTable 1686), the lower-cased name plus
     * StringTable 1769, the first 100 bytes masked with 0x64 as the cache unmasks them.
     */
    public static void images(String... names) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_ARGB), "png", png);
            byte[] bytes = png.toByteArray();
            for (int c = 0; c < 100 && c < bytes.length; c++) {
                bytes[c] ^= 0x64;
            }
            for (String name : names) {
                File file = new File(PathConfig.basePath + StringTable.get(1686) + "/"
                        + name.toLowerCase() + StringTable.get(1769));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A script line: the command, then its arguments joined by the parser's separator. */
    public static String line(String command, Object... args) {
        StringBuilder sb = new StringBuilder(command);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? " " : StringTable.getString(152)).append(args[i]);
        }
        return sb.toString();
    }

    /** Loads the script from its first line and starts the engine's script timer. */
    public void play(String name) {
        engine.m_pScriptParser.loadScript(name, 0, null);
        engine.runScript();
    }

    /**
     * One frame as the render thread draws it, then 1/60 s of the main looper (the host's clock
     * moves only there, and drawFrame steps the actions by that clock).
     */
    public void frame() {
        engine.onProcess(canvas, false);
        AppHolder.getInstance().drawFrame(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Runs frames until the condition holds; false after about maxFrames frames. */
    public boolean until(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            frame();
        }
        return condition.getAsBoolean();
    }

    /**
     * Stops the script timer (the engine's own stop) and waits for a command still running on it,
     * so nothing writes into the next test's folder.
     */
    public void close() {
        engine.stopScript();
        try {
            for (int i = 0; i < 500 && engine.m_bCommandRunning; i++) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void writeData() {
        String lang = GlobalMacro.getLangFolderName();
        new File(PathConfig.basePath + "Save").mkdirs();
        new File(PathConfig.basePath + "constants").mkdirs();
        sql(PathConfig.basePath + "Save/tipsdata" + lang + StringTable.get(1716),
                "CREATE TABLE tblTipsData (id INTEGER, name TEXT)");
        sql(PathConfig.basePath + "constants/gameconst" + lang + StringTable.get(1716),
                "CREATE TABLE tblScriptMacros (key TEXT, value INTEGER)",
                "CREATE TABLE tblMailData (id INTEGER)",
                "CREATE TABLE tblMailMetaData (mailid INTEGER, metaid INTEGER, data TEXT)");
        write(new File(PathConfig.basePath + "constants/game-Constant" + lang + StringTable.get(1717)),
                "<plist><dict/></plist>");
        StringBuilder db = new StringBuilder("<plist><dict>");
        for (int i = 1724; i <= 1734; i++) {
            db.append("<key>").append(StringTable.get(i)).append("</key>")
                    .append(i <= 1726 ? "<dict/>" : i <= 1731 ? "<array/>" : "<integer>0</integer>");
        }
        write(new File(PathConfig.basePath + "constants/game-Database" + lang + StringTable.get(1717)),
                db.append("</dict></plist>").toString());
    }

    private static void sql(String path, String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String s : statements) {
            db.execSQL(s);
        }
        db.close();
    }

    private static void write(File file, String text) {
        try (Writer w = new FileWriter(file)) {
            w.write(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
