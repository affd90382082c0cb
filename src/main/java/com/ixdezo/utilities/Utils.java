/*
 * Static helpers for Android screens: showing and hiding the soft keyboard, reading text assets
 * with a per-language fallback, changing string case, marking one sibling view selected, keeping a
 * window redrawing, and searching an int array. The methods share no state. The asset readers
 * return null rather than throw, and getLocalizedAsset builds on getAsset.
 */
package com.ixdezo.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ixdezo.App;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
    public static void showSoftKeyboard(View anyView) {
        showSoftKeyboard(anyView.getContext());
    }

    public static void showSoftKeyboard(final Context context) {
        InputMethodManager manager = ( InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            // SHOW_FORCED is applied through the service alone, so no view or window token is
            // needed and a Context suffices.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftKeyboard(View anyView) {
        Context context = anyView.getContext();

        InputMethodManager manager = ( InputMethodManager ) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            // The view's window token tells the service which window's input to close.
            manager.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            // The decor view carries the token of the activity's own window, whichever view holds
            // focus.
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String toFirstUpper(String input) {
        // For example, "hELLO wORLD" becomes "Hello world": only the first character is
        // uppercased, and the rest are lowercased with the default locale.
        if (input == null || input.length() == 0) return "";

        StringBuilder buffer = new StringBuilder( input.length() );
        buffer.append( Character.toUpperCase( input.charAt( 0 ) ) );
        if ( input.length() > 1 ) buffer.append( input.substring(1).toLowerCase() );

        return buffer.toString();
    }

    public static String getAsset(Context context, String assetName) {
        String text = null;
        BufferedReader reader = null;

        try {
            StringBuilder     buffer          = new StringBuilder();
            AssetManager      assetManager    = context.getAssets();
            InputStream       inputStream     = assetManager.open(assetName);
            InputStreamReader streamReader    = new InputStreamReader(inputStream);
            reader = new BufferedReader(streamReader);

            // readLine drops each line ending and the loop appends "\n" instead, so CRLF text
            // comes back with LF and every non-empty result ends in a newline.
            for (String eachLine = reader.readLine(); eachLine != null; eachLine = reader.readLine()) {
                buffer.append(eachLine).append( "\n" );
            }

            // text stays null if opening or reading fails, so callers get null for a missing
            // asset. Bytes are decoded with the platform default charset.
            text = buffer.toString();
        } catch (Exception ignored) {
        } finally {
            // Closing the reader closes the asset stream, also after a read error.
            try { if (reader != null) reader.close(); } catch (Exception ignored) {}
        }

        return text;
    }

    public static String getLocalizedAsset(Context context, String assetName, String defaultValue) {
        String text = getLocalizedAsset(context, assetName);
        return text != null ? text : defaultValue;
    }

    public static boolean isLocalizedAssetAvailable(Context context, String assetName) {
        try {
            // Checks only the exact name given, without the language suffix that getLocalizedAsset
            // adds.
            context.getAssets().open(assetName).close();
            return true;
        } catch (Exception ex) {
        }

        return false;
    }
    
    public static String getLocalizedAsset(Context context, String assetName) {
        String suffix   =
        		"-" + context.getResources().getConfiguration().locale.getLanguage();
        int    index    = assetName.lastIndexOf( "." );

        // For example, "help.html" under a German locale tries "help-de.html" first. A name with
        // no dot, or only a leading dot, skips the localized try and reads the plain name.
        String asset    =
        		index > 0 ? getAsset(context, assetName.substring(0, index) + suffix + assetName.substring(index)) : null;

        return asset != null ? asset : getAsset(context, assetName);
    }

    public static void selectOnly(View view) {
        ViewGroup parent = (ViewGroup)view.getParent();

        // Every child, including view itself, is cleared first, so view ends up the only selected
        // sibling; view must have a ViewGroup parent.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            parent.getChildAt( i ).setSelected( false );
        }

        view.setSelected( true );
    }

    public static void enableRedrawLoop(final Activity activity) {
        // The first run is posted rather than called directly, so the loop starts on a later turn
        // of the app handler.
        App.self().handler().post( new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before invalidating, so the decor redraws about every 15 ms,
                // until the activity finishes, which ends the loop and releases the activity.
                if ( activity.isFinishing() ) return;
                App.self().handler().postDelayed( this, 15 );
                activity.getWindow().getDecorView().invalidate();
            }
        });
    }

    public static int indexOf(int[] array, int value) {
        // A linear scan that returns the first matching index, or -1 when the value is absent or
        // the array is empty.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value)
                return i;
        }

        return -1;
    }
}
