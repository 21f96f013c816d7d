/*
 * Supplies the rows of a widget's stack view, each showing a German sentence, a divider and the
 * matching Arabic text from the table chosen for that widget. onGetViewFactory builds one
 * widget_factory per adapter intent. Its constructor reads the widget id, looks up the stored
 * table name, and loads both columns once. If that table is not listed in All_Tables, a random
 * listed table is picked and stored for the widget. getViewAt attaches the row position and widget
 * id as fill-in extras that WidgetSentence reads when a row is tapped.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService
{
    /**
     * Used when a widget has no stored table, both here and in WidgetSentence.onReceive.
     */
    public static final String DEFAULT_TABLE = "A2_07";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new widget_factory(getApplicationContext(), intent);
    }

    class widget_factory implements RemoteViewsService.RemoteViewsFactory
    {
        /**
         * Parallel to germanData: index i of each list is the same sentence row, and getViewAt
         * reads both at one position.
         */
        private final ArrayList<String> arabData;
        private final ArrayList<String> germanData;
        private final Context context;
        /**
         * Kept so each row's fill-in intent can report which widget was tapped.
         */
        private final int widgetId;

        widget_factory(Context context, Intent intent)
        {
            this.context = context;
            //to get the widget's stored configuration.
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences pref = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE,
                    Context.MODE_PRIVATE);
            //falls back to DEFAULT_TABLE in case user didn't set Widget's configuration
            String ConfigTable = pref.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetId, DEFAULT_TABLE);
            germanData = new ArrayList<>();
            arabData = new ArrayList<>();
            //to check if the ConfigTable is available in the SQLiteDataBase.
            ArrayList<String> tables_list;
            ZipDataBaseHelper helper = new ZipDataBaseHelper(context);
            try
            {
                helper.createDatabase();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // The section names from All_Tables decide whether the stored table can be queried.
            tables_list = helper.getData("All_Tables", "sections");
            if (tables_list.contains(ConfigTable))
            {
                germanData.addAll(helper.getData(ConfigTable, "german"));
                arabData.addAll(helper.getData(ConfigTable, "arab"));
            } else
            {
                Random random = new Random();
                // The index falls in 0 to size minus 1; with 12 listed tables it is 0 to 11.
                int index = random.nextInt(tables_list.size());
                // The service's own preferences under the same file name, so the factory and the
                // other classes see this value.
                SharedPreferences.Editor prefs = getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE,
                        MODE_PRIVATE).edit();
                prefs.putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetId, tables_list.get(index));
                prefs.apply();
                //we have to reload pref to get the newly stored table.
                pref = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);
                ConfigTable = pref.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetId, DEFAULT_TABLE);
                germanData.addAll(helper.getData(ConfigTable, "german"));
                arabData.addAll(helper.getData(ConfigTable, "arab"));
            }
        }

        @Override
        public void onCreate()
        {

        }

        @Override
        public void onDataSetChanged()
        {

        }

        @Override
        public void onDestroy()
        {

        }

        @Override
        public int getCount()
        {
            // The row count follows the German list.
            return germanData.size();
        }

        @Override
        public RemoteViews getViewAt(int position)
        {
            String divider = getString(R.string.base_half_divider);
            // For example "Guten Morgen", a newline, the divider text, a newline, then the Arabic
            // row at the same position.
            String item = germanData.get(position) + "\n" + divider + "\n" + arabData.get(position);
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_design_layout);
            remoteView.setTextViewText(R.id.widget_design_layout, item);
            Intent extras = new Intent();
            extras.putExtra(WidgetSentence.EXTRA_ITEM_POSITION, position);
            extras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Fill-in adds the position and this widget's id to the template from WidgetSentence.
            remoteView.setOnClickFillInIntent(R.id.widget_design_layout, extras);
            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView()
        {
            // Returning null lets the system use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public long getItemId(int i)
        {
            // Ids are row positions; they stay stable because the lists do not change after the
            // constructor.
            return i;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }
    }
}
