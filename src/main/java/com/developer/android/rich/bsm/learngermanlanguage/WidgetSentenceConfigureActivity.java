/*
 * Lets the user choose which sentence table a home-screen widget shows, and binds the widget to
 * WidgetService. onCreate reads the widget id, presets a cancelled result, and fills the spinner
 * with titles from All_Tables while array_tables holds the matching section names at the same
 * indexes. configureDone maps the spinner position to a section name and saves it under
 * DATABASE_WIDGET_TABLE plus the widget id. It then redraws the widget and returns RESULT_OK.
 * WidgetSentence and WidgetService read the same preference file and key format, and
 * deleteTitlePref removes the key when a widget is deleted.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

public class WidgetSentenceConfigureActivity extends Activity {

    public static final String SQLITE_ARCHIVES = "All_Tables";
    /**
     * Name of the SharedPreferences file shared with WidgetSentence and WidgetService.
     */
    public static final String DATABASE_WIDGET_BASE = "LearnGermanWidget";
    /**
     * Key prefix joined with the widget id, so widget 42 stores its table under "WidgetTable_42".
     */
    public static final String DATABASE_WIDGET_TABLE = "WidgetTable_";

    /**
     * Section names in the same row order as the spinner's titles; configureDone relies on both
     * lists sharing indexes.
     */
    private ArrayList<String> array_tables = new ArrayList<String>();
    private Spinner spinner_tables;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //set full screen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.widget_sentence_configure);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        //if the button is pressed, the 'result' of 'this configure activity'
        //will be returned to the AppWidgetManager service,(this is to add the app_widget)if Done fail to execute(pressed back button).
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is cancelled until configureDone replaces it, so leaving with the back button
        // means the host does not add the widget.
        setResult(RESULT_CANCELED, resultValue);
        //if the intent is a widget's configure activity, all extras must have been found.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish only schedules closing; the rest of onCreate still runs.
            finish();
        }
        spinner_tables = findViewById(R.id.widget_spinner);
        ZipDataBaseHelper helper = new ZipDataBaseHelper(getApplicationContext());
        try {
            // Copies the bundled database into the app's databases folder when it is not there
            // yet, so the queries below have a file to read.
            helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the database file is missing, each of these lists holds the single base_data text
        // instead of rows.
        ArrayList<String> array_titles = helper.getFullData(SQLITE_ARCHIVES, "titles");
        array_tables = helper.getFullData(SQLITE_ARCHIVES, "sections");
        //to fill the spinner with the table titles.
        ArrayAdapter<String> adapter_languages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_titles);
        spinner_tables.setAdapter(adapter_languages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied again each time the activity comes back to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Called from WidgetSentence.onDeleted for each removed widget; apply writes the change
     * asynchronously.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(DATABASE_WIDGET_BASE,
                Context.MODE_PRIVATE).edit();
        prefs.remove(DATABASE_WIDGET_TABLE + appWidgetId);
        prefs.apply();
    }

    public void configureDone(View v) {
        int SpinnerPosition = spinner_tables.getSelectedItemPosition();
        // The spinner position indexes array_tables, e.g. the third title selects the third
        // section name.
        String SpinnerTable = array_tables.get(SpinnerPosition);
        SharedPreferences.Editor prefs = getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
        prefs.putString(DATABASE_WIDGET_TABLE + appWidgetId, SpinnerTable);
        prefs.apply();
        //now update Widget's UI
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_design_sentence);
        Intent adapter = new Intent(this, WidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI in its data makes each widget's adapter intent distinct,
        // because extras alone do not distinguish intents.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        Intent onClickIntent = new Intent(this, WidgetSentence.class);
        onClickIntent.setAction(WidgetSentence.WIDGET_STACK_ACTION);
        // This broadcast is only a template; each row's fill-in intent from WidgetService adds its
        // position and widget id.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(this, 0, onClickIntent, 0);
        remoteViews.setPendingIntentTemplate(R.id.widget_design_stack, onClickPendingIntent);
        remoteViews.setRemoteAdapter(R.id.widget_design_stack, adapter);
        remoteViews.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
        // The widget is drawn here, because the system does not call onUpdate for a widget added
        // through its configure activity.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        Intent finish_intent = new Intent();
        finish_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(Activity.RESULT_OK, finish_intent);
        finish();
    }

}
