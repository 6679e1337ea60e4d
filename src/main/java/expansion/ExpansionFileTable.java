package expansion;

/**
 * The app's expansion files: the main file for version 1 (the manifest's versionCode).
 */
public class ExpansionFileTable {
    public static final ExpansionFileInfo[] expansionFiles = {
            new ExpansionFileInfo(true, 1, 1662376350L)
    };
}
