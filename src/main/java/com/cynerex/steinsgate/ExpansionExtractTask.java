/*
 * Unpacks the expansion archive on a background thread into a directory saved in the host
 * activity's preferences, and reports progress after each entry to the host's progress bar and
 * percentage label. doInBackground opens the archive named from the first entry of the expansion
 * file table, writes each entry that has an extension, and publishes a status array per entry.
 * onProgressUpdate applies those arrays on the UI thread. onPostExecute stores the installed
 * version code unless extraction failed, then shows a dialog that cannot be cancelled and whose
 * button passes control to a continue listener. The host's preferences, editor and progress
 * widgets are dereferenced, so they must exist before execute.
 */
package com.cynerex.steinsgate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import expansion.ExpansionFileInfo;
import expansion.ExpansionFileTable;
import unnamed.StringTable;

public final class ExpansionExtractTask extends AsyncTask {

    final ExtensionDownloaderActivity activity;

    public ExpansionExtractTask(ExtensionDownloaderActivity hostActivity){
        super();
        this.activity = hostActivity;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String destinationPath = activity.prefs.getString(StringTable.get(1657), "");
        ExpansionFileInfo[] files = ExpansionFileTable.expansionFiles;
        // only the first expansion file is extracted
        for (int i = 0; i < 1; i++) {
            ExpansionFileInfo fileData = files[i];
            // The helper builds the expansion file name from the main or patch flag and the file
            // version. The next call turns that name into a full path in the app's expansion
            // storage.
            String obbDirectory = Helpers.getExpansionAPKFileName(activity, fileData.isMain, fileData.fileVersion);
            String obbFileName = Helpers.generateSaveFileName(activity, obbDirectory);
            try {
                ZipResourceFile expansionFile = new ZipResourceFile(obbFileName);
                ZipResourceFile.ZipEntryRO[] zipEntries = expansionFile.getAllEntries();
                File destinationDir = new File(destinationPath);
                if (!destinationDir.exists()) {
                    // The result of mkdirs is not checked. If the directory cannot be made,
                    // opening an output stream later throws, and the catch below handles it.
                    destinationDir.mkdirs();
                }

                int entryCount = zipEntries.length;
                // One 5 KB buffer is reused for every entry's copy.
                byte[] buffer = new byte[(5 * 1024)];
                int extractedFiles = 0;
                // The bar's maximum is the entry count, so each published entry number moves it
                // one step, whether or not that entry was written.
                activity.progressBar.setMax(entryCount);
                for (ZipResourceFile.ZipEntryRO entry : zipEntries) {
                    String extractedFilename = entry.mFileName;
                    // Names under images are lowercased with the root locale so the result does
                    // not depend on the device language, while other names keep their case.
                    if(extractedFilename.startsWith("images")) extractedFilename = extractedFilename.toLowerCase(Locale.ROOT);
                    // entries without an extension are counted but not written
                    if (extractedFilename.contains(".")) {
                        InputStream expansionFileStream = expansionFile.getInputStream(entry.mFileName);

                        FileOutputStream extractedFile = null;
                        try {
                        // For a nested entry such as images/bg/a.png, the part before the first
                        // slash becomes the folder images, the rest (/bg/a.png) is resolved under
                        // it, and getParentFile().mkdirs() creates images/bg.
                        if (extractedFilename.indexOf("/") != -1) {
                            String extractedFilePath = extractedFilename.substring(0, extractedFilename.indexOf("/"));
                            File parentFile = new File(destinationDir, extractedFilePath);
                            parentFile.mkdirs();
                            String fileName = extractedFilename.substring(extractedFilename.indexOf("/"));
                            File newFile = new File(parentFile, fileName);
                            newFile.getParentFile().mkdirs();
                            extractedFile = new FileOutputStream(newFile);
                        } else {
                            // A top-level entry is written straight into the destination, and any
                            // existing file with that name is removed first.
                            File temporaryFile = new File(destinationDir, extractedFilename);
                            if (temporaryFile.exists()) {
                                temporaryFile.delete();
                            }

                            File extractedTextureFile = new File(destinationDir, extractedFilename);
                            extractedFile = new FileOutputStream(extractedTextureFile);
                        }
                        int inFromZip;
                        // read returns -1 at end of stream, so copying stops on any count that is
                        // not positive.
                        while ((inFromZip = expansionFileStream.read(buffer)) > 0) {
                            extractedFile.write(buffer, 0, inFromZip);
                        }
                        } finally {
                            // The nested finally closes the archive stream even if closing the
                            // output stream throws.
                            try {
                                if (extractedFile != null) extractedFile.close();
                            } finally {
                                expansionFileStream.close();
                            }
                        }
                    }
                    extractedFiles++;


                    // Holds the entry number, the integer percentage and the name. With 3 of 8
                    // entries done, the percentage is 300 / 8 = 37.
                    String[] status = new String[]{String.valueOf(extractedFiles),
                            String.format("%d",(extractedFiles * 100) / entryCount), extractedFilename };
                    publishProgress(status);
                }
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure a single-element status is sent holding only the error marker, which
                // onProgressUpdate recognizes and skips. The marker is also the result onPostExecute gets.
                String[] status = new String[]{StringTable.get(1681)};
                publishProgress(status);
                return StringTable.get(1681);
            }
        }
        // An empty result means success to onPostExecute, which compares the result against the
        // error marker.
        return "";
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object args) {
        Context expansionBaseContext = activity.getBaseContext();
        int defaultVersion = ExtensionDownloaderActivity.ZERO;
        int expansionCurrentBaseVersion = 0;

        try {
            // Version code of the installed package. If the lookup throws, the variable stays 0,
            // and 0 is what gets stored.
            PackageInfo packageInfo = expansionBaseContext.getPackageManager().getPackageInfo(expansionBaseContext.getPackageName(), 0);
            int expansionCurrentBaseVersionCode = packageInfo.versionCode;
            expansionCurrentBaseVersion = expansionCurrentBaseVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A failed extraction keeps the old version, so the next start extracts again.
        if (!StringTable.get(1681).equals(args)) {
            activity.prefsEditor.putInt(StringTable.get(1658), expansionCurrentBaseVersion);
        }
        // commit writes synchronously and runs even after a failure, so any other pending edits
        // are still saved.
        activity.prefsEditor.commit();
        AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
        warningDialog.setMessage(StringTable.get(1672)).setCancelable(false).setNegativeButton(StringTable.get(1174), new ContinueClickListener(activity));
        WindowManager.LayoutParams windowAttributes = warningDialog.create().getWindow().getAttributes();
        // The vertical offset of 100 is set on the attributes of one built dialog, then copied
        // onto the dialog that is actually shown and centered.
        windowAttributes.y = 100;
        AlertDialog finishDialog = warningDialog.create();
        finishDialog.getWindow().setGravity(Gravity.CENTER);
        finishDialog.getWindow().setAttributes(windowAttributes);
        finishDialog.show();

        super.onPostExecute(args);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(Object[] extractionInformation) {
        String[] extractionStatus = (String[]) extractionInformation;
        // Error-marker statuses are ignored. Other statuses drive the bar from the entry number,
        // and the label shows a prefix string followed by the percentage and a percent sign.
        if (!extractionStatus[0].equalsIgnoreCase(StringTable.get(1681))) {
            int fileNumber = Integer.parseInt(extractionStatus[0]);
            activity.progressBar.setProgress(fileNumber);
            activity.progressAsPercentage.setText(new StringBuilder(StringTable.get(1682)).append(extractionStatus[1]).append("% ").toString());
        }
    }
}
