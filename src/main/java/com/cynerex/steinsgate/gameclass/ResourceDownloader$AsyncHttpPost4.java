package com.cynerex.steinsgate.gameclass;

import android.os.AsyncTask;

import androidx.core.app.m_2;

import callback.ResponseHandler;

import unnamed.StringTable;

public class ResourceDownloader$AsyncHttpPost4 extends AsyncTask<ResourceDownloader$AsyncStruct4, Void, String> {

    final ResourceDownloader downloader;
    ResponseHandler<String, Integer> callback;
    public ResourceDownloader$AsyncHttpPost4(ResourceDownloader downloader, ResponseHandler<String, Integer> callback) {
        this.downloader = downloader;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(ResourceDownloader$AsyncStruct4... asyncStructs) {
        String productKey = StringTable.get(2091);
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
