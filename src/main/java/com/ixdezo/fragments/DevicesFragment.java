/*
 * Lists the discovered devices and switches one ViewAnimator between a searching view, a not-found
 * message, a no-connection message and the device list. Between onStart and onStop it observes the
 * shared device collection of Discovery.self. Each change, each scan end and each start runs
 * update, which picks the view from the connection state and whether any device is known. The add
 * button opens the add-device screen with this fragment as its callback, and new addresses from it
 * are handed to Discovery; the refresh buttons start a scan. When the model carries an action, the
 * first API result finishes it and closes the screen.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.ixdezo.R;
import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.discovery.Api;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.discovery.utils.Observer;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.views.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends ScreenFragment<DevicesModel> implements AddDeviceModel.Callback, Api.Callback, Observer {
    private ViewAnimator mViewAnimator;
    private View mSearchingView;
    private View mNotFoundView;
    private View mNoConnectionView;
    private ListView mListView;
    private TextView mNotFoundText;
    private View mAddButton;
    private View mRefreshButton;

    /**
     * Created along with the fragment, so its constructor already copies the devices Discovery
     * knows at that moment.
     */
    private Adapter mAdapter = new Adapter();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_devices, container, false);

        mViewAnimator = (ViewAnimator)view.findViewById(R.id.animator);
        // Each switch of the displayed child fades the new child in.
        mViewAnimator.setInAnimation(getActivity(), android.R.anim.fade_in);

        mSearchingView = view.findViewById(R.id.searching);
        mNotFoundView = view.findViewById(R.id.not_found);
        mNotFoundText = (TextView)view.findViewById(R.id.not_found_text);
        mNoConnectionView = view.findViewById(R.id.no_connection);
        mListView = (ListView)view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mAddButton = view.findViewById(R.id.add);
        mAddButton.setOnClickListener(mAddOnClickListener);
        mRefreshButton = view.findViewById(R.id.refresh);
        mRefreshButton.setOnClickListener(mRefreshOnClickListener);

        view.findViewById(R.id.not_found_how_to).setOnClickListener(mHowToOnClickListener);
        // The search-again button in the not-found view shares the refresh listener, so both show
        // the searching view and rescan.
        view.findViewById(R.id.not_found_search_again).setOnClickListener(mRefreshOnClickListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the first update so later changes are delivered; removed in onStop so
        // a stopped screen gets no callbacks.
        Discovery.self.getDevices().addObserver(this);
        // Draws the current state right away instead of waiting for the next change.
        update(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Discovery.self.getDevices().removeObserver(this);
    }

    @Override
    public void onNewDevice(String address) {
        Discovery.self.addDeviceByAddress(address);
    }

    @Override
    public void onApiResult(Device device, boolean success) {
        // Only when the screen was opened with an action: finish it once and close this screen.
        // Without an action, results are ignored; so is a result that arrives before the pop runs,
        // since the action is cleared once finished.
        if (!isRemoving() && mModel.action != null && isAdded()) {
            mModel.action.finish(mController);
            mModel.action = null;
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void update(Object data) {
        // Observer and scan callbacks can arrive while the fragment is leaving or detached; they
        // are ignored then, since getString and the views need an attached fragment.
        if (!isRemoving() && isAdded()) {
            if (isConnected()) {
                mAddButton.setEnabled(true);
                mRefreshButton.setEnabled(true);
                if (Discovery.self.getDevices().getAll().isEmpty()) {
                    // Only a positive resource id is re-formatted, with the connection name as its
                    // argument; otherwise the text from the layout stays as is.
                    int id = mNotFoundText.getOriginalResourceId();
                    if (id > 0)
                        mNotFoundText.setText(getString(id, Connectivity.self.getConnectionName()));
                    showView(mNotFoundView);
                } else {
                    showView(mListView);
                    // Re-copies the device list into the adapter so the list redraws from current
                    // data.
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mAddButton.setEnabled(false);
                mRefreshButton.setEnabled(false);
                // Without Wi-Fi or Ethernet, add and refresh are disabled and the list is hidden
                // even if devices are known.
                showView(mNoConnectionView);
            }
        }
    }

    /**
     * Passed to Discovery.refresh and run when the scan ends, so the searching view gives way to
     * the list or the not-found view.
     */
    private Runnable mScanFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            update(null);
        }
    };

    private View.OnClickListener mHowToOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Any exception from opening the how-to page is printed and swallowed, and this
                // screen stays as it is.
                mController.show(new WebModel().set(WebModel.Page.HowToPair), History.Forward);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener mAddOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mController.show(new AddDeviceModel().set(DevicesFragment.this), History.Forward);
        }
    };

    private View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The searching view stays until the scan-finished runnable calls update.
            showView(mSearchingView);
            Discovery.self.refresh(mScanFinishedRunnable);
        }
    };

    private void showView(View view) {
        // Skipped when the view is already shown, so repeated updates do not restart the fade-in.
        if (mViewAnimator.getCurrentView() != view) {
            mViewAnimator.setDisplayedChild(mViewAnimator.indexOfChild(view));
        }
    }

    /**
     * Keeps its own snapshot of the devices, so getCount and getItem agree with each other between
     * notifications even if the discovery set changes.
     */
    private class Adapter extends BaseAdapter {
        private List<Device> mDevices = new ArrayList<>();

        private Adapter() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Device getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across a refresh that reorders devices.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Reuses the recycled row when one is given, binds the device at this position and
            // hands this fragment to the row.
            return DeviceItem.inflater.convert(view, group).update(getItem(position), DevicesFragment.this);
        }

        @Override
        public void notifyDataSetChanged() {
            // Clearing and refilling means every notify call reflects the devices Discovery holds
            // now, in the order getAll returns them.
            mDevices.clear();
            mDevices.addAll(Discovery.self.getDevices().getAll());
            super.notifyDataSetChanged();
        }
    }

    private boolean isConnected() {
        // Only Wi-Fi and Ethernet count; mobile data alone leads to the no-connection view.
        return Connectivity.self.isWiFiConnected() || Connectivity.self.isEthernetConnected();
    }
}
