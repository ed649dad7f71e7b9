/*
 * Drives the calculator tab of a freshly launched CurrencyApp and checks its text against values
 * computed by the shared rates service. Each test first waits for the result to fill, because
 * today's value arrives through a Volley reply on the main looper. The tests cover editing the
 * amount, inverting the units and picking another day.
 */
package com.bellavo.calculadorauf;

import static com.bellavo.calculadorauf.TestSupport.SERVICE;
import static com.bellavo.calculadorauf.TestSupport.launch;
import static com.bellavo.calculadorauf.TestSupport.longDate;
import static com.bellavo.calculadorauf.TestSupport.shown;
import static com.bellavo.calculadorauf.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ratesservice.RatesService;

/** Calculator, invert and change of date. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
  private final LocalDate today = LocalDate.now();
  private final BigDecimal value = SERVICE.valueOn(today);
  private CurrencyApp app;
  private EditText input;

  @Before
  public void startWithTodaysValue() throws Exception {
    app = launch();
    input = (EditText) app.findViewById(R.id.amount_from);
    // A non-empty result means today's value has reached the calculator; waitFor polls the main
    // looper for up to 10 s.
    assertTrue(waitFor(() -> text(R.id.calculator_result).length() > 0));
  }

  private String text(int id) {
    return ((TextView) app.findViewById(id)).getText().toString();
  }

  @Test
  public void convertsUfToPesosOnEachEdit() {
    assertEquals(longDate(today), text(R.id.welcome1));
    assertEquals("1 UF equivale a:", text(R.id.welcome2));
    assertEquals(shown(value), text(R.id.current_value));
    assertEquals("1", input.getText().toString());
    assertEquals(shown(value), text(R.id.calculator_result));

    // ',' is the decimal separator, and setting the text alone updates the result, so conversion
    // runs on each edit.
    input.setText("2,5");
    assertEquals(shown(value.multiply(new BigDecimal("2.5"))), text(R.id.calculator_result));

    input.setText("2,5x");
    assertEquals("?", text(R.id.calculator_result));
    assertEquals("Ingrese un numero válido", ShadowToast.getTextOfLatestToast());

    // Empty input also gives "?" but raises no new toast; only unparsable text warns.
    int toasts = ShadowToast.shownToastCount();
    input.setText("");
    assertEquals("?", text(R.id.calculator_result));
    assertEquals(toasts, ShadowToast.shownToastCount());
  }

  @Test
  public void invertSwapsUnitsAndDividesHalfUp() {
    app.findViewById(R.id.button_invert).performClick();
    assertEquals("Pesos", text(R.id.calculator_from_description));
    assertEquals("UF", text(R.id.calculator_result_description));
    // The field gets one UF in whole pesos, rounded half-even and ungrouped, so 24627.10 becomes
    // "24627".
    assertEquals(value.setScale(0, RoundingMode.HALF_EVEN).toPlainString(), input.getText().toString());

    // 1.005 UF in Pesos gives 1.01 UF, half up.
    input.setText(value.multiply(new BigDecimal("1.005")).toPlainString());
    // The pesos divided by value give exactly 1.005 UF; half up rounds this to 1,01, where
    // half-even would give 1,00.
    assertEquals("1,01", text(R.id.calculator_result));

    app.findViewById(R.id.calculator_result).performClick();
    assertEquals("UF", text(R.id.calculator_from_description));
    assertEquals("Pesos", text(R.id.calculator_result_description));
    // Swapping back moves the result into the field in plain form with a dot, not in its shown
    // form.
    assertEquals("1.01", input.getText().toString());
    assertEquals(shown(value.multiply(new BigDecimal("1.01"))), text(R.id.calculator_result));
  }

  private void pick(LocalDate day) {
    app.findViewById(R.id.button_change_date).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The picker's latest day is the service's last published one: the 9th of this month up to the
    // 9th, and after that the 9th of next month.
    assertEquals(RatesService.lastPublished(today), Instant.ofEpochMilli(picker.getDatePicker().getMaxDate())
        .atZone(ZoneId.systemDefault()).toLocalDate());
    // DatePicker months count from 0.
    picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void changeDateShowsStoredDayOrFetchesItsMonth() throws Exception {
    // The first-start load has already stored this month, so this day shows with no wait.
    LocalDate stored = today.withDayOfMonth(1);
    pick(stored);
    assertEquals(longDate(stored), text(R.id.welcome1));
    assertEquals(shown(SERVICE.valueOn(stored)), text(R.id.current_value));

    final LocalDate missing = LocalDate.of(2015, 7, 15);
    pick(missing);
    // A day that is not stored fetches its month behind the progress dialog, which closes once the
    // reply has been shown.
    assertSame(app.progressDialog, ShadowDialog.getLatestDialog());
    assertTrue(waitFor(() -> text(R.id.welcome1).equals(longDate(missing))));
    assertEquals(shown(SERVICE.valueOn(missing)), text(R.id.current_value));
    assertFalse(app.progressDialog.isShowing());
  }
}
