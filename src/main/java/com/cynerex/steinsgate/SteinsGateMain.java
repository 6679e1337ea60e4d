/*
 * Runs the game's main activity: onCreate asks Play Core to fetch an asset pack, restores the
 * storage path saved in shared preferences into PathConfig, repairs or removes a damaged save
 * database, then builds a full-screen landscape KDSurfaceView and wires a new GameEngine and
 * GameView into the static AppHolder and GameEngineHolder. When onDownloadEnded finds no saved
 * path, it calls checkPermissions; that leads through onRequestPermissionsResult to
 * showDownloadDialog2, whose buttons hand control to listener objects. Dialogs share the single
 * currentDialog field, and the path lives in PathConfig's static fields. onPause and onResume gate
 * sensor and sound handling on the engine's database. onSensorChanged turns accelerometer tilt
 * into synthetic key events, and onDestroy tears down the shared caches and kills the process.
 */
package com.cynerex.steinsgate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crunchyroll.gv.steinsgate.game.R;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.cynerex.steinsgate.gameclass.GameDatabase;
import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GameView;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import app.AppHolder;
import config.PathConfig;
import dispatcher.KeyDispatcher;
import dispatcher.TouchDispatcher;
import engineholder.GameEngineHolder;
import jp.co.zalrinia.crunchyrollsdk.SegmentTracker;
import org.kd.nodes.BitmapCache;
import resource.ResourceCache;
import util.PathJoiner;
import util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.kd.base.KDSurfaceView;

import unnamed.StringTable;

/**
 * Implements SensorEventListener so that onSensorChanged receives the accelerometer events that
 * onResume registers for and onPause unregisters.
 */
public class SteinsGateMain extends AppCompatActivity implements SensorEventListener {
    private Sensor accelerometer;
    public GameEngine gameEngine;
    public GameView gameView;
    /**
     * Stays null until onCreate fills it from preferences, so showDownloadDialog2 depends on
     * onCreate having run first.
     */
    public SharedPreferences.Editor prefsEditor = null;
    public SharedPreferences preferences = null;
    /**
     * While this is non-null, showDownloadDialog2 returns without building anything; this class
     * never assigns it.
     */
    public ExtractFileTask downloadTask;

    public ProgressBar progressBar;

    public TextView percentText;
    private SensorManager sensorManager;
    static boolean libraryLoaded = false;
    /**
     * The one dialog this activity tracks. Each dialog method overwrites it, and
     * showDownloadDialog2 refuses to open while it is showing.
     */
    AlertDialog currentDialog = null;
    /**
     * The progress overlay. showDownloadDialog2 detaches any earlier one before inflating a new
     * one, so repeated calls leave only one overlay attached.
     */
    FrameLayout downloadView = null;
    /**
     * Set to 1 when the last usable tilt fell in the 0° band and to 0 otherwise. Because it starts
     * at 0, a first reading in the 0° band fires key 3000, while a first reading in the other band
     * fires nothing.
     */
    private int lastTiltState = 0;

    AssetPackManager assetPackManager;
    AssetPackStateUpdateListener assetPackStateListener;

    static {
        // Runs once, when the class is first loaded and before any instance exists; if the library
        // cannot be loaded, class initialization fails and the activity cannot start.
        System.loadLibrary(StringTable.lookup(1667));
    }

    /**
     * Simple error dialog - 간단한 에러 다이얼로그
     * @param ctx SteinsGateMain context
     */
    static void showMemoryErrorDialog(final SteinsGateMain ctx) {
        // Takes the y offset of 100 from a first built dialog, then applies it to a second
        // instance built from the same builder, which is the one stored and shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.msg_internal_memory)
               .setCancelable(false);
        builder.setPositiveButton(StringTable.lookup(1174), new FinishGameConfirmListener());
        AlertDialog alertDialog = builder.create();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.y = 100;
        // Cancels any dialog already tracked, so the error dialog replaces it rather than stacking
        // on top of it.
        if (ctx.currentDialog != null) {
            ctx.currentDialog.cancel();
            ctx.currentDialog = null;
        }
        ctx.currentDialog = builder.create();
        ctx.currentDialog.getWindow().setGravity(Gravity.CENTER);
        ctx.currentDialog.getWindow().setAttributes(params);
        ctx.currentDialog.show();
    }

    /**
     * Restarts this activity with its own intent.
     * @param ctx SteinsGateMain context
     */
    static void restartActivity(SteinsGateMain ctx) {
        // Relaunches with the same intent before finishing; finishing leads to onDestroy below.
        ctx.startActivity(ctx.getIntent());
        ctx.finish();
    }

    /**
     * Walks the asset tree depth first. An entry with no dot in its name is treated as a folder
     * and recursed into, and one with a dot is recorded as a path. For example, "a" containing
     * "b/x.png" yields "a/b/x.png".
     */
    final ArrayList<String> listAssetFiles(String path) {
        ArrayList<String> list = new ArrayList<>();
        AssetManager assetMgr = getBaseContext().getAssets();
        String[] files;
        try {
            files = assetMgr.list(path);
            for (int i=0; i<files.length; ++i) {
                if ( files[i].contains(".")==false )
                    list.addAll(listAssetFiles(path + '/' + files[i]));
                else {
                    String filePath = path + '/' + files[i];
                    list.add(filePath);
                }
            }
        }
        catch (Exception e) {
            Log.i("debug", "Exception in getAssetList : foldername = " + path);
        }

        return list;
    }

    /**
     * Recurses like listFilesRecursive's asset twin, but each call moves the current folder into
     * basePath. For example, base "B", path "p" and file "p/sub/x.dat" yield "sub/x.dat", prefixed
     * only by the immediate folder.
     */
    final ArrayList<String> listFilesRecursive(String basePath, String path) {
        ArrayList<String> list = new ArrayList<>();
        File folder = new File(TextUtil.concat(basePath, "/", path));
        String[] files;
        try {
            files = folder.list();
            for (int i = 0; i<files.length; ++i) {
                if (files[i].contains(".") == false)
                    list.addAll(listFilesRecursive(basePath + '/' + path, files[i]));
                else {
                    String filePath = path + '/' + files[i];
                    list.add(filePath);
                }
            }
        }
        catch (Exception e){
            Log.i("debug", "Exception in getAssetList : foldername = " + basePath);
        }

        return list;

    }

    /**
     * Shows the resource download dialog and the download progress view.
     */
    public final void showDownloadDialog2() {
        if (downloadTask != null) // 다운로드가 진행 중이면 다이얼로그 생성 하지 않음.
        {
            return;
        }
        // Also refuses to stack a second dialog when one is already on screen, for example when
        // permission callbacks arrive more than once.
        if (currentDialog != null && currentDialog.isShowing() == true) {
            return;
        }

        // onCreate reads this key back and, through TextUtil.decode, puts it into the save
        // database file names. commit writes synchronously, so the value is stored before the
        // dialog appears.
        prefsEditor.putString(StringTable.lookup(1668), StringTable.lookup(360));

        prefsEditor.commit();

        // The three string arrays (DL, MG, MB) are indexed by GlobalMacro.getLangIndex(). Order 0,
        // 1, 2 matches the Japanese, English and Korean branches below, and an index outside 0..2
        // throws ArrayIndexOutOfBoundsException.
        final int[] DL = {
                R.string.download2,
                R.string.download2_en,
                R.string.download2_ko
        };

        final int[] MG = {
                R.string.download3,
                R.string.download3_en,
                R.string.download3_ko
        };

        final int[] MB = {
                R.string.download1,
                R.string.download1_en,
                R.string.download1_ko
        };
        String text = this.getResources().getString(MB[GlobalMacro.getLangIndex()]);
        // Sums the first six gResourceData entries into a long for the size shown. For example,
        // six entries of 100 give 600, which is passed to PathConfig.formatSize between the MB and
        // DL texts.
        long sum = 0;
        for (int i = 0; i < 6; ++i) {
            sum += GlobalMacro.gResourceData[i];
        }
        text += PathConfig.formatSize(sum) + this.getResources().getString(DL[GlobalMacro.getLangIndex()]) +
                this.getResources().getString(MG[GlobalMacro.getLangIndex()]);

        // path if SGmain use for download
        PathConfig.basePath = this.getExternalFilesDir(null).getAbsolutePath() + "/";

        // Inflates linearInfo as the dialog body, separate from the progress overlay that is
        // inflated below.
        LinearLayout linearInfo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.defrost, null);

        // Detaches the overlay left by an earlier call before a new one is added.
        if (this.downloadView != null) {
            ViewGroup parentView = (ViewGroup) this.downloadView.getParent();
            parentView.removeView(this.downloadView);
            this.downloadView = null;
        }

        LayoutInflater infInflater = (LayoutInflater) getBaseContext().getSystemService(StringTable.lookup(64));
        this.downloadView = (FrameLayout) infInflater.inflate(R.layout.download, null);

        // These fields are the only references this class keeps to the progress widgets.
        this.progressBar = (ProgressBar) downloadView.findViewById(R.id.progressBar);
        this.percentText = (TextView) downloadView.findViewById(R.id.percentTxt);

        Button cancelBtn = (Button) downloadView.findViewById(R.id.cancelBtn01);
        cancelBtn.setOnClickListener(new CancelDownloadListener(this));

        TextView tv = (TextView) linearInfo.findViewById(R.id.Defrost_Path);

        // An index outside 0..2 leaves the path label with its layout text.
        if(0==GlobalMacro.getLangIndex()){
            tv.setText("保存先 : "+PathConfig.basePath);
        }else if(1==GlobalMacro.getLangIndex()){
            tv.setText("Save location : "+PathConfig.basePath);
        }else if(2==GlobalMacro.getLangIndex()){
            tv.setText("저장 장소 : "+PathConfig.basePath);
        }

        // Attaches the overlay through AppHolder.activity, which onCreate sets to this activity,
        // filling the parent.
        AppHolder.activity.addContentView(this.downloadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));

        TextView tx = (TextView) linearInfo.findViewById(R.id.Defrost_Text);
        tx.setText(text);

        Button btn = (Button) linearInfo.findViewById(R.id.Defrost_button);
        btn.setText(StringTable.lookup(1669));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(linearInfo);

        // The dialog is shown first and then made non-cancelable; the start handler is attached to
        // the custom button after that.
        this.currentDialog = builder.create();
        this.currentDialog.show();
        this.currentDialog.setCancelable(false);
        btn.setOnClickListener(new StartDownloadListener(this));
    }


    /**
     * 필요한 권한이 다 있는지 확인.
     */
    public final void checkPermissions(){
        // The first permission is required only below API 33 (TIRAMISU), while the second is
        // always required. If either is missing, both are requested with code 1, which
        // onRequestPermissionsResult checks; otherwise the download dialog opens directly.
        String permission = StringTable.lookup(1670);
        String permission2 = StringTable.lookup(1671);

        if ((ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                || ContextCompat.checkSelfPermission(this, permission2) != PackageManager.PERMISSION_GRANTED) {

            // not have Permissions -------------------------------------------------------------------
            Log.i(StringTable.lookup(810), "not have Permission-------------------------------------------");
            Log.i(StringTable.lookup(810), "start requestPermissions()-------------------------------------------");

            // onDownloadEnded reads this flag: its next call after a request clears the flag
            // instead of asking again.
            this.permissionRequested = true;
            ActivityCompat.requestPermissions(this,new String[]{permission, permission2}, 1);
        } else {
            this.showDownloadDialog2();
        }
    }

    /**
     * Asks the user to restart the app.
     */
    public final void showRestartDialog() {
        // Builds the message and button per language; for an index outside 0..2 the builder gets
        // neither.
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        int langIndex = GlobalMacro.getLangIndex();
        if (0 == langIndex)
        {
            alertDlgBuilder.setMessage("アプリを再起動してください。").setCancelable(false);
            alertDlgBuilder.setNegativeButton("はい", new RetryMainListener(this));
        }
        else if (1 == langIndex)
        {
            alertDlgBuilder.setMessage(StringTable.lookup(1672)).setCancelable(false);
            alertDlgBuilder.setNegativeButton(StringTable.lookup(1174), new RetryMainOnClickListener(this));
        }
        else if (2 == langIndex)
        {
            alertDlgBuilder.setMessage("앱 재시작").setCancelable(false);
            alertDlgBuilder.setNegativeButton("예", new RetryMainDialogListener(this));
        }

        AlertDialog dlg = alertDlgBuilder.create();

        // Uses the same pattern as the error dialog: the offset is taken from a first instance and
        // applied to the second instance that is shown. The previous currentDialog is only
        // overwritten, not cancelled.
        WindowManager.LayoutParams param = dlg.getWindow().getAttributes();
        param.y = 100;

        this.currentDialog = alertDlgBuilder.create();
        this.currentDialog.getWindow().setGravity(Gravity.CENTER);
        this.currentDialog.getWindow().setAttributes(param);
        this.currentDialog.show();
    }

    /**
     * Closes the game after a fatal error; onDestroy then ends the process.
     */
    public final void exitApp() {
        finish();
    }

    int pendingAction = 0;
    boolean permissionRequested = false;

    /**
     * Start to download and start game.
     */
    public final void onDownloadEnded() {
        // An empty saved path means no storage location has been stored yet.
        String sampleSavePath = preferences.getString(StringTable.lookup(1657), "");
        if (sampleSavePath.equals(""))
        {
            if (this.permissionRequested == true)
            {
                this.permissionRequested = false;
            }
            else
            {
                // パーミッション処理へ遷移
                Log.i(StringTable.lookup(810), "showDownloadDialogIfNeed from startDownloadAndGame--------------------------------------");
                checkPermissions();
            }
        }
        else
        {
            // Makes sure the path ends with a slash before use. For example, "/x/files" becomes
            // "/x/files/", while "/x/files/" is kept as it is after trimming.
            PathConfig.basePath = sampleSavePath.substring(sampleSavePath.length() - 1, sampleSavePath.length()).equals("/")
                    ? sampleSavePath.trim() : sampleSavePath.trim() + "/";

            PathConfig.savePath = PathJoiner.join(new StringBuilder(), PathConfig.basePath, "Save/");

            // The engine is started before the holder is released and the download phase is reset
            // to 0.
            this.gameEngine.start();

            GameEngineHolder.instance.release();
            this.gameEngine.m_nDownloadPhase = 0;
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    // 사용자의 위치 설정 결과와 구매 결과 가져오기. --------------------------------------
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String tag = StringTable.lookup(810);
        Log.i(tag, "onActivityResult-------------------------------------------------------------");
        // Code 118 returns a chosen directory as a string extra.
        if (requestCode == 118) { // -- 사용자가 설정한 디렉터리를 받아오는 처리 --------------------------------------
            if (resultCode == Activity.RESULT_OK)
            {
                String result = data.getStringExtra(StringTable.get(1684));
                // Keeps only the text before the package folder and rebuilds basePath as that
                // prefix plus the package folder plus "/files/". If the segment is absent, split
                // returns the whole string, and the package folder is appended to the full input.
                String[] value = result.split("/com.crunchyroll.gv.steinsgate.game");	// 指定されたパスからpackageのフォルダ位置を取り出す
                PathConfig.basePath = value[0].trim();
                PathConfig.basePath += "/com.crunchyroll.gv.steinsgate.game/files/";
                PathConfig.savePath = PathJoiner.join(new StringBuilder(), PathConfig.basePath, "Save/");
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Log.i(tag, "showDownloadDialogIfNeed from onActivityResult---------------------------------------------------------");
            }
            else
            {
                return;
            }

            // Reached for both RESULT_OK and RESULT_CANCELED; any other result code has already
            // returned.
            checkPermissions();
        }
        else {
            if (requestCode == 1001) {
            }
            else if (requestCode == 810) {
                if (resultCode == Activity.RESULT_OK) {
                    this.gameEngine.m_resourcedownloader.setPurchaseFlag();
                }
                else if (resultCode == 1) {
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    AppHolder.activity.finish();
                }
            }
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("debug", "onCreate AssetPackManager flow ----- 0 : ");

        try {
            // The whole asset-pack setup is inside one try block, so a failure is logged and
            // startup continues without the listener.
            this.assetPackManager = AssetPackManagerFactory.getInstance(getBaseContext());

            List<String> packNames = new ArrayList<>(Arrays.asList(
                    "PA_FastFollow"
            ));

            assetPackManager.fetch(packNames);
            Log.i("debug", "onCreate AssetPackManager flow ----- 1 : ");

            // androidx requires registerForActivityResult to run before the activity reaches
            // STARTED, which onCreate satisfies; the returned launcher is not kept.
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ConfirmationResultListener());
            Log.i("debug", "onCreate AssetPackManager flow ----- 2 : ");

            this.assetPackStateListener = new AssetPackStatusListener();
            Log.i("debug", "onCreate AssetPackManager flow ----- 3 : ");
            assetPackManager.registerListener(assetPackStateListener);
            Log.i("debug", "onCreate AssetPackManager flow ----- 4 : ");
        }catch(Exception e)
        {
            Log.i("debug", "Exception in onCreate AssetPackManager flow => "+e.getMessage());
        }
 
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        GlobalMacro.setLogger();

        this.preferences = this.getSharedPreferences(StringTable.lookup(1673), Context.MODE_PRIVATE);
        this.prefsEditor = this.preferences.edit();
        String path = this.preferences.getString(StringTable.lookup(1657), "");
        boolean exist = path.equals("") == false;

        if (exist) {
            // Applies the same trailing-slash normalisation as onDownloadEnded, so the save checks
            // below use the stored path.
            PathConfig.basePath = path.substring(path.length()-1, path.length()).equals("/") ? path.trim() : path.trim() + "/";

            PathConfig.savePath = PathJoiner.join(new StringBuilder(), PathConfig.basePath, "Save/");
        }
        String aq = "";
        // Reads the value written by showDownloadDialog2 and decodes it. When the value is absent,
        // aq stays empty and the database names join their parts directly.
        aq = this.preferences.getString(StringTable.lookup(1668), "");
        if (aq.equals("") == false) {
            aq = TextUtil.decode(StringTable.lookup(1), aq);
        }

        final String sampleName = StringTable.lookup(1674);
        // ファイル存在チェック.
        String name = String.format(PathJoiner.join(new StringBuilder(), PathConfig.basePath, "Save/game-Database", aq, sampleName));
        String sampleFileName = String.format(PathJoiner.join(new StringBuilder(), PathConfig.basePath, "Save/game-Database_backup", aq, sampleName));
        Hashtable<String, Object> ht = GameDatabase.loadDataFromFile(name);
        Hashtable<String, Object> ht2 = GameDatabase.loadDataFromFile(sampleFileName);

        File file1 = new File(name);
        File file2 = new File(sampleFileName);

        // Repairs the save when the main file exists but loads as null while the backup loads: the
        // backup is copied over the main file and a restart dialog is shown. Otherwise an
        // unreadable main file without a backup is deleted, or else an unreadable backup file is
        // deleted.
        if (ht == null && ht2 != null && file1.exists() && file2.exists()) // Check if the backup exists
        {
            final String sampleSavePath = PathConfig.basePath + "Save/";
            // Arguments are the source name, the destination name, and the folder that holds both.
            GameDatabase.copyfile(TextUtil.concat("game-Database_backup", aq, sampleName), TextUtil.concat("game-Database", aq, sampleName), sampleSavePath); // Replace old file with backup file

            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
            if(0==GlobalMacro.getLangIndex())
            {
                alertDlgBuilder.setMessage("セーブデータの内容に異常がありました。バックアップから復元いたします。\nアプリを再起動してください。").setCancelable(false);
                alertDlgBuilder.setNegativeButton("はい", new FinishGameListener());
            }
            else
            {
                if(1==GlobalMacro.getLangIndex())
                    {
                    alertDlgBuilder.setMessage("The save data is corrupted.\nRestart the app.").setCancelable(false);
                    alertDlgBuilder.setNegativeButton(StringTable.lookup(1174), new FinishGameOnClickListener());
                    }
                else
                {
                    if(2==GlobalMacro.getLangIndex())
                    {
                        alertDlgBuilder.setMessage("저장 데이터가 손상되었습니다.\n앱을 다시 시작합니다.").setCancelable(false);
                        alertDlgBuilder.setNegativeButton("예", new FinishGameDialogListener());
                    }
                }

            }

            AlertDialog dlg = alertDlgBuilder.create();

            // Uses the same two-instance pattern as the other dialogs, here with a y offset of 80.
            // Startup then continues beneath the dialog.
            WindowManager.LayoutParams param = dlg.getWindow().getAttributes();
            param.y = 80;

            this.currentDialog = alertDlgBuilder.create();
            this.currentDialog.getWindow().setGravity(Gravity.CENTER);
            this.currentDialog.getWindow().setAttributes(param);
            this.currentDialog.show();
        }
        else if(ht == null && file1.exists() && !file2.exists())
        {
            file1.delete();
        }
        else if(ht2 == null && file2.exists())
        {
            file2.delete();
        }

        Log.i("debug", "startGame---------------------------------------------------");
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException; this is why the window setup comes before the surface is
        // attached.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps landscape while letting the sensor pick between its two directions.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.i("debug", StringTable.lookup(1675));
        // The sensor is only looked up here; listening starts in onResume.
        this.sensorManager = (SensorManager) this.getSystemService(StringTable.lookup(1676));
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        Log.i("debug", StringTable.lookup(1677));
        KDSurfaceView surfaceView = new KDSurfaceView(this.getBaseContext());
        surfaceView.setBackgroundColor(Color.rgb(0x01, 0x01, 0x01));
        surfaceView.setZOrderMediaOverlay(false);
        surfaceView.setZOrderOnTop(true);

        try
        {
            // A failure to attach the surface is logged, not rethrown, and setup continues.
            this.setContentView(surfaceView);
        }
        catch(Exception e)
        {
            Log.i("debug", StringTable.lookup(1678) + e.toString());
        }

        Window window = getWindow();
        // Both branches hide the status and navigation bars; swiping reveals them temporarily,
        // through the insets controller on API 30+ and immersive-sticky flags below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ (API 30+)
            window.setDecorFitsSystemWindows(false);

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Legacy versions
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        Log.i("debug", StringTable.lookup(1679));

        // Set before the app holder is prepared; onPause, onResume, showDownloadDialog2 and the
        // result handler all reach this activity through this static field.
        AppHolder.activity = this;
        final AppHolder app = AppHolder.getInstance();
        Log.i("debug", StringTable.lookup(1680));
        Log.i("debug", "Check 5-2");
        app.prepare();
        app.start();
        app.sessionState = 0;
        app.setView(surfaceView);

        this.gameEngine = new GameEngine(this);

        final AppHolder _app = AppHolder.getInstance();
        final GameEngine engine = this.gameEngine;

        // The engine is stored in the AppHolder field that onDestroy later reads to destroy it,
        // and screen mode 1 is set on both the holder and the engine.
        _app.engine = engine;
        _app.screenMode = 1;
        this.gameEngine.m_nScreenMode = 1;
        this.gameView = new GameView();
        this.gameView.initWithGameEngine(this.gameEngine);
        AppHolder.getInstance().setGameView(this.gameView);

        // After the reset, the holder instance is null-checked before the engine is handed to it;
        // onDownloadEnded later releases that instance.
        GameEngineHolder.reset();
        GameEngineHolder holder = GameEngineHolder.instance;
        if (holder != null) {
            holder.gameEngine = this.gameEngine;
        }

        // The display is linked before the billing calls so that the engine is fully wired before
        // purchase state is restored.
        this.gameEngine.m_pDisplay = this.gameView;
        this.gameEngine.m_resourcedownloader.checkBillingRestore();
        this.gameEngine.m_resourcedownloader.setPurchaseFlag();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppHolder app = AppHolder.getInstance();
        // Removes the splash view if it is still attached to a parent.
        View view = AppHolder.splashView;
        if (view != null) {
            ViewGroup viewGrp = (ViewGroup) view.getParent();
            viewGrp.removeView(view);
        }

        // Both the current and the previous engine get their shutdown call.
        if (AppHolder.engine != null) {
            GameEngine engine = AppHolder.engine;
            engine.onDestory();
        }

        if (AppHolder.previousEngine != null) {
            GameEngine previousEngine = AppHolder.previousEngine;
            previousEngine.onDestory();
        }

        if (AppHolder.kdView != null) {
            AppHolder.kdView.onExit();
            AppHolder.kdView.cleanup();
            AppHolder.kdView = null;
        }

        // Clears the dispatchers and caches, then drops the activity reference. Killing the
        // process afterwards discards every static holder regardless.
        TouchDispatcher.getInstance().clear();
        KeyDispatcher.getInstance().clear();
        BitmapCache.clearAll();
        ResourceCache.getInstance().releaseAll();
        ResourceCache.shutdown();

        AppHolder.activity = null;
        System.gc();
        Process.killProcess(Process.myPid());
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Every key is first forwarded to the game's dispatcher.
        AppHolder.getInstance().dispatchKey(event);
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                // Returns without calling super, so the activity's default handling for MENU and
                // BACK does not run from here.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // All pause work, including unregistering the sensor, stopping sound and pausing the app
        // holder, is skipped until the engine has a database.
        if (this.gameEngine.m_database != null) {
            this.sensorManager.unregisterListener(this);
            if (this.gameEngine != null && this.gameEngine.m_bSuspend) {
                GameDatabase mSave = this.gameEngine.m_database;
                // Entering the empty synchronized block waits until any thread holding the
                // database's lock releases it, but only while the engine is suspended.
                synchronized (mSave) {
                }
            }

            if (this.gameEngine != null) {
                this.gameEngine.stopAllSound();
            }

            if (AppHolder.activity != null) {
                AppHolder.getInstance().onPauseApp();
            }

            System.gc();
        }

        // Reported on every pause, whether or not the game work above ran.
        SegmentTracker.trackAppBackgrounded();
    }

    /**
     * パーミッション関連の処理
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("debug", "onRequestPermissionsResult()-------------------------------------------");

        // From API 33 on, the results are not inspected, and control goes straight to the download
        // dialog at the end.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Tiramisu以上のバージョンの場合
            Log.i("debug", "start showDownloadDialog()--SDK>=TIRAMISU-----------------------------------------");
        }else  {
            // リクエストしたパーミッションが付与されたか確認
            if(requestCode != 1) {
                // Code 1 is the one checkPermissions uses.
                return;		// 想定しているrequestCodeでないなら処理を抜ける
            }

            // Only the first result is checked, which is the first permission in checkPermissions'
            // request array.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 拒否されたとき
                Log.i("debug", "Permission is not allowed.");
                // ダイアログで現在のステータスを表示する
                View alertView = LayoutInflater.from(this).inflate(R.layout.attention, null);
                TextView alertText = alertView.findViewById(R.id.attentionText);
                alertText.setText(R.string.alert_permission);

                Button okButton = alertView.findViewById(R.id.okButton);
                okButton.setText(R.string.ok);

                okButton.setOnClickListener(new CloseActivityListener(this));

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PermissionAlert);
                builder.setView(alertView);

                this.currentDialog = builder.create();
                this.currentDialog.setCancelable(false); // back key処理
                // Returns without opening the download dialog; the OK button's listener gets this
                // activity.
                this.currentDialog.show();
                return;

            } else {
                Log.i("debug", "start showDownloadDialog()--SDK<TIRAMISU-----------------------------------------");

                // 許可されているのでそのまま自分が生成したダイアログを解除
                if(this.currentDialog != null && this.currentDialog.findViewById(R.id.alertDialog) != null) {
                    this.currentDialog.dismiss();
                }
            }
        }

        showDownloadDialog2();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The app holder is resumed before the database check, unlike in onPause, where it is
        // gated.
        if (AppHolder.activity != null) {
            AppHolder.getInstance().onResumeApp();
        }

        if (this.gameEngine.m_database != null) {
            this.sensorManager.registerListener(this, this.accelerometer, 3);
            View view = this.gameView.m_vw3DEffect;
            ViewGroup viewGrp;
            if (view != null) {
                // Removing a child and adding it back to the same parent puts it last in child
                // order, so the 3D effect view and the movie player draw above their siblings.
                viewGrp = (ViewGroup) view.getParent();
                viewGrp.removeView(this.gameView.m_vw3DEffect);
                viewGrp.addView(this.gameView.m_vw3DEffect);
            }

            view = this.gameEngine.m_movPlayer;
            if (view != null) {
                viewGrp = (ViewGroup) view.getParent();
                viewGrp.removeView(this.gameEngine.m_movPlayer);
                viewGrp.addView(this.gameEngine.m_movPlayer);
            }

            // Sound is resumed unless the engine reports game phase 9.
            if (this.gameEngine != null && this.gameEngine.getGamePhase() != 9) {
                this.gameEngine.resumeAllSound();
            }

            // Resets the database start time to the moment of resuming.
            this.gameEngine.m_database.gameStartTime = new Date();
            System.gc();
        }

        SegmentTracker.trackAppOpened();
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Tilt is ignored unless the engine has sensor detection enabled.
        if (!this.gameEngine.m_fSensorDetect) {
            return;
        }

        float _x = -event.values[0];
        float _y = -event.values[1];
        float _z = -event.values[2];
        int tilt = -1;
        // Computes an angle only when the horizontal part dominates, that is when 4(x²+y²) ≥ z². A
        // phone lying flat gives -1 and returns without changing lastTiltState.
        if ((_x * _x + _y * _y) * 4.0F >= _z * _z) {
            // Converts atan2 to degrees, subtracts from 90 and wraps to 0..359. For example,
            // values (0, -9.8, 0) give atan2(-9.8, 0) = -90° and tilt 180, in the 0° band; values
            // (9.8, 0, 0) give 180° and tilt -90, wrapped to 270, in the other band.
            tilt = 90 - Math.round((float) Math.atan2(-_y, _x) * 57.29578F);
            // normalize to 0..359
            for(; tilt >= 360; tilt -= 360) ;
            for(; tilt < 0; tilt += 360) ;
        }
        if (tilt == -1) {
            return;
        }
        boolean tilt0 = 0 <= tilt && tilt < 45 || 135 <= tilt && tilt < 225 || 315 <= tilt && tilt < 360;
        // Fires only when the band changes. Key 3000 is suppressed while engine flag 0xA28 is set,
        // but lastTiltState still updates, so no retry happens until the band changes again.
        if (lastTiltState != (tilt0 ? 1 : 0)) {
            if (tilt0) { // 0°-45°,135°-225°,315°-360°
                if (!this.gameEngine.getFlag(0xA28)) {
                    KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, 3000);
                    AppHolder.getInstance().dispatchKey(ke);
                }
            } else { // 45°-135°,225°-315°
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, 3001);
                AppHolder.getInstance().dispatchKey(ke);
            }
        }
        lastTiltState = (tilt0 ? 1 : 0);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }
}
