/*
 * Main activity. onCreate opens the shared database and sets up a one-tab pager. onStart downloads
 * the current month's UF values once per install, plus the next month's from the 10th on, then
 * schedules a daily AlarmReceiver broadcast and starts analytics tracking. fetchValues asks the
 * rates service for one month, inserts each date not yet stored, then asks the Tab1 at pager
 * position 0 to activate its calculator. The writable database, the static tracker and the
 * progress dialog are shared between the lifecycle methods and the request callbacks.
 */
package com.bellavo.calculadorauf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyApp extends ActionBarActivity {
  private static final String TAG = CurrencyApp.class.getSimpleName();
  private Toolbar mToolbar;

  // Views, Adapters and Collections
  private RecyclerView rv;
  private List<Day> days;

  // boolean
  boolean calculatorIsActive = false;
  boolean initialValuesLoaded;
  private SQLiteDatabase db;

  /**
   * Titles and tab count passed to ViewPagerAdapter: a single tab labelled "UF".
   */
  CharSequence Titles[]={"UF"};
  int Numboftabs =1;

  // Google Analytics
  public static Tracker tracker;
  /**
   * Both are static and are set in onStart after the initial fetches are queued. The fetch
   * callbacks send exception hits through tracker; Volley delivers those callbacks on the main
   * thread, after onStart has returned.
   */
  public static GoogleAnalytics analytics;

  /**
   * Opened in onCreate. The only key used is "initialValuesLoaded", which makes the first download
   * happen once per install.
   */
  SharedPreferences prefs = null;

  //pager adapter
  ViewPagerAdapter adapter;
  /**
   * Created only by beforeFetchValues. Both request callbacks dismiss it when it is present and
   * showing, so it stays null for fetches started from onStart or the menu.
   */
  ProgressDialog progressDialog;

  BigDecimal current_value;

  /**
   * Captured when the activity object is built, so onStart's day-of-month test uses the creation
   * time, not the moment onStart runs.
   */
  Calendar rightNow = Calendar.getInstance();
  // view pager
  SlidingTabLayout tabs;
  ViewPager pager;
  Date current_date = new Date();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    prefs = this.getSharedPreferences("com.example.demo.currencyapp", Context.MODE_PRIVATE);

    CurrencyAppDbHelper app_helper = CurrencyAppDbHelper.getInstance(this);
    // Kept open for the activity's lifetime; the response callback and the debug delete item both
    // write through it.
    db = app_helper.getWritableDatabase();

    setContentView(R.layout.activity_currency_app);

    mToolbar = (Toolbar) findViewById(R.id.tool_bar);
    mToolbar.setLogo(R.drawable.icon_toolbar);

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    adapter =  new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

    // Assigning ViewPager View and setting the adapter
    pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(adapter);
  }

  protected void activateCalculator() {
    // Position 0 must hold a Tab1, or the cast below throws ClassCastException. A reply can come
    // before the pager has made the tab's view; the tab then activates itself in onViewCreated.
    Tab1 fragment = (Tab1)pager.getAdapter().instantiateItem(pager, 0);
    if (fragment.getView() != null) {
      fragment.activateCalculator();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    initialValuesLoaded = prefs.getBoolean("initialValuesLoaded", false);
    // fetch values if necessary
    if (!initialValuesLoaded) {
      Log.w(TAG, "onStart() will do initial load");

      fetchValues(new Date());
      // fetch next month too from the 10th day of the month on
      if (rightNow.get(Calendar.DAY_OF_MONTH) > 9) {
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.setTime(new Date());
        // Calendar rolls the year over, so adding one month to December gives January of the next
        // year; year and month are both read from the shifted calendar.
        nextMonth.add(Calendar.MONTH, 1);
        fetchValues(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH));
      }

      // The flag is written as soon as the requests are queued, before any reply arrives, so later
      // starts skip this block whatever the outcome.
      SharedPreferences.Editor edit = prefs.edit();
      edit.putBoolean("initialValuesLoaded", true);
      edit.commit();
    }
    // Runs on every start; setRecurringAlarm replaces the earlier alarm instead of adding one.
    setRecurringAlarm(getApplicationContext());

    analytics = GoogleAnalytics.getInstance(this);
    // 30 minutes dispatch period
    analytics.setLocalDispatchPeriod(60*30);

    tracker = analytics.newTracker("UA-XXXXXXXX-X");

    tracker.enableExceptionReporting(true);
    tracker.enableAdvertisingIdCollection(true);
    tracker.enableAutoActivityTracking(true);

    tracker.send(new HitBuilders.AppViewBuilder().build());
    Log.i(TAG, "getResources().getDisplayMetrics().density "+getResources().getDisplayMetrics().density);

  }

  protected BigDecimal getUFValueForDate(Date date) {
    return ((CalculadoraUfApplication) getApplicationContext()).getUFValueForDate(date);
  }

  /**
   * Formats a value for an editable field, with '.' as the decimal mark and no grouping. With
   * decimal true, 28123.456 gives "28123.46" (at most two fraction digits, trailing zeros
   * dropped); with false it gives "28123". CurrencyAppHelper.getFormatted, by contrast, adds '.'
   * grouping.
   */
  protected String getFormattedforEdit(BigDecimal value, boolean decimal) {
    try {
      DecimalFormat formatter = new DecimalFormat();
      DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
      symbols.setDecimalSeparator('.');

      formatter.setGroupingUsed(false);
      formatter.setDecimalFormatSymbols(symbols);

      if (decimal) {
        formatter.setMaximumFractionDigits(2);
      } else {
        formatter.setMaximumFractionDigits(0);
      }

      return formatter.format(value);

    } catch (NullPointerException npe) {
      return "";
    }
  }

  /**
   * Reduces the date to its year and zero-based month, then delegates.
   */
  public void fetchValues(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    fetchValues(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
  }

  /**
   * Queues a GET on the application's shared Volley queue and returns at once; the listeners below
   * run later.
   */
  public void fetchValues(int year, int month) {
    Log.i(TAG, "fetchValues(year,month)");
    // Calendar.MONTH is zero-based, so month+1 puts the calendar month in the URL: December (11)
    // requests ".../year/12".
    String url = "https://rates-service.example/main/monthly_as_json/"+year+"/"+(month+1);

    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            Request.Method.GET, url, null, new Response.Listener<JSONObject> () {
              @Override
              public void onResponse(JSONObject response) {
                try {
                  // Expects an object "uf" whose keys are dates; each value is stored as text. A
                  // missing key throws JSONException, which is handled below.
                  JSONObject new_values = response.getJSONObject("uf");
                  ContentValues cv;
                  for(int i = 0; i < new_values.length(); i++) {
                    cv = new ContentValues();
                    cv.put("date", new_values.names().getString(i));
                    cv.put("value", new_values.get(new_values.names().getString(i)).toString());

                    String[] projection = { CurrencyAppContract.Currency._ID,
                            CurrencyAppContract.Currency.COLUMN_NAME_DATE,
                            CurrencyAppContract.Currency.COLUMN_NAME_VALUE};
                    // Looks up the date first and inserts only when no row has it, so refetching a
                    // month leaves existing values unchanged. The unique index on date in
                    // CurrencyAppDbHelper also forbids duplicates.
                    Cursor cursor = db.query(CurrencyAppContract.Currency.TABLE_NAME,
                            projection,
                            CurrencyAppContract.Currency.COLUMN_NAME_DATE+"=?",
                            new String[]{new_values.names().getString(i)},
                                  null,null,null,null);

                    if (cursor.getCount() == 0) {
                            long inserted_id = db.insert(CurrencyAppContract.Currency.TABLE_NAME,
                                    null,
                                    cv);
                            Log.i(TAG, "Inserted: " + inserted_id + " key = " + new_values.names().getString(i)+" value = "+new_values.get(new_values.names().getString(i)));
                    }
                    cursor.close();
                  }
                  Log.i(TAG,"fetchValues(): values inserted");
                  // Reached only after every key of the month is processed; a JSONException skips
                  // it.
                  activateCalculator();
                } catch (JSONException e) {
                  e.printStackTrace();
                  // Parse failure: sends a non-fatal exception hit and shows a toast saying no
                  // valid values were found.
                  tracker.send(new HitBuilders.ExceptionBuilder()
                          .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                              .getDescription(Thread.currentThread().getName(), e))
                          .setFatal(false)
                          .build());
                  Toast.makeText(getApplicationContext(), "No se encontraron valores válidos", Toast.LENGTH_LONG).show();
                } finally {
                    // Should close dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
              }
            }, new Response.ErrorListener() {
                // Network or HTTP failure: dismisses the dialog, sends a non-fatal exception hit
                // and shows a toast about the server connection.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Should close dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    error.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), error))
                            .setFatal(false)
                            .build());
                    Toast.makeText(getApplicationContext(), "Hubo un problema en la conexión con el servidor", Toast.LENGTH_LONG).show();
                }
            });
    // Access the RequestQueue through your singleton class.
    CalculadoraUfApplication.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  /**
   * Shows a dialog that the next reply dismisses, success or failure; it must be called before
   * fetchValues for the dialog to close.
   */
  public void beforeFetchValues() {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("Obteniendo valores desde rates-service.example");
      progressDialog.show();
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_currency_app, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    // Debug items. The first refetches the current month, inserting only new dates. The second
    // empties the uf table, so the next fetch inserts every date again.
    if (id == R.id.debug_fetch_values) {
      fetchValues(new Date());
    }
    if (id == R.id.debug_delete_values) {
      db.execSQL("DELETE FROM uf");
    }

    return super.onOptionsItemSelected(item);
  }

  private void setRecurringAlarm(Context context) {
    Log.i(TAG, "setRecurringAlarm() called");

    Calendar updateTime = Calendar.getInstance();
    // Setting the GMT zone and then hour 11, minute 45 gives 11:45 GMT today, keeping the current
    // seconds and milliseconds.
    updateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    Intent downloader = new Intent(context, AlarmReceiver.class);
    // Each call uses the same request code and receiver intent with FLAG_CANCEL_CURRENT.
    // AlarmManager replaces an alarm for an equal intent, so repeated calls keep a single alarm.
    PendingIntent recurringDownload = PendingIntent.getBroadcast(context,
            0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
    updateTime.set(Calendar.HOUR_OF_DAY, 11);
    updateTime.set(Calendar.MINUTE, 45);
    // Inexact, roughly daily repeats that wake the device (RTC_WAKEUP) to broadcast to
    // AlarmReceiver.
    alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP,
            updateTime.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY, recurringDownload);
  }
}
