package com.cynerex.steinsgate.gameclass;

import callback.ResponseHandler;

public class ResourceDownloader$AsyncStruct4 {
    public String urlAddress, orderid
            ,       productid
            ,       purchasestate
            ,       purchasetime;
    public ResponseHandler<String, Integer> callback;
    final ResourceDownloader downloader;
    public ResourceDownloader$AsyncStruct4(ResourceDownloader downloader, String urlAddress, String orderid,
                        String productid, String purchasestate, String purchasetime) {
        this.downloader = downloader;
        this.urlAddress = urlAddress;
        this.orderid	= orderid;
        this.productid	= productid;
        this.purchasestate = purchasestate;
        this.purchasetime  = purchasetime;
    }
}
