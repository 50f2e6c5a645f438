/*
 * Pairs a source file with a destination file; both stay null until their setters are called.
 */
package zenraren.redirects.redirect;

import java.io.File;

public class fromto {
    File From;
    File To;
    public fromto(){
        From = null;
        To = null;
    }
    public void setFrom(File fr){
        From = fr;
    }
    public void setTo(File to){
        To = to;
    }
    /**
     * True when at least one end is set; both need not be.
     */
    public boolean isValid(){
        if (From != null || To != null){
            return true;
        } else {
            return false;
        }
    }
}
