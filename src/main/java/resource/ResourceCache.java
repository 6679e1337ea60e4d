package resource;

/**
 * App-wide resource cache; the images themselves live in BitmapCache.
 */
public class ResourceCache {
    private static ResourceCache instance;

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public void releaseAll() {
    }

    public static synchronized void shutdown() {
        instance = null;
    }
}
