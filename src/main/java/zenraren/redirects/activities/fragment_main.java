/*
 * Shows the main page from the activity_main layout inside a scroll view, hiding the free version
 * card when myR.isPaid reports a paid install. setInsets pads the scroll view by the system bar
 * insets; clipToPadding off lets content scroll under that padding.
 */
package zenraren.redirects.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import zenraren.redirects.app.myR;

public class fragment_main extends Fragment {


    public static fragment_main newInstance() {

        fragment_main fragment = new fragment_main();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(myR.layout.activity_main, container, false);
        return rootView;
    }

    int maxPadding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScrollView list = (ScrollView) view.findViewById(myR.id.mainscroll);

        // The card is only hidden here, so free installs keep it visible as inflated from the
        // layout.
        if (myR.isPaid(getActivity())){
            ((CardView) view.findViewById(myR.id.linearLayoutfree)).setVisibility(View.GONE);
        }

        // Without this the scroll content would be clipped at the padding that setInsets adds
        // below.
        list.setClipToPadding(false);

        setInsets(getActivity(), list);
    }


    /**
     * On KitKat and later, SystemBarTintManager reports the right and bottom system bar insets in
     * pixels, and the view gets those as right and bottom padding; the left and top padding are
     * set to zero. On earlier versions the view's padding is left unchanged.
     */
    public static void setInsets(Activity context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            SystemBarTintManager tintManager = new SystemBarTintManager(context);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            view.setPadding(0, 0, config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }


}
