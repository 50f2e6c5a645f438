/*
 * Each method builds a new dialog with one positive button; the null listener means tapping it
 * only dismisses the dialog.
 */
package zenraren.redirects.popup;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Ready-made dialogs; callers show() them.
 */
public class dialogTypes {

	public static AlertDialog paidOnly(Context context) {
		return new AlertDialog.Builder(context).setTitle("Pro only")
				.setMessage("This feature is only available in the paid version of Redirect.")
				.setPositiveButton("OK", null).create();
	}

	public static AlertDialog okeydokey(Context context) {
		return new AlertDialog.Builder(context).setMessage("Done!")
				.setPositiveButton("Okey-dokey", null).create();
	}
}
