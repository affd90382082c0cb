/*
 * Screen with one address field that checks for an IP address and passes it to the screen that
 * opened it. The text is copied into the model on submit and when the view is destroyed, so a
 * recreated view gets the entry back.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdezo.R;
import com.ixdezo.fragments.base.ScreenFragment;

public class AddDeviceFragment extends ScreenFragment<AddDeviceModel> implements View.OnClickListener {

	private EditText mAddress;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_add_device, container, false);
		mAddress = (EditText) view.findViewById(R.id.address);
		mAddress.setText(mModel.address);
		view.findViewById(R.id.submit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Must run before mAddress is cleared, because saveToModel reads that field.
		saveToModel();
		mAddress = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		saveToModel();

		try {
			if (!Patterns.IP_ADDRESS.matcher(mModel.address).matches())
				throw new Exception();

			AddDeviceModel.Callback callback = mModel.getCallback(mController);
			if (callback != null)
				callback.onNewDevice(mModel.address);

			// Closes the screen only after the callback has been given the address.
			getFragmentManager().popBackStack();
		} catch (Exception e) {
			mController.toast().text(R.string.add_device_error).show();
		}
	}

	private void saveToModel() {
		mModel.address = mAddress.getText().toString();
	}
}
