/*
 * Static formatting helpers used by the widget and the app. getFormatted renders amounts with '.'
 * grouping and ',' decimal separators; getFormattedLongDate writes a date in Spanish with its
 * first letter capitalized.
 */
package com.bellavo.calculadorauf;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CurrencyAppHelper {
  public static String getFormatted(BigDecimal value, boolean decimal) {
    DecimalFormat formatter = new DecimalFormat();
    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
    // With these symbols, 28123.456 becomes "28.123,46" and 5 becomes "5,00".
    symbols.setGroupingSeparator('.');
    symbols.setDecimalSeparator(',');

    formatter.setDecimalFormatSymbols(symbols);

    if (decimal) {
      formatter.setMaximumFractionDigits(2);
    } else {
      formatter.setMaximumFractionDigits(0);
    }

    // always show two decimals, regardless of the flag above
    formatter.setMaximumFractionDigits(2);
    formatter.setMinimumFractionDigits(2);

    return formatter.format(value);
  }

  public static String getFormattedLongDate(Date d) {

    // Spanish weekday and month names come out lowercase, so capitalize turns a leading "lunes"
    // into "Lunes".
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", new Locale("es"));

    return capitalize(sdf.format(d));
  }

  /**
   * Upper-cases only the first character; an empty string would throw, but the date pattern never
   * produces one.
   */
  private static String capitalize(String string) {
    return Character.toUpperCase(string.charAt(0))+string.substring(1);
  }
}
