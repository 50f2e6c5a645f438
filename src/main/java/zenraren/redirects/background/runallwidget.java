/*
 * Home-screen widget provider. onUpdate binds each widget's click area to a broadcast that comes
 * back to this provider with a custom action. onReceive turns that broadcast into a RedirectRunner
 * start when isPaid allows it, and shows a Toast otherwise.
 */
package zenraren.redirects.background;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;

import zenraren.redirects.app.myR;
import zenraren.redirects.redirect.RedirectRunner;

public class runallwidget extends AppWidgetProvider {
	public static String YOUR_AWESOME_ACTION = "YourAwesomeAction";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Makes sure the redirects folder under the app's files directory exists whenever widgets
		// update.
		String pathData = context.getFilesDir()+"/redirects";
		File folder = new File(pathData);
		folder.mkdirs();
		Intent intent = new Intent(context, runallwidget.class);
		intent.setAction(YOUR_AWESOME_ACTION);
		// Request code 0 and no flags, so every update reuses the same PendingIntent for all
		// widget IDs.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), myR.layout.widget_runall);
		remoteViews.setOnClickPendingIntent(myR.id.widgetclick, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget broadcasts to onUpdate and the related
		// callbacks before the custom action is checked.
		super.onReceive(context, intent);
		Intent yintent = new Intent(context,RedirectRunner.class);
		if(intent.getAction().equals(YOUR_AWESOME_ACTION)){	
			if(myR.isPaid(context)){
				context.startService(yintent);
			}
			else{
				Toast.makeText(context, "You need to purchase the Pro version to use this widget!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
