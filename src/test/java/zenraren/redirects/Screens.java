/*
 * Test helpers over Robolectric's paused main looper and a view tree. idle runs the main-thread
 * work queued so far, and until alternates idle with a condition check so results posted from
 * background threads get delivered. texts and findByText walk a view's descendants depth-first.
 */
package zenraren.redirects;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a user sees and taps on a screen, for the tests. */
public class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work on other threads; fails after a minute. */
    public static void until(Callable<Boolean> done) throws Exception {
        // 3000 rounds with 20 ms sleeps give about a minute, plus whatever time the idles and
        // checks take.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static View findByText(View view, String text) {
        // Returns the first match in depth-first order; isShown also rejects a view with a hidden
        // ancestor.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
