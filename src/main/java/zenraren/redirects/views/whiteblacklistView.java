/*
 * A LinearLayout that inflates either the blacklist or the whitelist layout into itself and keeps
 * the SaveDevice it was built for, returned by getDevice. Its width matches the parent and its
 * height is fixed at 50dp, converted to pixels by Util.dptopx.
 */
package zenraren.redirects.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import zenraren.redirects.app.Util;
import zenraren.redirects.app.myR;
import zenraren.redirects.variables.SaveDevice;

public class whiteblacklistView extends LinearLayout {
    SaveDevice thisdevice;

    public whiteblacklistView(Context context, SaveDevice device, ViewGroup contentView, boolean attachToRoot, boolean blacklist) {
        super(context);
        thisdevice = device;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view;
        // With attachToRoot true and a non-null contentView, inflate returns contentView itself,
        // not the new layout, so the cast and addView then act on contentView.
        if(blacklist)view = (LinearLayout) inflater.inflate(myR.layout.view_blacklist, contentView, attachToRoot);
        else view = (LinearLayout) inflater.inflate(myR.layout.view_whitelist, contentView, attachToRoot);
        addView(view);
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, Util.dptopx(context,50.0F));
        setLayoutParams(params);
    }

    public SaveDevice getDevice() {
        return thisdevice;
    }

}
