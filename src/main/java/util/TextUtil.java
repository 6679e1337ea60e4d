package util;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

public class TextUtil {

    public static String concat(String... parts) {
        return PathJoiner.join(new StringBuilder(), parts);
    }

    /**
     * The language setting as stored (preference StringTable 1668: "", StringTable 360 or 1934) turned
     * into the suffix of the language's file names, the same one GlobalMacro.getLangFolderName gives.
     */
    public static String decode(String key, String lang) {
        return GlobalMacro.getLangFolderName(lang);
    }
}
