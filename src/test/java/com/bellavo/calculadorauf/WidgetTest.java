/*
 * Tests the daily refresh and the home-screen widget using Robolectric's shadows for alarms,
 * started services and widgets. The refresh runs from the launch's repeating alarm to its
 * broadcast, then to the started CurrencyAppService, then to the Volley reply that stores the
 * month and updates the widget.
 */
package com.bellavo.calculadorauf;

import static com.bellavo.calculadorauf.TestSupport.SERVICE;
import static com.bellavo.calculadorauf.TestSupport.date;
import static com.bellavo.calculadorauf.TestSupport.launchWithTodaysValue;
import static com.bellavo.calculadorauf.TestSupport.longDate;
import static com.bellavo.calculadorauf.TestSupport.shown;
import static com.bellavo.calculadorauf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Daily download and home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  private final LocalDate today = LocalDate.now();

  @Test
  public void dailyAlarmStartsServiceThatStoresMonth() throws Exception {
    final CurrencyApp app = launchWithTodaysValue();
    SQLiteDatabase db = CurrencyAppDbHelper.getInstance(app).getWritableDatabase();
    // Today is set to 1 before the widget is created, and then every row is deleted, so a widget
    // that later shows the service's value proves the service both stored the value and redrew the
    // widget.
    db.execSQL("UPDATE uf SET value = '1' WHERE date = ?", new Object[]{today.toString()});
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widget = widgets.createWidget(CalculadoraUfAppWidgetProvider.class, R.layout.appwidget_provider_layout);
    db.delete("uf", null, null);
    assertNull(app.getUFValueForDate(date(today)));

    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    // The alarm repeats once a day.
    assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    // Cleared so that the next started service is the one the alarm starts.
    shadowOf(app.getApplication()).clearStartedServices();
    alarm.operation.send();
    // Idling delivers the broadcast, whose receiver starts the service.
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app.getApplication()).getNextStartedService();
    assertEquals(CurrencyAppService.class.getName(), started.getComponent().getClassName());

    // Runs the service's work directly; the value is stored only after Volley's reply, hence the
    // wait.
    Robolectric.buildIntentService(CurrencyAppService.class, started).create().handleIntent();
    assertTrue(waitFor(() -> app.getUFValueForDate(date(today)) != null));
    assertEquals("$" + shown(SERVICE.valueOn(today)),
        ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_current_value)).getText().toString());
  }

  @Test
  public void widgetShowsTodaysValueAndOpensApp() throws Exception {
    CurrencyApp app = launchWithTodaysValue();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    View view = widgets.getViewFor(
        widgets.createWidget(CalculadoraUfAppWidgetProvider.class, R.layout.appwidget_provider_layout));
    // The widget shows "$" with no space, then the value with ',' before the decimals.
    assertEquals("$" + shown(SERVICE.valueOn(today)),
        ((TextView) view.findViewById(R.id.widget_current_value)).getText().toString());
    assertEquals(longDate(today), ((TextView) view.findViewById(R.id.widget_welcome2)).getText().toString());

    for (int id : new int[]{R.id.button1, R.id.widget_layout}) {
      // Both the button and the whole layout open CurrencyApp; each started activity is taken off
      // the list, so each click is checked on its own.
      view.findViewById(id).performClick();
      Intent opened = shadowOf(app.getApplication()).getNextStartedActivity();
      assertEquals(CurrencyApp.class.getName(), opened.getComponent().getClassName());
    }
  }
}
