package com.bellavo.calculadorauf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ratesservice.RatesService;

/**
 * What the tests and StartApp share: the rates service stand-in, started once with the app pointed
 * at it, CurrencyApp started as an installed app, and a wait for Volley's replies.
 */
final class TestSupport {
  static final RatesService SERVICE = new RatesService();

  static {
    try {
      System.setProperty("rates.service.url", SERVICE.start(0));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Starts CurrencyApp as a newly installed app: its manifest's permissions granted, and no
   * database helper left from an earlier test, as in a new process.
   */
  static CurrencyApp launch() {
    try {
      Field helper = CurrencyAppDbHelper.class.getDeclaredField("mInstance");
      helper.setAccessible(true);
      helper.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    return Robolectric.buildActivity(CurrencyApp.class).setup().get();
  }

  /** Starts CurrencyApp and waits until its first-start load has stored today's value. */
  static CurrencyApp launchWithTodaysValue() throws InterruptedException {
    final CurrencyApp app = launch();
    assertTrue(waitFor(() -> app.getUFValueForDate(date(LocalDate.now())) != null));
    return app;
  }

  /** A value as the app shows it: '.' groups thousands, ',' before 2 decimals. */
  static String shown(BigDecimal value) {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setGroupingSeparator('.');
    symbols.setDecimalSeparator(',');
    return new DecimalFormat("#,##0.00", symbols).format(value);
  }

  /** A day as the app shows it: "Viernes, 18 de diciembre de 2026". */
  static String longDate(LocalDate day) {
    String text = day.format(DateTimeFormatter.ofPattern("EEEE, d 'de' MMMM 'de' yyyy", new Locale("es")));
    return Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }

  static Date date(LocalDate day) {
    return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  /** Lets time pass on the main looper, where Volley delivers replies, until done holds (10 s at most). */
  static boolean waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
      Thread.sleep(25);
    }
    return done.getAsBoolean();
  }
}
