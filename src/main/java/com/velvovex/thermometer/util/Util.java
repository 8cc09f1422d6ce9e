/*
 * Static helpers: an error alert with a fallback message, a check for numeric text, and Celsius
 * and Fahrenheit conversions rounded to two decimals.
 */
package com.velvovex.thermometer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvovex.thermometer.R;

import java.math.BigDecimal;

public class Util {

    public static void showErrorDialog(Context context, String msg) {

        // A null or empty message falls back to the dialog_error_msg resource, so the alert never
        // shows blank text.
        if (msg == null || msg.isEmpty()) {
            msg = context.getString(R.string.dialog_error_msg);
        }

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_error_title))
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The empty handler leaves only the button's default dismiss.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * True when text reads as a number with Double.valueOf; false for "", "-" or ".".
     */
    public static boolean isNumber(String text) {
        // Double.valueOf trims surrounding whitespace and accepts forms such as NaN, Infinity and
        // 1e3, so these also return true.
        try {
            Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double convertToF(double temp_c){

        // For example, 36.6 °C gives 1.8 * 36.6 + 32 = 97.88 before rounding.
        double temp_f = 1.8 * temp_c + 32;

        //keep two decimal
        return new BigDecimal(temp_f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double convertToC(double temp_f){

        // 5.0 keeps the division in floating point; for example, 100 °F gives 68 * 5 / 9 =
        // 37.777..., which rounds to 37.78.
        double temp_c = (temp_f - 32) * (5.0 / 9);

        //keep two decimal
        return new BigDecimal(temp_c).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
