/*
 * Converts amounts between UF and pesos for the app's current date. The hosting activity, cast to
 * CurrencyApp, supplies the values and the shared state. onCreateView inflates the layout, wires
 * the invert and date buttons and loads an ad. onViewCreated then either activates the calculator
 * at once, when a UF value for ca.current_date is already known, or asks the activity to fetch it.
 * activateCalculator copies that value into ca.current_value, fills the labels and installs
 * listeners so every edit runs calcUpdate. calcUpdate stores its result in
 * calculatorCurrentResultValue, which toggleInvert writes back into the input when the direction
 * flips.
 */
package com.bellavo.calculadorauf;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Tab1 extends Fragment {
    private static final String TAG = Tab1.class.getSimpleName();
    private View myFragmentView;

    /**
     * False means the input is in UF and the result in pesos; true reverses both, and it chooses
     * between multiplying and dividing in calcUpdate.
     */
    boolean isInverted = false;
    TextView calcResultTextBox;
    EditText calcFromTextBox;
    /**
     * Null until calcUpdate first succeeds; kept so toggleInvert can carry the converted amount
     * across when the direction flips.
     */
    BigDecimal calculatorCurrentResultValue;
    TextView calculatorFromDescriptionTextView;
    TextView calculatorResultDescriptionTextView;

    // Get app context
    CurrencyApp ca;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.tab_1, container, false);

        // Add listeners for buttons;
        Button buttonInvert = (Button)myFragmentView.findViewById(R.id.button_invert);
        Button buttonChangeDate = (Button)myFragmentView.findViewById(R.id.button_change_date);

        // The button toggles and also records an analytics event, unlike the tap on the result
        // text set up below.
        buttonInvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tab1.this.toggleInvert(v);
                // Build and send an Event.
                CurrencyApp.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Calculadora UI")
                        .setAction("click")
                        .setLabel("button_invert")
                        .build());
            }
        });

        buttonChangeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerFragment().show(getFragmentManager(), "DatePicker");
                // Build and send an Event.
                CurrencyApp.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Calculadora UI")
                        .setAction("click")
                        .setLabel("button_change_date")
                        .build());
            }
        });

        // Kept in fields because toggleInvert and calcUpdate read them long after this method
        // returns.
        calculatorFromDescriptionTextView = (TextView)myFragmentView.findViewById(R.id.calculator_from_description);
        calculatorResultDescriptionTextView = (TextView)myFragmentView.findViewById(R.id.calculator_result_description);
        calcResultTextBox = (TextView)myFragmentView.findViewById(R.id.calculator_result);
        calcFromTextBox = (EditText)myFragmentView.findViewById(R.id.amount_from);

        // Add listener to enable swapping of calculator values (UF vs Pesos)
        calcResultTextBox.setOnClickListener(new View.OnClickListener() {
            // Same toggle as the invert button, but no analytics event is sent for this tap.
            public void onClick(View v){Tab1.this.toggleInvert(v);}
        });

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdView mAdView = (AdView) myFragmentView.findViewById(R.id.adView);
        // Requests from the emulator and from the listed hashed device ID receive test ads instead
        // of live ones.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("6D9EA7D319314EBB846DD58A0D954F35") // Dell Streak
            .build();
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        return myFragmentView;
    }

    // Tasks to do when CalculatorFragment's view has been created
    public void onViewCreated(View view, Bundle savedInstanceState){
        // The cast of getActivity below requires the host to be a CurrencyApp; any other activity
        // makes it throw ClassCastException.
        super.onViewCreated(view, savedInstanceState);

        // Try to fetch required data
        ca = (CurrencyApp)getActivity();
        // With no cached value the calculator stays inactive here; this method only asks
        // fetchValues to retrieve the value and does not activate anything afterwards.
        if(ca.getUFValueForDate(ca.current_date) != null){
            activateCalculator();
        } else {
            Log.w(TAG,"onViewCreated() Did not find value for " +
                    ca.current_date + ", will try to fetch");
            ca.fetchValues(ca.current_date);
        }
    }

    public void activateCalculator() {
        Log.i(TAG, "activateCalculator() called");
        // Activate the UI
        TextView welcome1TextView = (TextView)myFragmentView.findViewById(R.id.welcome1);
        TextView welcome2TextView = (TextView)myFragmentView.findViewById(R.id.welcome2);
        ca.current_value = ca.getUFValueForDate(ca.current_date);
        // Zero is rejected as well as null because inverted mode divides by this value, and
        // BigDecimal.divide by zero throws ArithmeticException, which calcUpdate does not catch.
        if(ca.current_value != null && ca.current_value.compareTo(BigDecimal.ZERO) > 0) {
            TextView currentValueTextView =  (TextView)myFragmentView.findViewById(R.id.current_value);
            final ScrollView MainScrollView = (ScrollView)myFragmentView.findViewById(R.id.scrollview_main);
            currentValueTextView.setText(CurrencyAppHelper.getFormatted(ca.current_value, true));

            welcome1TextView.setText(CurrencyAppHelper.getFormattedLongDate(ca.current_date));
            welcome2TextView.setText("1 UF equivale a:");

            // Seeds the input with 1 so the first result equals the value of one UF. This setText
            // runs before the TextWatcher below is attached, so it does not trigger calcUpdate;
            // the explicit call at the end does.
            if (calcFromTextBox.getText().toString().length() <= 0) {
                calcFromTextBox.setText("1");
            }

            // Animations
            // TODO: Avoid unnecessary new instances and simplify code
            ValueAnimator colorFadeAnimation =
                    ObjectAnimator.ofInt(currentValueTextView, "textColor",
                            new int[]{0xffe9e9e9, getResources().getColor(R.color.highlight_value)});
            // ArgbEvaluator makes the animator blend each colour channel separately; interpolating
            // the packed int directly would pass through unrelated colours.
            colorFadeAnimation.setDuration(1350L);
            colorFadeAnimation.setEvaluator(new ArgbEvaluator());
            colorFadeAnimation.start();

            ValueAnimator colorFadeAnimation2 =
                    ObjectAnimator.ofInt(calcResultTextBox, "textColor",
                            new int[]{0xffe9e9e9, getResources().getColor(R.color.highlight_result)});
            colorFadeAnimation2.setDuration(1350L);
            colorFadeAnimation2.setEvaluator(new ArgbEvaluator());
            colorFadeAnimation2.start();

            // Bind calculateUpdate() rule when Editbox changes
            calcFromTextBox.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Fires on every change, including the setText done by toggleInvert, so a toggle
                // recomputes once from here and once from its own call.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    Tab1.this.calcUpdate();

                    /* Keep view anchored at the bottom
                     * This is especially useful when the summary view would otherwise be unreachable
                     * as no scrolling was possible
                     */
                    MainScrollView.scrollTo(0, MainScrollView.getBottom());
                }
            });

            calcFromTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });


            /* Keep view anchored at the bottom
             * Trigger when the keyboard is shown (which reduces screen by at least ~100 pixels)
             */
            MainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Root height minus scroll view height is the space taken by everything else,
                    // chiefly the keyboard. A 1920-pixel root with a 1200-pixel scroll view gives
                    // 720, above the 100 threshold, so it scrolls; a difference of 60 would not.
                    int heightDiff = MainScrollView.getRootView().getHeight()-MainScrollView.getHeight();
                    if (heightDiff > 100) {
                        Log.i(TAG, "onGlobalLayout(): Keyboard shown");
                        // Posting delays the scroll until the current layout pass is done, so it
                        // uses the final height.
                        MainScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                MainScrollView.scrollTo(0, MainScrollView.getBottom());
                            }
                        });
                    }
                }
            });
            calcUpdate();
        } else {
            Log.w(TAG,"activateCalculator() tried to activate, but no current_value has no value");
        }
    }
    /**
     * Flips the direction, swaps the unit labels, then puts the last result into the input. With a
     * UF value of 25000, input 1 in UF mode gives 25000 pesos; toggling puts 25000 in the input as
     * pesos, and the result becomes 25000 / 25000 = 1.00 UF.
     */
    public void toggleInvert(View v) {
        isInverted = ! isInverted;
        if(isInverted){
            calculatorFromDescriptionTextView.setText("Pesos");
            calculatorResultDescriptionTextView.setText("UF");
        } else {
            calculatorFromDescriptionTextView.setText("UF");
            calculatorResultDescriptionTextView.setText("Pesos");
        }
        // The flag is true when the value shown is in UF, matching decimal in calcUpdate.
        calcFromTextBox.setText(ca.getFormattedforEdit(calculatorCurrentResultValue, !isInverted));
        calcUpdate();
    }
    private void calcUpdate() {
        // Commas become dots because BigDecimal only accepts a dot as decimal separator, so "1,5"
        // is read as 1.5.
        String calculatorFromTemp = calcFromTextBox.getText().toString().replace(',', '.');

        try {
            BigDecimal calculatorFromTempBigDecimal = new BigDecimal(calculatorFromTemp);
            boolean decimal = true;
            // UF to pesos multiplies exactly and is shown without decimals. Pesos to UF divides,
            // rounding half up to two places (10 / 3 gives 3.33), and is shown with decimals.
            if (!isInverted) {
                decimal = false;
                calculatorCurrentResultValue = calculatorFromTempBigDecimal.multiply(ca.current_value);
            } else {
                calculatorCurrentResultValue = calculatorFromTempBigDecimal.divide(ca.current_value, 2, RoundingMode.HALF_UP);
            }

            Log.i(TAG, "calcUpdate(): calculatorCurrentResultValue = " + calculatorCurrentResultValue.toString());
            calcResultTextBox.setText(CurrencyAppHelper.getFormatted(calculatorCurrentResultValue, decimal));
        } catch (NullPointerException npe) {
            Toast.makeText(getActivity(), "No se pudo realizar el cálculo", Toast.LENGTH_LONG).show();
            calcResultTextBox.setText("?");
        } catch (NumberFormatException nfe) {
            // Unparsable number, might be written to in progress before finished
            if(calculatorFromTemp.length() > 0) {
                Toast.makeText(getActivity(), "Ingrese un numero válido", Toast.LENGTH_LONG).show();
            }
            calcResultTextBox.setText("?");
        }
    }
}
