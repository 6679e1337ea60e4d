/*
 * Copies game data into PathConfig.basePath on a background thread, then restarts the main
 * activity. doInBackground first copies a list built from four asset folders and twelve voice pack
 * names. It then waits for SteinsGateMain.libraryLoaded and copies files found under the asset
 * pack location. Both passes add to main.pendingAction and report it through publishProgress,
 * which onProgressUpdate shows as bar progress and a percent label. onPreExecute clears a stored
 * path preference that onPostExecute writes back only when the result is not the error marker.
 */
package com.cynerex.steinsgate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;

import config.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.StringTable;

/**
 * Copies game data into PathConfig.basePath in two passes, bundled assets first and then files under
 * the asset pack location. onPostExecute stores the path and restarts the activity.
 */
public final class ExtractFileTask extends AsyncTask<String, String, String> {
  /**
   * The activity that supplies the asset manager, progress views, preferences editor, the shared
   * pendingAction counter and the asset pack manager.
   */
  final SteinsGateMain main;

  public ExtractFileTask(SteinsGateMain main) {
    this.main = main;
  }

  @Override
  protected final String doInBackground(String... f) {
    // Only names containing assetFilter are copied. errorMarker is both the failed result and the
    // progress value that onProgressUpdate skips.
    String assetFilter = StringTable.get(214);
    String lowercasePrefix = StringTable.get(1686);
    String errorMarker = StringTable.get(1681);
    String logTag = StringTable.get(810);

    Log.i(logTag, "ExtractFile doInBackground ----- 0 : ");

    ArrayList<String> list_files = new ArrayList<>();
    AssetManager assetManager = this.main.getBaseContext().getAssets();

    // If any listing throws, the names added before it stay in the list and the copy still runs.
    // The voice names after it are then not added.
    try {
      list_files.addAll(this.main.listAssetFiles("movies"));
      list_files.addAll(this.main.listAssetFiles("scripts"));
      list_files.addAll(this.main.listAssetFiles("scripts_en"));
      list_files.addAll(this.main.listAssetFiles("scripts_ko"));

      // Adds voice00.pak through voice11.pak, twelve names. The ternary pads one-digit numbers, so
      // 7 gives voice07.pak and 10 gives voice10.pak.
      for (int voice = 0; voice <= 11; voice++) {
        list_files.add("voice" + (voice >= 10 ? "" : "0") + voice + ".pak");
      }

      Log.i("debug_size", "ExtractFile doInBackground ----- 1 : list num = " + list_files.size());
    }
    catch (Exception ex) {
      Log.i(logTag, "Exception in assetManager.list -> " + ex.getMessage());
    }

    // Set only by a first-pass IOException. The second pass still runs, and the flag only decides
    // the final return value.
    boolean copyFailed = false;

    try {
      String targetfolder = PathConfig.basePath;
      File targetpath = new File(targetfolder);
      if (!targetpath.exists()) {
        targetpath.mkdirs();
      }

      // Both passes use this maximum and the same counter, so the bar shows the running total
      // across both passes.
      this.main.progressBar.setMax(4855);

      byte[] content = new byte[5120];

      for (String assetName : list_files) {
        // The name is lowercased before the filter check, so both the asset opened and the target
        // path use the lowercased form.
        if (assetName.startsWith(lowercasePrefix)) {
          assetName = assetName.toLowerCase(Locale.ROOT);
        }

        // Names without assetFilter are not copied but still advance the progress counter below.
        if (assetName.contains(assetFilter)) {
          InputStream myInput = assetManager.open(assetName);

          FileOutputStream myOutput = null;
          try {

          Log.i(logTag, "ExtractFile doInBackground ----- 2 : assetName = " + assetName);

          // For a/b/c.dat, a/b becomes the subfolder under targetpath, and the file part keeps its
          // leading slash (/c.dat), which File resolves inside that folder.
          if (assetName.indexOf("/") != -1) {
            String assetfolderpath = assetName.substring(0, assetName.lastIndexOf("/"));
            File assetfolder = new File(targetpath, assetfolderpath);
            assetfolder.mkdirs();
            String assetfilename = assetName.substring(assetName.lastIndexOf("/"));
            File targetFile = new File(assetfolder, assetfilename);
            myOutput = new FileOutputStream(targetFile);
          }
          else {
            File targetFile = new File(targetpath, assetName);
            myOutput = new FileOutputStream(targetFile);
          }

          Log.i(logTag, "ExtractFile doInBackground ----- 3 :");

          int bytesRead;

          // Copies in chunks of up to 5120 bytes, reusing one buffer for every file, until read
          // returns no more data.
          while ((bytesRead = myInput.read(content)) > 0) {
            myOutput.write(content, 0, bytesRead);
          }

          } finally {
            // The output may still be null if creating the folder or stream threw, while the input
            // is always closed.
            if (myOutput != null) {
              myOutput.close();
            }
            myInput.close();
          }
        }

        // pendingAction is pre-incremented, so the first entry reports 1. At 971 the percent is
        // 971 * 100 / 4855 = 20, because integer division truncates.
        String s = ++this.main.pendingAction + "";
        String scriptPercent = String.format("%d", this.main.pendingAction * 100 / 4855);
        publishProgress(s, scriptPercent, assetName);

        Log.i(logTag, "ExtractFile doInBackground ----- 4 : progress = " + this.main.pendingAction * 100.0F / 4855.0F + "% : " + this.main.pendingAction + " / 4855");
      }

      Log.i(logTag, "copy finish 1.");
      System.gc();
      Log.i(logTag, "copy finish 2.");
    }
    catch (IOException e) {
      e.printStackTrace();
      publishProgress(errorMarker);
      Log.i(logTag, "Exception in File Copy. -> " + e.getMessage());
      copyFailed = true;
    }

    String waitMessage = StringTable.get(1687);

    // Wait for the flag; an interrupted sleep switches the message and logs it again.
    waitLoop:
    while (true) {
      Log.i(logTag, waitMessage);
      // Polls every 50 ms. Only libraryLoaded becoming true ends the wait, so the second pass
      // never starts before that.
      while (!SteinsGateMain.libraryLoaded) {
        try {
          Thread.sleep(50);
        } catch (Exception e) {
          // Jumping to the outer label logs the new message once and then resumes polling.
          waitMessage = StringTable.get(1688);
          continue waitLoop;
        }
      }
      break;
    }
    Log.i(logTag, StringTable.get(1689));

    // The same assetsPath is used below both to list names and to open each file.
    com.google.android.play.core.assetpacks.AssetPackLocation location = this.main.assetPackManager.getPackLocation("PA_FastFollow");
    Log.i(logTag, "AssetPackLocation : assetPath = " + location.assetsPath() + "  :  path = " + location.path());

    Log.i(logTag, StringTable.get(1690));

    // Empties the first-pass names so that the second loop copies only the pack files.
    list_files.clear();

    // Each call collects names under location.assetsPath() for one prefix. Those names are later opened
    // relative to location.assetsPath().
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), lowercasePrefix));
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), StringTable.get(1691)));
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), StringTable.get(1692)));
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), StringTable.get(1693)));
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), StringTable.get(1694)));
    list_files.addAll(this.main.listFilesRecursive(location.assetsPath(), StringTable.get(1695)));

    Log.i(StringTable.get(1696), "FastFollow flow 2 : list num = " + list_files.size());

    String assetPackTag = StringTable.get(1696);

    try {
      String targetfolder = PathConfig.basePath;
      File targetpath = new File(targetfolder);
      if (!targetpath.exists()) {
        targetpath.mkdirs();
      }

      // The counter is not reset here, so second-pass progress continues from where the first pass
      // stopped.
      this.main.progressBar.setMax(4855);

      byte[] content = new byte[5120];

      FileOutputStream myOutput;
      InputStream myInput;

      for (String filename : list_files) {
        Log.i(assetPackTag, "FastFollow flow 4 : filename = " + filename);

        Log.i(assetPackTag, "FastFollow flow 5 : filename = " + filename);

        // Unlike the first pass, no name is lowercased here.
        if (filename.contains(assetFilter)) {
          // The source is location.assetsPath() joined to the relative name with "/". The same relative
          // name decides the folder under targetpath.
          myInput = Files.newInputStream(Paths.get(location.assetsPath() + "/" + filename));
          myOutput = null;
          try {

          // Splits at the last slash exactly as in the first pass.
          if (filename.indexOf("/") != -1) {
            String filepath = filename.substring(0, filename.lastIndexOf("/"));
            File targetfolder2 = new File(targetpath, filepath);
            Log.i(assetPackTag, "FastFollow flow 5 : folder path = " + targetfolder2.getPath());
            targetfolder2.mkdirs();

            String filename2 = filename.substring(filename.lastIndexOf("/"));
            File targetFile = new File(targetfolder2, filename2);
            myOutput = new FileOutputStream(targetFile);

            Log.i(assetPackTag, "FastFollow flow 6 : FileOutputStream path = " + targetfolder2.getPath() + " + " + filename.substring(filename.lastIndexOf("/")));
          }
          else {
            File targetFile = new File(targetpath, filename);
            myOutput = new FileOutputStream(targetFile);
            Log.i(logTag, "output b : " + targetpath.getPath() + " " + filename);
          }

          int bytesRead;

          while ((bytesRead = myInput.read(content)) > 0) {
            myOutput.write(content, 0, bytesRead);
          }

          } finally {
            if (myOutput != null) {
              myOutput.close();
            }
            myInput.close();
          }
        }

        String s1 = ++this.main.pendingAction + "";
        Log.i(assetPackTag, "FastFollow progress = " + this.main.pendingAction + " / 4855");

        String scriptPercent = String.format("%d", this.main.pendingAction * 100 / 4855);
        publishProgress(s1, scriptPercent, filename);
      }

      System.gc();
      // The result is an empty string on success and the error marker after an IOException, and
      // onPostExecute stores the path and version code only when it is not the error marker.
      return copyFailed ? errorMarker : "";
    }
    catch (IOException e) {
      Log.i(assetPackTag, "FastFollow flow Exception = " + e.getMessage());
      publishProgress(errorMarker);
    }

    return errorMarker;
  }

  @Override
  protected final void onCancelled() {
    super.onCancelled();
    String message = StringTable.get(1697);
    Log.i("debug", message);
  }

  @Override
  protected final void onPostExecute(String result) {
    String logTag = StringTable.get(810);
    Log.i(logTag, StringTable.get(1698));
    // onPreExecute cleared this key. It gets the path back only here, so after a cancelled or
    // failed run the stored value stays empty.
    boolean completed = !StringTable.get(1681).equals(result);
    if (completed) {
      this.main.prefsEditor.putString(StringTable.get(1657), PathConfig.basePath);
    }

    Context context = this.main.getBaseContext();
    String packageName = this.main.getBaseContext().getPackageName();
    // Stays 0 if the package lookup throws NameNotFoundException.
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
    }

    if (completed) {
      this.main.prefsEditor.putInt(StringTable.get(1658), versionCode);
    }
    // Writes the two values on success. After a failure it commits no new values.
    this.main.prefsEditor.commit();

    // downloadView must still be attached, or getParent returns null and removeView throws
    // NullPointerException.
    ViewGroup parent = (ViewGroup)this.main.downloadView.getParent();
    parent.removeView(this.main.downloadView);

    SteinsGateMain.restartActivity(this.main);
    // Set after the restart call so that the resource downloader checks resources again.
    this.main.gameEngine.m_resourcedownloader.m_bCheckResource = true;

    Log.i(logTag, "onPostExecute checkResource = " + (this.main.gameEngine.m_resourcedownloader.m_bCheckResource ? StringTable.get(1648) : StringTable.get(146)));
    this.main.showRestartDialog();
    super.onPostExecute(result);
  }

  @Override
  protected final void onPreExecute() {
    String prefsKey = StringTable.get(1657);
    // Runs on the UI thread before doInBackground. commit writes the empty value synchronously.
    this.main.prefsEditor.putString(prefsKey, "");
    this.main.prefsEditor.commit();
    super.onPreExecute();
  }

  @Override
  public final void onProgressUpdate(String[] values) {
    String errorMarker = StringTable.get(1681);

    // Skips the one-element error update, compared ignoring case. Otherwise values[0] is the
    // running count for the bar and values[1] the whole percent, so 971 and 20 show the label
    // followed by "20% ".
    if (!values[0].equalsIgnoreCase(errorMarker)) {
      int percent = Integer.parseInt(values[0]);
      this.main.progressBar.setProgress(percent);
      String label = StringTable.get(1682);
      this.main.percentText.setText(label + values[1] + "% ");
    }
  }
}
