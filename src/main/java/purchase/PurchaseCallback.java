package purchase;

/** The callback ResourceDownloader.setPurchase takes. */
public interface PurchaseCallback {
}
