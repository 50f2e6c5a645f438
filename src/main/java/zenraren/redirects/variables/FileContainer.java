package zenraren.redirects.variables;

import java.io.File;
import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * One row of the folder chooser: a local file (type 3), an SMB file (type 4) or a placebo row.
 * Placebo types: 0 up ("..."), 1 saved SMB device, 2 the devices list, 5 primary external
 * storage, 6 new SMB device, 7 home.
 */
public class FileContainer {
    public static final String LOCAL = "file";
    public static final String SMB = "smbfile";

    private boolean placebo;
    private int type;
    private String name;
    private File file;
    private SmbFile smbFile;
    private SaveDevice device;
    public boolean animated = false;

    public FileContainer(boolean placebo, int type) {
        this.placebo = placebo;
        this.type = type;
    }

    public FileContainer(String deviceName, int type) {
        this(true, type);
        name = deviceName;
    }

    public FileContainer(String path) {
        this(new File(path));
    }

    public FileContainer(File file) {
        this.file = file;
        type = 3;
    }

    public FileContainer(SmbFile smbFile, SaveDevice device) {
        this.smbFile = smbFile;
        this.device = device;
        type = 4;
    }

    public boolean isPlacebo() {
        return placebo;
    }

    public int getType() {
        return type;
    }

    public boolean isLocal() {
        return !placebo && type == 3;
    }

    public boolean isSMB() {
        return !placebo && type == 4;
    }

    public boolean isUp() {
        return placebo && type == 0;
    }

    public boolean isDevice() {
        return placebo && type == 1;
    }

    public boolean isMainDevice() {
        return placebo && type == 2;
    }

    public boolean isCreateDevice() {
        return placebo && type == 6;
    }

    public boolean isHome() {
        return placebo && type == 7;
    }

    /**
     * For SMB the trailing "/" jcifs puts on the names of directories, shares and hosts decides, so
     * list rows need no network call on the UI thread.
     */
    public boolean isDirectory() {
        if (isLocal()) return file.isDirectory();
        if (isSMB()) return smbFile.getName().endsWith("/");
        return false;
    }

    public boolean isFile() {
        if (isLocal()) return file.isFile();
        if (isSMB()) return !isDirectory();
        return false;
    }

    public boolean isSMBDirectory() {
        return isSMB() && isDirectory();
    }

    public boolean canRead() {
        if (isLocal()) return file.canRead();
        if (isSMB()) {
            try {
                return smbFile.canRead();
            } catch (SmbException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The full path; SMB directories end with "/" so a name can be appended.
     */
    public String getDirectory() {
        if (isLocal()) return file.toString();
        if (isSMB()) {
            String path = smbFile.getPath();
            return path.endsWith("/") ? path : path + "/";
        }
        return null;
    }

    public File getFile() {
        return file;
    }

    public SmbFile getSmbFile() {
        return smbFile;
    }

    public SaveDevice getDevice() {
        return device;
    }

    /**
     * The parent of an SMB host ("smb://host/") is "smb://", which has no parent itself.
     */
    public FileContainer getParent() {
        if (isSMB()) {
            SmbFile parent = null;
            try {
                parent = new SmbFile(smbFile.getParent(), device.getNtlmAuth());
            } catch (MalformedURLException m) {
                m.printStackTrace();
            }
            return new FileContainer(parent, device);
        }
        return new FileContainer(file.getParentFile());
    }

    public String[] getEncryptedStringArray() {
        if (isSMB()) return device.toEncryptedStringArray();
        return new String[]{"file", "none", "none", "none"};
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public String toString() {
        if (isLocal()) return file.getName();
        if (isSMB()) return smbFile.getName();
        if (name != null) return name;
        switch (type) {
            case 0:
                return "...";
            case 2:
                return "Devices";
            case 5:
                return "Internal Storage";
            case 6:
                return "New SMB device";
            case 7:
                return "Home";
        }
        return "";
    }
}
