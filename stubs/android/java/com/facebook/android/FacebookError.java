// Stand-in for the Facebook Android SDK (com.facebook.android.FacebookError, no usable jar is
// served): the error a Graph request reports.
package com.facebook.android;

/**
 * Unlike the SDK's FacebookError, this stub has no error type or code.
 */
public class FacebookError extends RuntimeException {

  public FacebookError(String message) {
    super(message);
  }
}
