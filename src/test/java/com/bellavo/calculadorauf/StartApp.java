package com.bellavo.calculadorauf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test of the jobs: the host's part only. Starts CurrencyApp
 * against the rates service stand-in and prints what the calculator shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    CurrencyApp app = TestSupport.launch();
    final TextView result = (TextView) app.findViewById(R.id.calculator_result);
    TestSupport.waitFor(() -> result.getText().length() > 0);
    for (int id : new int[]{R.id.welcome1, R.id.welcome2, R.id.current_value, R.id.amount_from,
        R.id.calculator_from_description, R.id.calculator_result, R.id.calculator_result_description}) {
      System.out.println(((TextView) app.findViewById(id)).getText());
    }
  }
}
