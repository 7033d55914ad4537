package org.garvivo.android.shibachinbattery.calc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.activity.BaseActivity;

/**
 * 電卓
 * Four functions; operations chain left to right, so 2 + 3 x 4 = 20.
 */
public class Calculator extends BaseActivity {

    private TextView display;
    // The result so far, or null before the first operand.
    private BigDecimal total = null;
    // The operator waiting for its right operand: "+", "-", "x" or "/".
    private String operator = null;
    // The number being typed.
    private String input = "";
    // After "=", the next digit starts a new number instead of extending the result.
    private boolean showingResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calculator);
        display = findViewById(R.id.TextDisplay);
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every key of the layout calls this (android:onClick); the key's tag names it.
     */
    public void onKey(View view) {
        playClickFeedback();
        // Tags are "C", a digit, ".", "=" or an operator; any other tag is taken as an operator.
        String key = (String) view.getTag();

        if ("C".equals(key)) {
            clear();
            display.setText("0");
        } else if (key.equals(".") || Character.isDigit(key.charAt(0))) {
            if (showingResult) {
                input = "";
                showingResult = false;
            }
            // A second dot in one number is ignored.
            if (key.equals(".") && input.contains(".")) {
                return;
            }
            // A leading dot becomes "0.": typing . then 5 shows 0.5.
            input = (input.isEmpty() && key.equals(".")) ? "0." : input + key;
            display.setText(input);
        } else {
            // Without new input an operator key only replaces the pending one: 2 + x 3 = gives 6.
            if (!input.isEmpty()) {
                // The first operand, or the result carried over from "=", starts a new total
                // without applying anything.
                total = (total == null || operator == null) ? new BigDecimal(input) : apply(total, operator, new BigDecimal(input));
                input = "";
                // Only a division by zero leaves total null here; all state resets and the error
                // shows.
                if (total == null) {
                    clear();
                    display.setText(R.string.calc_error);
                    return;
                }
            }
            // An operator before any number does nothing.
            if (total == null) {
                return;
            }
            // 1.50 shows as 1.5, and 100 stays 100 rather than 1E+2.
            String result = total.stripTrailingZeros().toPlainString();
            display.setText(result);
            if ("=".equals(key)) {
                // The result becomes the input: an operator next continues from it, a digit
                // replaces it.
                input = result;
                total = null;
                operator = null;
                showingResult = true;
            } else {
                operator = key;
            }
        }
    }

    // null for a division by zero
    private static BigDecimal apply(BigDecimal left, String op, BigDecimal right) {
        switch (op) {
            case "+":
                return left.add(right);
            case "-":
                return left.subtract(right);
            case "x":
                return left.multiply(right);
            default:
                if (right.signum() == 0) {
                    return null;
                }
                // DECIMAL64 keeps 16 significant digits, half-even: 1 / 3 gives
                // 0.3333333333333333.
                return left.divide(right, MathContext.DECIMAL64);
        }
    }

    private void clear() {
        total = null;
        operator = null;
        input = "";
        showingResult = false;
    }
}
