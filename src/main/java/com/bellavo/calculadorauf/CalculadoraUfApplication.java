package com.bellavo.calculadorauf;

import android.app.Application;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The application object: one Volley queue for the whole process, and the stored UF values by day.
 */
public class CalculadoraUfApplication extends Application {
  private static final String SERVICE_URL = "https://rates-service.example";
  private static CalculadoraUfApplication mInstance;
  private RequestQueue mRequestQueue;

  @Override
  public void onCreate() {
    super.onCreate();
    mInstance = this;
  }

  public static synchronized CalculadoraUfApplication getInstance() {
    return mInstance;
  }

  /**
   * Created on the first request. The system property rates.service.url, when set, replaces the
   * rates service's address in every request.
   */
  public <T> void addToRequestQueue(Request<T> req) {
    if (mRequestQueue == null) {
      mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
          String url = System.getProperty("rates.service.url");
          return url == null ? originalUrl : originalUrl.replace(SERVICE_URL, url);
        }
      }));
    }
    mRequestQueue.add(req);
  }

  /**
   * The value stored for the day of date (key yyyy-MM-dd, as the service sends it), or null.
   */
  public BigDecimal getUFValueForDate(Date date) {
    Cursor cursor = CurrencyAppDbHelper.getInstance(this).getReadableDatabase().query(
            CurrencyAppContract.Currency.TABLE_NAME,
            new String[]{CurrencyAppContract.Currency.COLUMN_NAME_VALUE},
            CurrencyAppContract.Currency.COLUMN_NAME_DATE + "=?",
            new String[]{new SimpleDateFormat("yyyy-MM-dd").format(date)},
            null, null, null);
    try {
      return cursor.moveToFirst() ? new BigDecimal(cursor.getString(0)) : null;
    } finally {
      cursor.close();
    }
  }
}
