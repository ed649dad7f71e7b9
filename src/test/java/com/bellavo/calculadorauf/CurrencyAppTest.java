/*
 * Checks CurrencyApp's start-up and how its fetches treat the rates service's replies, reading the
 * app's SQLite table directly. Each explicit fetchValues(year, month) here follows
 * beforeFetchValues, and the fetch counts as finished once the progress dialog stops showing. The
 * service's address is switched through the rates.service.url property and set back afterwards, so
 * later tests reach the shared service.
 */
package com.bellavo.calculadorauf;

import static com.bellavo.calculadorauf.TestSupport.SERVICE;
import static com.bellavo.calculadorauf.TestSupport.date;
import static com.bellavo.calculadorauf.TestSupport.launch;
import static com.bellavo.calculadorauf.TestSupport.launchWithTodaysValue;
import static com.bellavo.calculadorauf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Opening the app, the first-start load, fetch failures and the debug menu. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyAppTest {
  private final LocalDate today = LocalDate.now();

  /**
   * Counts the rows of the values table, read through the app's helper.
   */
  private static long rows(Context context) {
    SQLiteDatabase db = CurrencyAppDbHelper.getInstance(context).getReadableDatabase();
    return DatabaseUtils.queryNumEntries(db, CurrencyAppContract.Currency.TABLE_NAME);
  }

  @Test
  public void opensWithToolbarCalculatorAndAd() {
    // Cleared first, so the later not-null check proves that launching sets the tracker.
    CurrencyApp.tracker = null;
    CurrencyApp app = launch();

    Toolbar toolbar = (Toolbar) app.findViewById(R.id.tool_bar);
    assertNotNull(toolbar.getLogo());
    assertEquals("Calculadora UF", toolbar.getTitle());
    // Page 0 of the pager is Tab1, which holds the calculator input and the ad.
    View tab = ((Tab1) app.pager.getAdapter().instantiateItem(app.pager, 0)).getView();
    assertNotNull(tab.findViewById(R.id.amount_from));
    assertTrue(tab.findViewById(R.id.adView) instanceof AdView);
    assertNotNull(CurrencyApp.tracker);
  }

  @Test
  public void firstStartLoadsThisMonthOnce() throws Exception {
    final CurrencyApp app = launch();
    final LocalDate nextMonth = today.plusMonths(1).withDayOfMonth(1);
    // After the 9th the service also publishes next month's first days, so the load must also
    // store a day of next month; up to the 9th, this month is enough.
    assertTrue(waitFor(() -> app.getUFValueForDate(date(today)) != null
        && (today.getDayOfMonth() <= 9 || app.getUFValueForDate(date(nextMonth)) != null)));
    assertTrue(app.prefs.getBoolean("initialValuesLoaded", false));

    // A second launch sends no request within 500 ms, so the initialValuesLoaded flag keeps the
    // first-start load from running again.
    int served = SERVICE.requests.size();
    launch();
    Thread.sleep(500);
    assertEquals(served, SERVICE.requests.size());
  }

  @Test
  public void fetchFailuresShowToastAndWriteNothing() throws Exception {
    final CurrencyApp app = launchWithTodaysValue();
    long stored = rows(app);

    // A month the service has no day for: no "uf" in the reply.
    app.beforeFetchValues();
    // Months are 0-based here, since (2015, 6) fetches July elsewhere; January 2014 comes before
    // the service's first day, so its reply has no "uf".
    app.fetchValues(2014, 0);
    assertTrue(waitFor(() -> !app.progressDialog.isShowing()));
    assertEquals("No se encontraron valores válidos", ShadowToast.getTextOfLatestToast());

    // A month whose "uf" object is empty: nothing to store.
    HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Answers every path with an empty "uf" object, on a free port.
    empty.createContext("/", exchange -> {
      byte[] body = "{\"uf\":{}}".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    empty.start();
    String url = System.getProperty("rates.service.url");
    // The app's URL rewriter reads this property on each request, so the next fetches go to this
    // server.
    System.setProperty("rates.service.url", "http://127.0.0.1:" + empty.getAddress().getPort());
    try {
      app.beforeFetchValues();
      app.fetchValues(2015, 6);
      assertTrue(waitFor(() -> !app.progressDialog.isShowing()));
      // An empty month adds no rows.
      assertEquals(stored, rows(app));

      // The service down.
      empty.stop(0);
      // With the server stopped, the request fails to connect, and the connection toast checked
      // below follows.
      app.beforeFetchValues();
      app.fetchValues(2015, 6);
      assertTrue(waitFor(() -> !app.progressDialog.isShowing()));
    } finally {
      System.setProperty("rates.service.url", url);
    }
    assertEquals("Hubo un problema en la conexión con el servidor", ShadowToast.getTextOfLatestToast());
    assertEquals(stored, rows(app));

    // A refetch keeps a stored day as it is.
    CurrencyAppDbHelper.getInstance(app).getWritableDatabase()
        .execSQL("UPDATE uf SET value = '1' WHERE date = ?", new Object[]{today.toString()});
    // Today is stored as 1 above; after the refetch's request is served, idling delivers the
    // reply, and the stored 1 must remain.
    int served = SERVICE.requests.size();
    app.fetchValues(date(today));
    assertTrue(waitFor(() -> SERVICE.requests.size() > served));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, app.getUFValueForDate(date(today)).intValue());
  }

  @Test
  public void debugMenuDeletesAndFetchesValues() throws Exception {
    final CurrencyApp app = launchWithTodaysValue();
    Toolbar toolbar = (Toolbar) app.findViewById(R.id.tool_bar);

    // The delete action empties the table at once; the fetch action refills it through the
    // service.
    toolbar.getMenu().performIdentifierAction(R.id.debug_delete_values, 0);
    assertEquals(0, rows(app));
    assertNull(app.getUFValueForDate(date(today)));

    toolbar.getMenu().performIdentifierAction(R.id.debug_fetch_values, 0);
    assertTrue(waitFor(() -> app.getUFValueForDate(date(today)) != null));
    assertFalse(rows(app) == 0);
  }
}
