/*
 * Shows three pages (Home, Redirects, History) in a ViewPager built in code, with action bar tabs
 * kept in step with the pager in both directions, and offers a settings menu entry. The public
 * methods that take a View have the signature of layout onClick handlers: most open an editor
 * activity for a result with the same animation, the organiser first asks for a task and checks
 * for the paid version, and runall starts RedirectRunner unless it already runs. The static
 * helpers check whether that service runs and list external mount points parsed from the output of
 * the mount command.
 */
package zenraren.redirects.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenraren.redirectspaid.R;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

import zenraren.redirects.app.myR;
import zenraren.redirects.newredirects.newcustomredirect;
import zenraren.redirects.newredirects.newemptyorganiser;
import zenraren.redirects.newredirects.newfolderedirect;
import zenraren.redirects.newredirects.newnameredirect;
import zenraren.redirects.newredirects.newsimpleredirect;
import zenraren.redirects.popup.dialogTypes;
import zenraren.redirects.redirect.RedirectRunner;
import zenraren.redirects.settings.settingstabactivity;

/**
 * Main screen: home, saved redirects and history as action bar tabs over a ViewPager. The pager's
 * adapter calls setUserVisibleHint(true) on the page shown, which is when the lists refresh.
 */
public class main_tabactivity extends ActionBarActivity implements ActionBar.TabListener {

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);
        // The adapter adds its fragments to the pager by this id, and a ViewPager built in code
        // has none.
        mViewPager.setId(R.id.pager);
        setContentView(mViewPager);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Pager to tab; onTabSelected syncs tab to pager. Selecting the page already shown does
        // not fire onPageSelected again, so the two listeners do not call each other endlessly.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        // Tabs are added in adapter order, so a tab's position equals its page index, which both
        // listeners rely on.
        for (int i = 0; i < adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, settingstabactivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    public class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 and any unlisted position fall through to the home page; each call builds
            // a new fragment.
            switch (position) {
                case 1:
                    return fragment_redirects.newInstance();
                case 2:
                    return fragment_history.newInstance();
            }
            return fragment_main.newInstance();
        }

        @Override
        public int getCount() {
            // Must match the three titles and the cases of getItem.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return new String[] { "Home", "Redirects", "History" }[position];
        }
    }

    // The editors below start with no extras (extras mean edit mode) and report back with a result.
    public void quick(View v) {
        Intent plussimple = new Intent(main_tabactivity.this,
                newsimpleredirect.class);
        // Every editor uses request code 0, so the code alone does not tell which editor returned.
        startActivityForResult(plussimple, 0);
        // Called right after starting the activity so it applies to that transition, with one
        // animation for both enter and exit.
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }
    public void custom(View v) {
        Intent plusredirect = new Intent(main_tabactivity.this,
                newcustomredirect.class);
        startActivityForResult(plusredirect, 0);
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }

    public void folder(View v) {
        Intent plusfolderedirect = new Intent(main_tabactivity.this,
                newfolderedirect.class);
        startActivityForResult(plusfolderedirect, 0);
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }

    public void name(View t) {
        Intent plusnameredirect =
                new Intent(main_tabactivity.this,
                        newnameredirect.class);
        startActivityForResult(plusnameredirect, 0);
        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
    }

    public void organiser(View t) {
        // Built up front but started only if the paid check passes.
        final Intent plusdeleteempty =
                new Intent(main_tabactivity.this,
                        newemptyorganiser.class);
        AlertDialog.Builder Dialogbox = new AlertDialog.Builder(this);
        final String[] options = { "Delete empty folders" };
        Dialogbox.setTitle("Pick a new task");
        Dialogbox.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 0 is the index of the single option.
                if (which == 0) {
                    // Checked at pick time: the free version gets the paid-only dialog instead of
                    // the task.
                    if (myR.isPaid(main_tabactivity.this)) {
                        startActivityForResult(plusdeleteempty, 0);
                        overridePendingTransition(R.anim.window_uyp, R.anim.window_uyp);
                    } else {
                        dialogTypes.paidOnly(main_tabactivity.this).show();
                    }
                }
            }
        });
        Dialogbox.show();
    }

    /**
     * Compares class names, so it only detects RedirectRunner itself. Integer.MAX_VALUE asks for
     * the full list of running services.
     */
    public static boolean isMyServiceRunning(Context c) {
        ActivityManager manager =
                (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            // Fully qualified class names are compared, so a subclass or another service does not
            // count.
            if (RedirectRunner.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: the line "/dev/block/vold/179:1 /mnt/ext_sd vfat rw" matches; of its tokens
     * starting with "/", the device path contains "vold" and is dropped, so "/mnt/ext_sd" is
     * added. The HashSet drops duplicate paths.
     */
    public static HashSet<String> getRawExternalMounts() {
        final HashSet<String> out = new HashSet<String>();
        // Case-insensitive; "vold", then a listed filesystem, then "rw" must appear in that order,
        // since matches() tests the whole line.
        String reg =
                "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            final Process process =
                    new ProcessBuilder().command("mount")
                            .redirectErrorStream(true)
                            .start();
            // The whole output is read only after the process exits.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Chunks are decoded with the default charset and appended.
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        final String[] lines = s.split("\n");
        for (String line : lines) {
            // Lines mentioning asec are skipped even when they match the pattern.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        return out;
    }

    public void runall(View target) {
        Intent yintent = null;
        // Starts the service only if none is running; otherwise the user is told it already runs.
        if (!isMyServiceRunning(this)) {
            yintent =
                    new Intent(this,
                            RedirectRunner.class);
            startService(yintent);
        } else {
            // Does nothing: pressing the button only dismisses the dialog.
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
            new AlertDialog.Builder(this).setMessage("This task is already running!")
                    .setPositiveButton("Okey-dokey", dialogClickListener)
                    .show();
        }
    }
}
