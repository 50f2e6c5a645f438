/*
 * Holds the settings for one storage location: a path, an API tag compared with FileContainer.SMB
 * or FileContainer.LOCAL, an auth type, and a username, password and domain. It also turns them
 * into Util.FILESPLIT-joined strings and back. The password is held decrypted in memory and is
 * encrypted with Util.key whenever it is written out. getDeviceFromString reads back the six
 * fields of getSaveString in the same order, and getAuthFromString reads the four fields of
 * getAuthString. Both auth builders map type "default" to a credentialed
 * NtlmPasswordAuthentication, "anon" to the library's ANONYMOUS, and any other type to one built
 * from three nulls.
 */
package zenraren.redirects.variables;

import java.io.File;

import jcifs.smb.NtlmPasswordAuthentication;

import se.simbio.encryption.Encryption;

import zenraren.redirects.app.Util;

public class SaveDevice {

    private String directory;
    private String API;
    private String Type;
    private String username;
    private String password;
    private String domain;
    /**
     * Set by the File and boolean constructors; when true, toEncryptedStringArray returns the
     * fixed "file" placeholder array instead of the real fields.
     */
    private boolean fake;




    /**
     * Only type "default" reads the array, with element 2 holding the encrypted password; other
     * types leave username, password and domain null. directory and API also stay null, so isSMB
     * and isLocal throw NullPointerException on such an instance.
     */
    public SaveDevice(String type, String[] device){
        //device = {type,username,password,domain}
        Type = type;
        if(type.equals("default")){
            Encryption encryption = new Encryption();
            username = device[1];
            password = encryption.decrypt(Util.key,device[2]);
            domain = device[3];
        }
    }

    public SaveDevice(boolean fake){
        this.fake = fake;
    }
    /**
     * Marks the device as fake and keeps only the path; Type and API stay null.
     */
    public SaveDevice(File file){
        fake=true;
        directory = file.toString();
    }

    public void setDirectory(String directory){
        this.directory = directory;
    }

    /**
     * The array layout is {type, username, encryptedPassword, domain}, which is the layout
     * toEncryptedStringArray produces, so its output can be passed straight back in.
     */
    public SaveDevice(String directory,String API, String[] device){
        this.directory = directory;
        this.API = API;
        Encryption encryption = new Encryption();
        //device = {type,username,password,domain}
        Type = device[0];
        username = device[1];
        password = encryption.decrypt(Util.key,device[2]);
        domain = device[3];
    }

    public String getType(){
        return Type;
    }

    public String getDirectory(){
        return directory;
    }

    public String getAPI(){
        return API;
    }

    public String getUsername(){
        return username;
    }

    public String getPassword(){
        return password;
    }

    public String getDomain(){
        // Stored files use the literal "none" for "no domain", so this maps "none" to null before
        // it reaches NtlmPasswordAuthentication.
        return domain == null || domain.equals("none") ? null : domain;
    }

    public String toString(){
        return directory;
    }

    public String getName(){
        // Returns the last path segment, e.g. "/storage/music" gives "music"; needs directory to
        // be non-null.
        return new File(directory).getName();
    }

    /**
     * Only "default" devices keep real credentials; other types write "none" placeholders, with
     * the password slot still encrypted so the constructor can decrypt it.
     */
    public String[] toEncryptedStringArray(){
        //type, username,password,domain
        Encryption encryption = new Encryption();
        if(!fake){
            if(Type.equals("default")){
                return new String[]{Type,username, encryption.encrypt(Util.key,password),domain};
            }else{
                return new String[]{Type,"none", encryption.encrypt(Util.key,"none"),"none"};
            }
        }else{
            return new String[]{"file","none","none","none"};
        }
    }

    /**
     * Six fields in the order getDeviceFromString expects; a null username or domain is written as
     * the text "null".
     */
    public String getSaveString(){
        Encryption encryption = new Encryption();
        //directory, API Type, username,password,domain
        return directory + Util.FILESPLIT + API + Util.FILESPLIT +Type+Util.FILESPLIT+username+Util.FILESPLIT+ encryption.encrypt(Util.key,password)+Util.FILESPLIT+domain;
    }

    public String getAuthString(){
        Encryption encryption = new Encryption();
        //Type, username,password,domain
        return Type+Util.FILESPLIT+username+Util.FILESPLIT+ encryption.encrypt(Util.key,password)+Util.FILESPLIT+domain;
    }

    /**
     * String.split treats FILESPLIT as a regular expression and drops trailing empty fields, so an
     * empty domain leaves five entries and indexing save[5] throws.
     */
    public static SaveDevice getDeviceFromString(String flave){
        String[] save=flave.split(Util.FILESPLIT);
        //directory, API Type, username,password,domain
        return new SaveDevice(save[0],save[1],new String[]{save[2],save[3],save[4],save[5]});
    }

    /**
     * Repeats getNtlmAuth's type mapping, but reads from a getAuthString line and turns a "none"
     * domain into null itself.
     */
    public static NtlmPasswordAuthentication getAuthFromString(String flave){
        String[] save=flave.split(Util.FILESPLIT);
        //Type, username,password,domain
        NtlmPasswordAuthentication auth;
        String Type=save[0];
        Encryption encryption = new Encryption();
        if(Type.equals("default")){
            String domain=save[3];
            if(domain.equals("none"))domain=null;
            String username=save[1];
            String pw = encryption.decrypt(Util.key,save[2]);
            auth = new NtlmPasswordAuthentication(domain,username,pw);
        }else if(Type.equals("anon")){
            auth = NtlmPasswordAuthentication.ANONYMOUS;
        }else if(Type.equals("guest")){
            auth = new NtlmPasswordAuthentication(null, null, null);
        }else{
            auth = new NtlmPasswordAuthentication(null, null, null);
        }
        return auth;
    }

    public NtlmPasswordAuthentication getNtlmAuth(){
        NtlmPasswordAuthentication auth;
        if(getType().equals("default")){
            auth = new NtlmPasswordAuthentication(getDomain(),getUsername(),getPassword());
        }else if(getType().equals("anon")){
            auth = NtlmPasswordAuthentication.ANONYMOUS;
        }else if(getType().equals("guest")){
            auth = new NtlmPasswordAuthentication(null, null, null);
        }else{
            auth = new NtlmPasswordAuthentication(null, null, null);
        }
        return auth;
    }

    public static SaveDevice getDevicefromFile(File f){
        // Builds a six-field save string with API LOCAL and type "file", so the result reports
        // isLocal true and has fake left false.
        return getDeviceFromString(f.toString()+Util.FILESPLIT + FileContainer.LOCAL+Util.FILESPLIT+"file"+Util.FILESPLIT+"none"+Util.FILESPLIT+"null"+Util.FILESPLIT+"none");
    }

    public boolean isSMB(){
        // Calls equals on API, so API must be set, as only the directory-and-API constructor does.
        return API.equals(FileContainer.SMB);
    }

    public boolean isLocal(){
        return API.equals(FileContainer.LOCAL);
    }
}
