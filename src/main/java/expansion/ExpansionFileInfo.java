package expansion;

/**
 * One expansion file of the app: main or patch, the app version it belongs to, and its size in bytes.
 */
public class ExpansionFileInfo {
    public final boolean isMain;
    public final int fileVersion;
    public final long fileSize;

    ExpansionFileInfo(boolean isMain, int fileVersion, long fileSize) {
        this.isMain = isMain;
        this.fileVersion = fileVersion;
        this.fileSize = fileSize;
    }
}
