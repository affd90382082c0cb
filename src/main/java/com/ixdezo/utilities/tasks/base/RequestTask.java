/*
 * Finishes a task from an API result. For a required task that failed, it first shows a toast: a
 * string resource for the three stream-limit statuses, and the result's error text for any other
 * status.
 */
package com.ixdezo.utilities.tasks.base;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.Status;

public abstract class RequestTask extends Task {

	protected RequestTask(Task... inputs) { 
		super(inputs);
	}
	
	public void finish(Result result) {
		
		// Optional tasks fail without a toast. The toast is shown before finish, so it appears
		// before callbacks and chained tasks run.
		if (isRequired() && result.failure()) {
			int resId = statusToResId(result.status);
			// statusToResId returns 0 for every status it does not map.
			if (resId != 0) {
				App.self().toast().text(resId).show();
			}
			else {
				App.self().toast().text(result.error).show();
			}
		}
		
		finish(result.success());
	}
	
	private static int statusToResId(Status status) {
		int resId = 0;
		switch (status) {
		case StreamsLimitReached: 
			resId = R.string.ixdezo_error_streams_limit_subscriber;
			break;
		case StreamsPerAssetLimitReached: 
			resId = R.string.ixdezo_error_streams_limit_asset;
			break;
		case StreamsPerHouseholdLimitReached: 
			resId = R.string.ixdezo_error_streams_limit_household;
			break;
		default:
			break;
		}
		return resId;
	}
	
}
