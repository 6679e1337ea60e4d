/*
 * Manages the fetching of the game's resource and voice packs and the purchase checks that come
 * before it. The engine calls checkResource repeatedly. Each call either reports that every pack
 * is present, stops at a display message (progress, storage or purchase), or starts the download
 * through NetWorkManager. calRequestMemorySize turns m_nResDownState and m_nBuyin into the byte
 * count still needed. The static helpers build device identifiers from telephony and Build fields.
 * The nested AsyncTask classes send order and product ids to the game server off the UI thread and
 * hand the reply to a ResponseHandler on the UI thread.
 */
package com.cynerex.steinsgate.gameclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.m_2;

import app.AppHolder;

import billing.ProductManager;

import callback.ResponseHandler;

import com.cynerex.steinsgate.EsqPurchase;
import com.cynerex.steinsgate.util.NetWorkManager;

import config.PathConfig;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import purchase.PurchaseCallback;
import purchase.PurchaseStore;

import unnamed.StringTable;

public class ResourceDownloader {

    private int REQUEST_CODE = 0;

    /**
     * Gate read by checkResource: while false, a missing pack only makes it send message 1 with
     * the required size, and no storage check or download happens.
     */
    public boolean          m_bCheckResource = false;
    public NetWorkManager   m_pNetManager;

    public GameEngine       m_pEngine;

    /**
     * Static, so it is shared by every instance; checkResource consumes it by stepping
     * m_nResDownState back one and clearing it.
     */
    public static boolean   m_bUnDownLoad            = false;
    public static boolean   m_bDownLoadSkip          = false;
    /**
     * Index of the next pack to process; checkResource treats the work as done once it reaches 6
     * plus m_nBuyin.
     */
    public int              m_nResDownState;

    /**
     * -1 means no extra packs; any other value is added to the base count of 6 in both
     * calRequestMemorySize and checkResource.
     */
    public         int     m_nBuyin      = -1;
    /**
     * Set to the wall-clock time in milliseconds by startDownLoad and startExtract.
     */
    public         long    m_nIdleTime   = 0;

    public ResourceDownloader(GameEngine pEngine) {
        m_pEngine     = pEngine;
        m_pNetManager = new NetWorkManager(m_pEngine);
    }

    public boolean checkResourcePak(int nIndex){
        return m_pNetManager.checkResourcePak(nIndex);
    }

    public boolean checkVoicePak(int nIndex){
        return m_pEngine.checkVoicePak(nIndex);
    }

    /**
     * Falls back to the literal "NRIMEI" when there is no telephony service or the id is null or
     * empty; otherwise it returns the id as reported.
     */
    public static String getDeviceId(Context context) {
        String stDeviceId;
        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(StringTable.get(1065));
        if(telManager == null || telManager.getDeviceId() == null || telManager.getDeviceId().equals("")) {
            stDeviceId = "NRIMEI";
        } else {
            stDeviceId = telManager.getDeviceId();
        }

        return stDeviceId;
    }

    /**
     * Builds a short fingerprint from eleven Build fields through LengthAppender, then appends the
     * last digit of Build.USER's length modulo 10, so a 7-character user adds "7" and a
     * 12-character one adds "2".
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();

        LengthAppender.appendLengthRemainder(Build.BOARD, 10, sb);
        LengthAppender.appendLengthRemainder(Build.BRAND, 10, sb);
        LengthAppender.appendLengthRemainder(Build.CPU_ABI, 10, sb);
        LengthAppender.appendLengthRemainder(Build.DEVICE, 10, sb);
        LengthAppender.appendLengthRemainder(Build.DISPLAY , 10, sb);
        LengthAppender.appendLengthRemainder(Build.HOST, 10, sb);
        LengthAppender.appendLengthRemainder(Build.ID, 10, sb);
        LengthAppender.appendLengthRemainder(Build.MANUFACTURER , 10, sb);
        LengthAppender.appendLengthRemainder(Build.MODEL , 10, sb);
        LengthAppender.appendLengthRemainder(Build.PRODUCT , 10, sb);
        LengthAppender.appendLengthRemainder(Build.TYPE , 10, sb);
        sb.append(Build.USER.length() % 10);

        return sb.toString();
    }

    // MD5 of the device id combined with build properties, as upper-case hex
    public static String getDeviceUniqueId(Context context) {

        String stDeviceId;
        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(StringTable.get(1065));
        if(telManager == null || telManager.getDeviceId() == null || telManager.getDeviceId().equals("")) {
            stDeviceId = "NRIMEI";
        } else {
            stDeviceId = telManager.getDeviceId();
        }

        // The table string seeds the builder, so the same Build-derived digits as getDeviceInfo
        // follow a fixed prefix before being joined to the device id.
        String stSubDeviceInfo = StringTable.get(2108);

        StringBuilder sb = new StringBuilder(stSubDeviceInfo);

        LengthAppender.appendLengthRemainder(Build.BOARD, 10, sb);
        LengthAppender.appendLengthRemainder(Build.BRAND, 10, sb);
        LengthAppender.appendLengthRemainder(Build.CPU_ABI, 10, sb);
        LengthAppender.appendLengthRemainder(Build.DEVICE, 10, sb);
        LengthAppender.appendLengthRemainder(Build.DISPLAY, 10, sb);
        LengthAppender.appendLengthRemainder(Build.HOST, 10, sb);
        LengthAppender.appendLengthRemainder(Build.ID, 10, sb);
        LengthAppender.appendLengthRemainder(Build.MANUFACTURER, 10, sb);
        LengthAppender.appendLengthRemainder(Build.MODEL, 10, sb);
        LengthAppender.appendLengthRemainder(Build.PRODUCT, 10, sb);
        LengthAppender.appendLengthRemainder(Build.TYPE, 10, sb);
        stSubDeviceInfo = sb.append(Build.USER.length() % 10).toString();

        stDeviceId += stSubDeviceInfo;

        Log.v(StringTable.get(2109), stDeviceId);

        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Without an MD5 digester the unhashed concatenation is returned instead of a hex digest.
        if(digester == null) {
            return stDeviceId;
        }

        byte [] bRaw     = stDeviceId.getBytes();
        int     nLength  = stDeviceId.length();
        digester.update(bRaw, 0, nLength);
        byte [] data     = digester.digest();

        String  stResult = new String();
        for(int i = 0; i < data.length; ++i) {
            int    temp;
            String stHex;
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and encodes as
            // "ff" rather than a negative value.
            temp = ((int) data[i])&0xFF;
            // Values up to 15 give a single hex digit, so a table string is added in front of them
            // before the digit itself.
            if(temp <= 15){
                stHex = StringTable.get(14);
                stResult += stHex;
            }
            stHex = Integer.toHexString(temp);
            stResult += stHex;
        }
        stResult = stResult.toUpperCase();

        Log.v(StringTable.get(2110), stResult);
        return stResult;
    }

    // Sums the sizes of the resource and voice packs that are still missing
    public long calRequestMemorySize() {
        // The range runs from the current state up to 6 plus m_nBuyin. For example, state 0 with
        // m_nBuyin -1 checks indices 0 through 5.
        int nReqSettingStart = m_nResDownState;
        int nReqSettingEnd   = 6;

        if(m_nBuyin != -1) {
            nReqSettingEnd += m_nBuyin;
        }

        long nResutl = 0;
        for(int i = nReqSettingStart; i < nReqSettingEnd; i++) {
            // Indices 0 to 3 and 6 are resource packs checked by their own index. Indices 4 and 5
            // map to voice packs 0 and 1. Indices above 6 map to voice pack i-5, so index 7 maps
            // to voice pack 2.
            if(i > 3 && i != 6) {
                if(i > 6) {
                    if(checkVoicePak(i - 5)){
                        continue;
                    }
                } else {
                    if(checkVoicePak(i - 4)){
                        continue;
                    }
                }
            } else {
                if(checkResourcePak(i)){
                    continue;
                }
            }

            // Only packs that fail their presence check add their gResourceData size to the total.
            nResutl += GlobalMacro.gResourceData[i];
        }

        return nResutl;
    }

    public int checkDownLoadCount(int nResDownState) {
        // States below 60 need no server check and report 0 at once.
        if(nResDownState < 60) {
            return 0;
        }

        // The chapter number is the state minus 4, so state 64 asks about "steins_chapter_60".
        int nChapter = nResDownState - 4;

        String productId = String.valueOf(nChapter);
        productId = String.format("steins_chapter_%d", nChapter);

        PurchaseStore purchaseStore = new PurchaseStore(AppHolder.activity);

        String orderId = purchaseStore.getOrderId();
        purchaseStore.getPurchaseTime();

        // Maps the reply's prefix to codes 0 to 3 and anything else to 4. The mapped value only
        // reaches AsyncHttpPost3.onPostExecute and is not returned to the caller.
        ResponseHandler<String, Integer> responseHandler = response -> {
            if (response.startsWith(StringTable.get(2111))) {
                return 0;
            } else if (response.startsWith(StringTable.get(2112))) {
                return 1;
            } else if (response.startsWith(StringTable.get(2113))) {
                return 2;
            } else if (response.startsWith(StringTable.get(2114))) {
                return 3;
            }
            return 4;
        };

        new AsyncHttpPost3(this, responseHandler).execute(
                new AsyncStruct3(this,
                        System.getProperty("game.server", "http://game-server.example") + "/games/android/SteinsGate_2/checkdownload.php", orderId, productId)
        );

        // The request runs asynchronously, so this method returns 0 without waiting for the
        // server.
        return 0;
    }

    public boolean checkPurchase(String productId) {
        // A purchaseState of 2 on entry 0 is enough to return true for any product id.
        if(m_pEngine.m_arrProductData[0].purchaseState == 2) {
            return true;
        }

        // Scans product entries 1 to 9 for the first id that matches, ignoring case. A match in
        // state 2 returns true; any other state stops the scan and falls through to the purchase
        // screen.
        for(int i = 2; i < 11; i++) {
            if(!m_pEngine.m_arrProductData[i - 1].productId.equalsIgnoreCase(productId)) {
                continue;
            }

            if(m_pEngine.m_arrProductData[i - 1].purchaseState == 2) {
                return  true;
            }
            break;
        }

        Intent sintent = new Intent(AppHolder.activity, EsqPurchase.class);
        sintent.putExtra(StringTable.get(1651), productId);

        sintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The outcome arrives later through the activity result for request code 810, so this call
        // returns false right after launching the screen.
        AppHolder.activity.startActivityForResult(sintent, 810);
        return false;
    }

    public void setPurchase(String stBillingId, String stPurchaseToken, PurchaseCallback callback,
                            long nTime, String stOrderId) {

        // Reads none of its parameters; it only asks the ProductManager singleton to refresh.
        ProductManager pBilling = ProductManager.getInstance();
        pBilling.refresh();
    }

    public boolean checkBillingRestore() {
        PurchaseStore pStore = new PurchaseStore(AppHolder.activity);
        String orderId = pStore.getOrderId();
        Log.i(StringTable.get(810), "checkBillingRestore() orderid : " + orderId);

        // Moves the engine to download phase 6780 after logging the stored order id, and always
        // reports no restore.
        m_pEngine.m_nDownloadPhase = 6780;
        return false;
    }

    public boolean checkResource() {

        int nAllDownload = 6;
        if(m_nBuyin != -1) {
            nAllDownload += m_nBuyin;
        }

        // A pending undo rolls the state back by one, never below 0, and lets the caller continue
        // this time.
        if(m_bUnDownLoad){
            if(m_nResDownState > 0){
                m_nResDownState--;
            }
            m_bUnDownLoad = false;
            return true;
        }

        if(m_nResDownState < nAllDownload) {
            // While a progress display is active nothing else is checked.
            if(m_pEngine.m_pDisplay.showProgress()) {
                return false;
            }

            long nRequestMem = calRequestMemorySize();

            // When every remaining pack is already present, the state jumps straight to the end so
            // later calls return true.
            if(nRequestMem == 0) {
                m_nResDownState = nAllDownload;
                return true;
            }

            if(!m_bCheckResource){
                m_pEngine.m_pDisplay.sendMessage(1, calRequestMemorySize());
                return false;
            }

            // Free space is checked against the configured base path when it contains the table
            // string; otherwise the internal data directory is measured.
            if(PathConfig.basePath.contains(StringTable.get(2116))){
                if(PathConfig.getAvailableSize() < calRequestMemorySize()){
                    m_pEngine.m_pDisplay.sendMessage(2, calRequestMemorySize());
                    return false;
                }
            }

            else{
                File    fileRoot;
                StatFs 	statFs;
                long    nSize;
                nSize  = 0;
                fileRoot = Environment.getDataDirectory();
                statFs = new StatFs(fileRoot.getPath());
                // The block size is widened to long before multiplying so large volumes do not
                // overflow int.
                nSize  = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();

                if(nSize < calRequestMemorySize()){
                    m_pEngine.m_pDisplay.sendMessage(17, calRequestMemorySize());
                    return false;
                }
            }

            if(AppHolder.activity != null){

                int nBillResult = checkDownLoadCount(m_nResDownState);

                // 0 starts the download; 1 and 2 send messages 15 and 16 with the current state;
                // any other code sends message 3 with the required size.
                if(nBillResult == 0){
                    startDownLoad();
                }
                else if(nBillResult == 1){
                    m_pEngine.m_pDisplay.sendMessage(15, m_nResDownState);
                }
                else if(nBillResult == 2){
                    m_pEngine.m_pDisplay.sendMessage(16, m_nResDownState);
                }
                else{
                    m_pEngine.m_pDisplay.sendMessage(3, calRequestMemorySize());
                }
            }

            return false;
        }
        return true;
    }

    public void startDownLoad() {
        Log.i(StringTable.get(810), "NetManager startDownlaod().");
        m_nIdleTime = System.currentTimeMillis();
        m_pNetManager.startDownload();
    }

    public void startExtract() {
        m_nIdleTime = System.currentTimeMillis();
        Log.i(StringTable.get(810), "NetManager startExtract().");
        m_pNetManager.startExtractFromExtFile();
    }

    public void setDownLoadCount(String marketOrder, String productId) {

        // Only logs the server's reply; the returned 0 is discarded by onPostExecute.
        ResponseHandler<String, Integer> responseHandler = response -> {
            Log.i(StringTable.get(2115), "response^^^^^^^^^^^^^^^^" + response);
            return 0;
        };

        new AsyncHttpPost3(this, responseHandler).execute(
                new AsyncStruct3(this,
                        System.getProperty("game.server", "http://game-server.example") + "/games/android/SteinsGate_2/setdownload.php", marketOrder, productId));

        return;
    }

    public void setPurchaseFlag() {
        Log.i("debug", "setPurchaseFlag() ");
        // Saves the getDeviceInfo fingerprint together with the current epoch time in
        // milliseconds.
        new PurchaseStore(AppHolder.activity).savePurchase(getDeviceInfo(AppHolder.activity),
                new Date().getTime());
        return;
    }

    public void logOrderId() {
        // The value logged under the "OrderID" label is the getDeviceInfo fingerprint, not a
        // stored order id.
        String log = "OrderID = " + ResourceDownloader.getDeviceInfo(AppHolder.activity);
        Log.i(StringTable.get(2117), log);
    }

    public void showErrorMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AppHolder.activity);

        // The dialog cannot be dismissed by back or outside taps, so its only exit is the button
        // that closes the app.
        builder.setCancelable(false);
        builder.setTitle(StringTable.get(2118));
        builder.setMessage("The Response from the file server is not valid. \nPerhaps your access is  unjust, or the network connection is in the problem.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppHolder.activity.exitApp();
                return;
            }
        });

        builder.show();
    }

    public static class AsyncHttpPost3 extends AsyncTask<AsyncStruct3, Void, String> {

        final ResourceDownloader downloader;
        ResponseHandler<String, Integer> callback;
        public AsyncHttpPost3(ResourceDownloader downloader, ResponseHandler<String, Integer> callback) {
            this.downloader = downloader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(AsyncStruct3... strings) {
            String productKey = StringTable.get(2091);
            // Runs on a background thread and uses only the first struct passed to execute.
            return m_2.b(strings[0].urlAddress, productKey, strings[0].orderid,
                    StringTable.get(2092), strings[0].productid);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread with the raw reply; the handler's Integer result is not used
            // here.
            callback.handle(result);
        }
    }

    public static class AsyncHttpPost4 extends AsyncTask<AsyncStruct4, Void, String> {

        final ResourceDownloader downloader;
        ResponseHandler<String, Integer> callback;
        public AsyncHttpPost4(ResourceDownloader downloader, ResponseHandler<String, Integer> callback) {
            this.downloader = downloader;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(AsyncStruct4... asyncStructs) {
            String productKey = StringTable.get(2091);
            // Same exchange as AsyncHttpPost3, but it also sends the purchase state and purchase
            // time.
            return m_2.b(asyncStructs[0].urlAddress, productKey, asyncStructs[0].orderid,
                    StringTable.get(2092), asyncStructs[0].productid,
                    StringTable.get(2093), asyncStructs[0].purchasestate,
                    StringTable.get(2094), asyncStructs[0].purchasetime);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callback.handle(result);
        }
    }

    /**
     * Carries the parameters for one AsyncHttpPost3 request from the UI thread to doInBackground.
     */
    public static class AsyncStruct3 {
        public String urlAddress, orderid
                ,       productid;
        public ResponseHandler<String, Integer> callback;
        final ResourceDownloader downloader;
        public AsyncStruct3(ResourceDownloader downloader, String urlAddress, String orderid, String productid) {
            this.downloader = downloader;
            this.urlAddress = urlAddress;
            this.orderid	= orderid;
            this.productid	= productid;
        }
    }

    /**
     * Same as AsyncStruct3, plus the purchase state and purchase time that AsyncHttpPost4 sends.
     */
    public static class AsyncStruct4 {
        public String urlAddress, orderid
                ,       productid
                ,       purchasestate
                ,       purchasetime;
        public ResponseHandler<String, Integer> callback;
        final ResourceDownloader downloader;
        public AsyncStruct4(ResourceDownloader downloader, String urlAddress, String orderid,
                            String productid, String purchasestate, String purchasetime) {
            this.downloader = downloader;
            this.urlAddress = urlAddress;
            this.orderid	= orderid;
            this.productid	= productid;
            this.purchasestate = purchasestate;
            this.purchasetime  = purchasetime;
        }
    }
}
