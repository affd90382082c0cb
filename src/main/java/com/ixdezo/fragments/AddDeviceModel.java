/*
 * Holds the add-device screen's state: the typed address and a reference to the fragment that
 * should receive it. It also creates the fragment and gives its title and tracking label.
 */
package com.ixdezo.fragments;

import android.support.v4.app.Fragment;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.FragmentRef;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class AddDeviceModel extends ScreenModel {

	public interface Callback {
		void onNewDevice(String address);
	}

	public String address = "";

	/**
	 * The bound accepts only a Fragment that also implements Callback; it is stored as a
	 * FragmentRef and resolved through the controller when needed.
	 */
	public <T extends Fragment & Callback> AddDeviceModel set(T callback) {
		this.callback = new FragmentRef(callback);
		return this;
	}

	public Callback getCallback(Controller controller) {
		// Returns null when no callback was set.
		return callback != null ? (Callback) callback.get(controller) : null;
	}

	@Override
	protected ScreenFragment newFragment() {
		return new AddDeviceFragment();
	}

	@Override
	public CharSequence getTitle(Controller controller) {
		return App.self().getString(R.string.add_device_title);
	}

	@Override
	public String getTrackingInfo() {
		return "Add device";
	}

	public FragmentRef callback;
}
