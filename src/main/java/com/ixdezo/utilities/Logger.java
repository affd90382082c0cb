/*
 * Writes tagged messages to the Android log, gated by one shared enabled flag that follows a
 * boolean in the app's "api.ixdezo" preferences. The root logger self builds the single Config,
 * and create derives child loggers that share it and extend the tag with a slash. Toggling the
 * preference therefore switches every derived logger at once. Each level method funnels into
 * print, which merges the message and stack trace.
 */
package com.ixdezo.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixdezo.App;
import com.ixdezo.R;

public class Logger {
    /**
     * A null config makes the constructor build the Config, and a null tag selects the
     * app_name_internal string as the root tag.
     */
    public final static Logger self = new Logger(null, null);

    // Instance

    public final String tag;
    public final Config config;

    private Logger(Config config, String tag) {
        if (config == null) config = new Config();

        this.tag = tag != null ? tag : config.context.getString(R.string.app_name_internal);
        this.config = config;
    }

    public Logger create(String tag) {
        // For example, a root tag "App" and create("Net") give "App/Net", and create("Cache") on
        // that child gives "App/Net/Cache".
        return new Logger(config, this.tag + "/" + tag);
    }

    public Logger create(Class<?> cls) {
        return create(cls.getSimpleName());
    }

    public void d(String msg) {
        print(Log.DEBUG, msg, null);
    }

    public void d(String msg, Throwable throwable) {
        print(Log.DEBUG, msg, throwable);
    }

    public void w(String msg) {
        print(Log.WARN, msg, null);
    }

    public void w(String msg, Throwable throwable) {
        print(Log.WARN, msg, throwable);
    }

    public void w(Throwable throwable) {
        print(Log.WARN, null, throwable);
    }

    public void e(String msg) {
        print(Log.ERROR, msg, null);
    }

    public void e(String msg, Throwable throwable) {
        print(Log.ERROR, msg, throwable);
    }

    public void e(Throwable throwable) {
        print(Log.ERROR, null, throwable);
    }

    private void print(int priority, String msg, Throwable throwable) {
        if (config.enabled) {
            if (msg == null) {
                // With no message the trace alone is logged; with both, the trace follows the
                // message after a newline.
                msg = Log.getStackTraceString(throwable);
            } else if (throwable != null) {
                msg += "\n" + Log.getStackTraceString(throwable);
            }
            Log.println(priority, tag, msg);
        }
    }

    // Config

    public static class Config implements SharedPreferences.OnSharedPreferenceChangeListener {
        public boolean enabled = false;
        /**
         * Field initializers run in declaration order before the constructor body, so context must
         * come before enabledKey, which reads a string through it.
         */
        public final Context context = App.self();
        public final String enabledKey = context.getString(R.string.api_ixdezo_logs_enabled_key);

        private Config() {
            // The resource default holds only until a stored preference, if any, overrides it
            // below.
            enabled = context.getResources().getBoolean(R.bool.api_ixdezo_logs_enabled_default);
            SharedPreferences prefs = context.getSharedPreferences("api.ixdezo", Context.MODE_PRIVATE);
            // Registering before reading means later edits to this key flip enabled for every
            // logger sharing the Config, while other keys are ignored.
            prefs.registerOnSharedPreferenceChangeListener(this);
            enabled = prefs.getBoolean(enabledKey, enabled);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (enabledKey.equals(key)) {
                enabled = prefs.getBoolean(enabledKey, enabled);
            }
        }
    }
}
