/*
 * The pages are framework fragments kept in pages, indexed like the tabs. onCreate finds them
 * again by the tags "0" to "2" or adds new ones, then builds the tabs. Adding the first tab
 * selects it, so onTabSelected already runs during onCreate.
 */
package zenraren.redirects.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts settings, global blacklists and backups as action bar tabs. All three stay added; the
 * selected one is shown and told it is visible (they refresh in setUserVisibleHint), the others are
 * hidden.
 */
public class settingstabactivity extends ActionBarActivity implements ActionBar.TabListener {

	Fragment[] pages = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		FragmentManager fm = getFragmentManager();
		for (int i = 0; i < 3; i++) {
			// Using positions as tags lets fragments restored after recreation be found instead of
			// added a second time.
			pages[i] = fm.findFragmentByTag("" + i);
		}
		// Only pages[0] is checked; finding it is taken to mean all three were restored.
		if (pages[0] == null) {
			pages = new Fragment[] { settings.newInstance(), fragment_blacklists.newInstance(), fragment_backup.newInstance() };
			android.app.FragmentTransaction t = fm.beginTransaction();
			for (int i = 0; i < 3; i++) {
				t.add(android.R.id.content, pages[i], "" + i);
			}
			t.commit();
		}
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : new String[] { "Settings", "Blacklists", "Backups" }) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The support transaction passed in cannot hold framework fragments, so a framework
		// transaction is used instead.
		android.app.FragmentTransaction t = getFragmentManager().beginTransaction();
		for (int i = 0; i < 3; i++) {
			if (i == tab.getPosition()) {
				t.show(pages[i]);
			} else {
				t.hide(pages[i]);
			}
		}
		t.commit();
		// Applies the show and hide at once, before the hints below, so a page refreshing in
		// setUserVisibleHint is already shown.
		getFragmentManager().executePendingTransactions();
		for (int i = 0; i < 3; i++) {
			pages[i].setUserVisibleHint(i == tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
