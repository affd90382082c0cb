/*
 * Recolors stock framework widgets to the app's palette by looking up Android's own resources and
 * views by name at run time. Overscroll drawables get a multiply tint of type_a, and alert dialog
 * parts and date and number pickers get type_b or the dialog_button drawable. Each public method
 * wraps its whole body in one try block that prints and swallows any exception, so a theme or
 * platform that lacks a looked-up name leaves the widget partly or wholly unstyled rather than
 * crashing. brandDatePicker feeds its inner pickers to brandNumberPicker, and both return their
 * argument so calls can be chained.
 */
package com.ixdezo.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixdezo.R;

import java.lang.reflect.Field;

public class Branding {
    public static void brandOverScrollGlowEffect(Activity activity) {
        try {
            Resources resources = activity.getResources();
            int color           = resources.getColor(R.color.type_a);

            // Android default resource for overscroll glow.
            int id = resources.getIdentifier("overscroll_glow", "drawable", "android");
            // getIdentifier gives 0 when the name is not found, and getDrawable then throws, which
            // the catch below absorbs.
            Drawable glow =  resources.getDrawable(id);
            // MULTIPLY combines the stock drawable's pixels with the brand color, so the glow
            // takes the brand hue.
            glow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            // Android default resource for overscroll edge.
            id          = resources.getIdentifier("overscroll_edge", "drawable", "android");
            Drawable edge =  resources.getDrawable(id);
            edge.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void brandAlertDialog(AlertDialog dialog) {
        try {
            Resources resources = dialog.getContext().getResources();
            // The framework views looked up below exist only once the dialog has built its
            // content, which AlertDialog does when it is first shown.
            View      view      = dialog.getWindow().getDecorView();
            int       color     = resources.getColor(R.color.type_b);

            // Android default resource for alert title.
            int       id            = resources.getIdentifier("alertTitle", "id", "android");
            TextView  alertTitle    = (TextView)view.findViewById(id);
            alertTitle.setTextColor(color);

            // Android default resource for underline separating the alert title.
            id                  = resources.getIdentifier("titleDivider", "id", "android");
            View  titleDivider  = view.findViewById(id);
            // Not every theme's alert layout has the divider, so it may be null.
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(color);
            }

            // Android default resource for the dialog list.
            id                      = resources.getIdentifier("select_dialog_listview", "id", "android");
            // This list exists only in item-list dialogs, hence the null check.
            ListView listView       = (ListView)view.findViewById(id);
            if (listView != null) {
                // The list selector uses the same dialog_button drawable as the buttons, so rows
                // and buttons share one background.
                listView.setSelector(R.drawable.dialog_button);
            }

            // Positive button.
            Button button = dialog.getButton(DialogInterface.BUTTON1);
            if (button != null) button.setBackgroundResource(R.drawable.dialog_button);

            // Neutral button.
            button = dialog.getButton(DialogInterface.BUTTON3);
            if (button != null) button.setBackgroundResource(R.drawable.dialog_button);

            // Negative button.
            button = dialog.getButton(DialogInterface.BUTTON2);
            if (button != null) button.setBackgroundResource(R.drawable.dialog_button);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static DatePicker brandDatePicker(DatePicker datePicker) {
        try {
            Resources resources = datePicker.getResources();
            // The date picker's fields are NumberPicker views with the framework ids day, month
            // and year, and each lookup is independent.
            int id = resources.getIdentifier("day", "id", "android");
            // A field that is not found is passed on as null, and brandNumberPicker's own catch
            // absorbs the resulting NullPointerException, so the remaining fields are still
            // styled.
            brandNumberPicker((NumberPicker)datePicker.findViewById(id));

            id = resources.getIdentifier("month", "id", "android");
            brandNumberPicker((NumberPicker)datePicker.findViewById(id));

            id = resources.getIdentifier("year", "id", "android");
            brandNumberPicker((NumberPicker)datePicker.findViewById(id));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return datePicker;
    }

    public static NumberPicker brandNumberPicker(NumberPicker numberPicker) {
        try {
            int color       = numberPicker.getResources().getColor(R.color.type_b);
            Drawable drawable    = new ColorDrawable(color);

            // mSelectionDivider is a private NumberPicker field, so it is reached by reflection
            // and made accessible first. A platform without the field throws NoSuchFieldException,
            // and the picker keeps its stock divider.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(numberPicker, drawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return numberPicker;
    }
}
