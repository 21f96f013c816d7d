package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetSentence extends AppWidgetProvider {

    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";
    public static final String WIDGET_STACK_ACTION = "StackAction";

    /**
     * Binds the stack view to WidgetService for one widget and routes item taps through a
     * broadcast back to this provider.
     */
    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_design_sentence);
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI in its data makes each widget id's intent distinct, so each
        // widget gets its own adapter instead of a shared one.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        view.setRemoteAdapter(R.id.widget_design_stack, intent);
        view.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
        Intent onClickIntent = new Intent(context, WidgetSentence.class);
        onClickIntent.setAction(WIDGET_STACK_ACTION);
        // One template for all items; each item adds its position through a fill-in intent built
        // in WidgetService.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context,
                0, onClickIntent, 0);
        view.setPendingIntentTemplate(R.id.widget_design_stack, onClickPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //appWidgetIds holds the ids of the app widgets to update.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Drops the stored table choice of each removed widget so stale keys do not build up.
            WidgetSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        //runs when first app widget is created (for example the first time user add this widget to his home screen).
    }

    @Override
    public void onDisabled(Context context) {
        //runs when none of app widgets on user's home screen (for example the last one is removed).
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //onReceive receives all messages(apply,delete,update...).
        int itemPosition = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
        // Only stack taps start the app; every other broadcast falls through to the default
        // handling below.
        if (WIDGET_STACK_ACTION.equals(intent.getAction())) {
            //the tapped widget's id, added to the template by WidgetService's fill-in intent.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences pref = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);
            //falls back to the default table in case user didn't set Widget's configuration
            String ConfigTable = pref.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetId, WidgetService.DEFAULT_TABLE);
            //to start app when Widget's ListView Item is pressed.
            Intent appIntent = new Intent();
            appIntent.setClassName("com.developer.android.rich.bsm.learngermanlanguage", "com.developer.android.rich.bsm.learngermanlanguage.OOpenActivity");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.putExtra("SentencesMode", "Widget");
            appIntent.putExtra("SentencesTable", ConfigTable);
            appIntent.putExtra("SentencesNum", itemPosition);
            context.startActivity(appIntent);
        }
        // Keeps AppWidgetProvider's dispatch to onUpdate, onDeleted and the other callbacks.
        super.onReceive(context, intent);
    }

}
