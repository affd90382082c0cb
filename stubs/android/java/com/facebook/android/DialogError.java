// Stand-in for the Facebook Android SDK (com.facebook.android.DialogError, no usable jar is
// served): FacebookApi names it only as the type its login listener receives.
package com.facebook.android;

/**
 * Unlike the SDK's DialogError, this stub carries no message, error code or failing URL.
 */
public class DialogError extends Throwable {
}
