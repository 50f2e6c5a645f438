package zenraren.redirects.variables;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

import zenraren.redirects.app.Util;

/**
 * The advanced settings of a redirect: overwrite type (kept in lower case), size limits in MB, copy
 * instead of move and deleting the source folder. Saved in advanced.txt as one line of six fields.
 */
public class AdvancedSettings {
    private String overwriteType = "ignore";
    private boolean sizeLimited = false;
    private long min = 0;
    private long max = 100000;
    private boolean copyFiles = false;
    private boolean deleteSource = false;

    public AdvancedSettings(String overwriteType, boolean sizeLimited, String min, String max, boolean copyFiles) {
        this(overwriteType, sizeLimited, min, max, copyFiles, false);
    }

    public AdvancedSettings(String overwriteType, boolean sizeLimited, String min, String max, boolean copyFiles, boolean deleteSource) {
        this.overwriteType = overwriteType.toLowerCase();
        this.sizeLimited = sizeLimited;
        this.min = parseMB(min, 0);
        this.max = parseMB(max, 100000);
        this.copyFiles = copyFiles;
        this.deleteSource = deleteSource;
    }

    /**
     * Reads what getSaveString wrote. A missing or unreadable file keeps the defaults.
     */
    public AdvancedSettings(File advanced) {
        try {
            String[] s = FileUtils.readFileToString(advanced, Charset.defaultCharset()).trim().split(Util.MAINSPLIT);
            if (s.length == 6) {
                overwriteType = s[0].toLowerCase();
                sizeLimited = Boolean.parseBoolean(s[1]);
                min = parseMB(s[2], 0);
                max = parseMB(s[3], 100000);
                copyFiles = Boolean.parseBoolean(s[4]);
                deleteSource = Boolean.parseBoolean(s[5]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Typed text that is empty or not a whole number gives the default.
     */
    private static long parseMB(String text, long def) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public String getSaveString() {
        return overwriteType + Util.MAINSPLIT + sizeLimited + Util.MAINSPLIT + min + Util.MAINSPLIT + max
                + Util.MAINSPLIT + copyFiles + Util.MAINSPLIT + deleteSource;
    }

    public String getOverwriteType() {
        return overwriteType;
    }

    public boolean isSizeLimited() {
        return sizeLimited;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public boolean isCopyFiles() {
        return copyFiles;
    }

    public boolean isDeleteSource() {
        return deleteSource;
    }
}
