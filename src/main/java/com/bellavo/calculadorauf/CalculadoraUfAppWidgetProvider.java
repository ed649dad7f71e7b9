/*
 * Refreshes every placed home-screen widget. Tapping the button or anywhere on the layout opens
 * CurrencyApp. The text shows today's UF value, taken from the application, and today's date
 * written out in Spanish.
 */
package com.bellavo.calculadorauf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;

public class CalculadoraUfAppWidgetProvider extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      Intent intent = new Intent(context, CurrencyApp.class);
      // Request code 0 and no flags give every widget the same PendingIntent, since the intent is
      // identical each time.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 0, intent, 0);

      RemoteViews remoteViews =
          new RemoteViews(context.getPackageName(), R.layout.appwidget_provider_layout);
      remoteViews.setOnClickPendingIntent(R.id.button1, pendingIntent);
      remoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
      Date current_date = new Date();
      // getFormatted always yields two decimals, with '.' grouping and ',' as the decimal mark, so
      // a value of 28123.456 shows as "$28.123,46".
      remoteViews.setTextViewText(R.id.widget_current_value,
        "$"+CurrencyAppHelper.getFormatted(
          CalculadoraUfApplication.getInstance()
            .getUFValueForDate(current_date),
          true));
      remoteViews.setTextViewText(R.id.widget_welcome2,
        CurrencyAppHelper.getFormattedLongDate(current_date));

      appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
  }
}
