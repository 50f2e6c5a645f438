/*
 * Gathers instances of the generated R classes into static fields and reports the paid state,
 * which isPaid returns as true for any context.
 */
package zenraren.redirects.app;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenraren.redirectspaid.R;

/**
 * Exposes the resource classes of the com.zenraren.redirectspaid package; other classes read IDs
 * through these fields, e.g. myR.layout.widget_runall.
 */
public final class myR {
	public static final boolean isPaidVariable = true;
	/**
	 * Static ID fields can be read through these instance references, so callers write myR.id.x
	 * instead of importing R.
	 */
	public static final R.attr attr = new R.attr();
	public static final R.color color = new R.color();
	public static final R.dimen dimen = new R.dimen();
	public static final R.layout layout = new R.layout();
	public static final R.id id = new R.id();
	public static final R.string string = new R.string();
	public static final R.drawable drawable = new R.drawable();
	public static final R.style style = new R.style();
	public static final R.styleable styleable = new R.styleable();
	public static final R.xml xml = new R.xml();
	public static final R.menu menu = new R.menu();
	public static final R.anim anim = new R.anim();
	public static final R.integer integer = new R.integer();
	public static final R.array array = new R.array();

	/**
	 * The preferences are fetched but not read, so the result never depends on stored settings.
	 */
	public static final boolean isPaid(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context);
		return true;
	}
}
