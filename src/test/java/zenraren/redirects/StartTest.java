/*
 * Drives the app's start under Robolectric as a tap would: it resolves the launcher intent, builds
 * the splash activity, moves its intro pager to the last page, clicks "Get started", then builds
 * the activity from the intent that click recorded and checks its three action-bar tabs. The print
 * method dumps each screen's tab labels and visible texts to standard output between steps.
 */
package zenraren.redirects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenraren.redirects.activities.main_tabactivity;
import zenraren.redirects.activities.splash;

/**
 * The start as a user's tap makes it: the launcher activity, the intro pages of a first run and
 * their last button, then the main screen. Also the README's start command, which prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsIntroThenMainScreenWithThreeTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(splash.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splash.class, launch).setup().get();
        // Advances the main looper's clock by three seconds, so delayed posts due in that window
        // run before the pager's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(splash);

        ViewPager pager = (ViewPager) splash.findViewById(com.zenraren.redirectspaid.R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The last page index is count minus one; with four pages this selects item 3, where "Get
        // started" is then looked up.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        print(splash);
        View getStarted = Screens.findByText(pager, "Get started");
        getStarted.performClick();

        // Robolectric records started intents instead of launching them, so the next activity is
        // built by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(main_tabactivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AppCompatActivity main = Robolectric.buildActivity(main_tabactivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar bar = main.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        print(main);
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("Run all redirects"));
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        // Tab labels are printed only for an AppCompatActivity whose support action bar exists;
        // other screens print texts alone.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            for (int i = 0; i < bar.getTabCount(); i++) System.out.println("  [tab] " + bar.getTabAt(i).getText());
        }
        for (String text : Screens.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
