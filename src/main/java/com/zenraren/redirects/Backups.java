/*
 * Declares a fragment activity with no behaviour beyond its base class.
 */
package com.zenraren.redirects;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Backups extends SherlockFragmentActivity  {


}
