/*
 * Shows a subscriber's image and name and a lazy list of that subscriber's social records. The
 * adapter reads and writes its data through SubscriberModel, so the records and the loaded-page
 * count outlive the fragment's views. One request fetches the whole timeline and then marks the
 * list as complete.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.controls.ImageView;
import com.ixdezo.controls.LazyAdapter;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.views.ActivityItemView;

public class SubscriberFragment extends ScreenFragment<SubscriberModel>
{
    private Adapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than with the view, so a rebuilt view reattaches the same
        // adapter.
        mAdapter = new Adapter();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_subscriber, container, false);

        final ImageView image = (ImageView)root.findViewById(R.id.image);
        image.loadImageAsync(mModel.subscriber);

        final TextView name = (TextView)root.findViewById(R.id.name);
        name.setText(mModel.subscriber.getName());

        final LazyListView list = (LazyListView)root.findViewById(R.id.list);
        list.setAdapter(mAdapter);

        return root;
    }

    private class Adapter extends LazyAdapter
    {
        /**
         * Passes 20 and the model's recordsPagesLoaded, so a new adapter starts from the loading
         * state stored on the model.
         */
        private Adapter()
        { super(20, mModel.recordsPagesLoaded); }

        @Override
        protected void onLoad(int page, final AsyncCallback callback)
        {
            // startAsync here and endAsync in the callback bracket the request, and one response
            // carries the whole timeline.
            callback.startAsync();
            SocialRecords.subscriberTimeLine(mModel.subscriber, new ApiCallbackT<SocialRecords>()
            {
                @Override
                public void on(ResultT<SocialRecords> result)
                {
                    mModel.records = result.object;
                    // The state is set on both the model and the adapter, so later adapters built
                    // from the model see the same value.
                    mModel.recordsPagesLoaded = LAST_PAGE_REACHED;
                    markLastPageReached();
                    callback.endAsync();
                }
            });
        }

        @Override
        protected int getSize()
        { return mModel.records.size(); }

        @Override
        public SocialRecord getItem(int position)
        { return mModel.records.get(position); }

        /**
         * Reuses convertView when possible and fills it with the record at this position.
         */
        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent)
        { return ActivityItemView.inflater.convert(convertView, parent).update(mController, getItem(position)); }
    }
}
