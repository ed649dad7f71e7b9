/*
 * Fetches the current month's values from a JSON web service and stores any new dates in the "uf"
 * table. Each handled intent opens the writable database, builds the request path from the current
 * year and month, and queues a GET request on the application's shared request queue. The success
 * listener reads the "uf" object, whose keys are dates and whose values are the amounts. It
 * inserts each key the table lacks and then refreshes every placed instance of the app widget.
 * JSON and network errors are shown to the user as toasts.
 */
package com.bellavo.calculadorauf;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker service that fetches the current month's values from the web service and stores
 * them in the database.
 */
public class CurrencyAppService extends IntentService {
    private static final String TAG = CurrencyAppService.class.getSimpleName();
    /**
     * Assigned in onHandleIntent before the request is queued, and read later by the success
     * listener when the response arrives.
     */
    private SQLiteDatabase db;

    public CurrencyAppService() {
        super("CurrencyAppService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent()");

        db = CurrencyAppDbHelper.getInstance(this).getWritableDatabase();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Calendar.MONTH is zero based, so one is added; in March the path ends in year/3 rather
        // than year/2.
        String url = "https://rates-service.example/main/monthly_as_json/"
                + calendar.get(Calendar.YEAR)
                + "/"
                + (calendar.get(Calendar.MONTH) + 1);

        Log.i(TAG, "onHandleIntent() fetching from " + url);
        // Volley runs this request asynchronously. The listeners fire later, after onHandleIntent
        // has returned.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            JSONObject values = response.getJSONObject("uf");
                            // Each key of the "uf" object is a date string and its value is stored
                            // as text; an empty object inserts nothing but still refreshes the
                            // widget.
                            for (int i = 0; i < values.length(); i++) {
                                ContentValues cv = new ContentValues();
                                cv.put("date", values.names().getString(i));
                                cv.put("value", values.get(values.names().getString(i)).toString());

                                String query = "date=?";
                                String[] args = {values.names().getString(i)};
                                String[] columns = {"_id",
                                        "date",
                                        "value"
                                };
                                // Looks up the date first so a repeated fetch of the same month
                                // skips rows already stored instead of adding duplicates.
                                Cursor c = db.query("uf", columns, query, args, null, null, null, null);
                                // only store dates that are not in the database yet
                                if (c.getCount() == 0) {
                                    // SQLiteDatabase.insert returns -1 when the row could not be
                                    // written, and that number is only logged.
                                    long rowId = db.insert("uf", null, cv);
                                    Log.i(TAG, "Inserted: " + rowId + " key = " + values.names().getString(i) + " value = " + values.get(values.names().getString(i)));
                                }
                                // Closed on every pass, whether or not a row was inserted, so a
                                // month's worth of lookups does not leave cursors open.
                                c.close();
                            }
                            Log.i(TAG, "fetchValues(): values inserted");

                            // Update widget, now that the new values are stored: the provider fills
                            // in every instance of this widget with today's value, the date and the
                            // taps.
                            Context context = CurrencyAppService.this;
                            AppWidgetManager manager = AppWidgetManager.getInstance(context);
                            ComponentName watchWidget =
                                    new ComponentName(context, CalculadoraUfAppWidgetProvider.class);
                            // Calls the provider's onUpdate directly with all widget ids
                            // registered for it, instead of sending an update broadcast.
                            new CalculadoraUfAppWidgetProvider().onUpdate(context, manager,
                                    manager.getAppWidgetIds(watchWidget));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure stops the loop, so dates already inserted stay
                            // stored but the widget is not refreshed.
                            Context context = getApplicationContext();
                            Toast toast = Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
        );
        CalculadoraUfApplication.getInstance().addToRequestQueue(jsonObjReq);
    }
}
