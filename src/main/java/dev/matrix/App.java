package dev.matrix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import dev.matrix.utilities.FloatToast;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application subclass that exposes its single instance through self().
 */
public class App extends Application
{
	public static final String TAG = "IxdeZo";

	private static App sInstance;

	/**
	 * Application instance.
	 */
	public static App self()
	{
		// Null until onCreate() has run.
		return sInstance;
	}

	private Handler mHandler;
	private FloatToast mToast;
	private AtomicInteger mIdCounter;
	private String mUUID;

	public App()
	{
		// A Handler built with no Looper binds to the constructing thread. The system constructs
		// the Application on the main thread.
		mHandler = new Handler();
		mIdCounter = new AtomicInteger();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		sInstance = this;

		mToast = new FloatToast(this);
	}

	/**
	 * UI handler.
	 */
	public Handler handler()
	{
		return mHandler;
	}

	public FloatToast.Builder toast()
	{
		return mToast.build();
	}

	/**
	 * Unique identifier.
	 * 
	 * @return Identifier.
	 */
	public int generateId()
	{
		// Ids start at 1 and are unique only within this process.
		return mIdCounter.incrementAndGet();
	}

	/**
	 * @return Device id.
	 */
	public String uuid()
	{
		// Cached after the first successful lookup.
		if (mUUID != null)
			return mUUID;

		try {
			// hardware id
			mUUID = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A device without telephony, such as a tablet, has no id: the fallback below applies.
			if (mUUID == null)
				throw new IllegalStateException("no device id");
			return mUUID;

		} catch (Exception e) {
			// Falls back when the telephony lookup throws or finds no id. A generated id is saved
			// under "uuid", so it stays stable across restarts.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// try to read id from preferences
			mUUID = preferences.getString("uuid", null);
			// generate new and save it
			if (mUUID == null) {
				mUUID = UUID.randomUUID().toString();
				preferences.edit().putString("uuid", mUUID).commit();
			}

			return mUUID;
		}
	}

	/**
	 * @return Version name and version code of the app, joined by a dot.
	 */
	public String version()
	{
		// For example, versionName "1.2" with versionCode 15 gives "1.2.15".
		String version = "unknown";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName + "." + packageInfo.versionCode;
		} catch (Exception ignored) {
		}
		return version;
	}
}
