/*
 * Shows the active profile's avatar, name and user id above two tabs, my activity and friends,
 * which share one list view. Clicking a tab stores its id in the model, puts that tab's adapter on
 * the shared list and marks only that tab as selected. Each adapter fetches its whole data set in
 * one API call, stores it in ProfileModel and marks the last page as reached. Because the loaded
 * lists, page counts and chosen tab live in the model, a rebuilt view shows the same tab and data
 * without loading again.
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
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.api.ixdeZo.types.Subscribers;
import com.ixdezo.controls.ImageView;
import com.ixdezo.controls.LazyAdapter;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Utils;
import com.ixdezo.views.ActivityItemView;
import com.ixdezo.views.SubscriberItemView;

public class ProfileFragment extends ScreenFragment<ProfileModel> implements View.OnClickListener {
    /**
     * Both adapters are built once per fragment instance in onCreate and reattached each time the
     * content view is rebuilt.
     */
    private LazyAdapter mMyActivity;
    private LazyAdapter mFriendsActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter constructors read page counts from mModel, so the model must already be set
        // when onCreate runs.
        mMyActivity = new MyActivityAdapter();
        mFriendsActivity = new FriendsActivityAdapter();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);
        Profile profile = Profile.active();
        ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
        avatar.loadImageAsync(profile.getImageUrl());
        TextView name = (TextView) root.findViewById(R.id.name);
        name.setText(profile.getName());
        TextView userId = (TextView) root.findViewById(R.id.user_id);
        userId.setText(profile.getUserId());

        View list = root.findViewById(R.id.list);

        // Each tab view holds its adapter as the default tag and the shared list under the
        // R.id.list key, so onClick can work from the clicked view alone.
        View myActivity = root.findViewById(R.id.my_activity);
        myActivity.setTag(mMyActivity);
        myActivity.setTag(R.id.list, list);
        myActivity.setOnClickListener(this);

        View friendsActivity = root.findViewById(R.id.friends_activity);
        friendsActivity.setTag(mFriendsActivity);
        friendsActivity.setTag(R.id.list, list);
        friendsActivity.setOnClickListener(this);

        // Reopens the saved tab (my activity by default) by simulating a click on it. selectedTab
        // must be the id of a view in this layout, and only the two tab views have this fragment
        // as their click listener.
        root.findViewById(mModel.selectedTab).callOnClick();

        return root;
    }

    @Override
    public void onClick(View view) {
        // Kept in the model so the same tab is reopened when the view is recreated.
        mModel.selectedTab = view.getId();

        LazyListView list = (LazyListView) view.getTag(R.id.list);
        // Swapping the adapter on the single shared list is what changes the tab's content.
        list.setAdapter((LazyAdapter) view.getTag());

        Utils.selectOnly(view);
    }

    /**
     * Pages of 20, starting from the page count saved in the model. onLoad ignores from and
     * fetches the whole self timeline in one request. Items are read from mModel.myActivity, which
     * is an empty list until that request returns.
     */
    class MyActivityAdapter extends LazyAdapter {
        protected MyActivityAdapter() {
            super(20, mModel.myActivityPagesLoaded);
        }

        @Override
        protected void onLoad(int from, final AsyncCallback callback) {
            // startAsync here and endAsync in the response bracket the whole request for the
            // callback.
            callback.startAsync();
            SocialRecords.selfTimeLine(new ApiCallbackT<SocialRecords>() {
                @Override
                public void on(ResultT<SocialRecords> result) {
                    mModel.myActivity = result.object;
                    // Stored in the model, so a rebuilt adapter starts as fully loaded and reuses
                    // the cached list instead of fetching again.
                    mModel.myActivityPagesLoaded = LAST_PAGE_REACHED;
                    markLastPageReached();
                    callback.endAsync();
                }
            });
        }

        @Override
        protected int getSize() {
            return mModel.myActivity.size();
        }

        @Override
        public SocialRecord getItem(int i) {
            return mModel.myActivity.get(i);
        }

        @Override
        protected View getItemView(int i, View view, ViewGroup parent) {
            ActivityItemView itemView = ActivityItemView.inflater.convert(view, parent);
            itemView.update(mController, getItem(i));
            return itemView;
        }
    }

    /**
     * Uses the same one-shot scheme as MyActivityAdapter, but loads the friends list of
     * subscribers into mModel.friendsActivity.
     */
    class FriendsActivityAdapter extends LazyAdapter {
        protected FriendsActivityAdapter() {
            super(20, mModel.friendsActivityPagesLoaded);
        }

        @Override
        protected void onLoad(int from, final AsyncCallback callback) {
            callback.startAsync();
            Subscribers.friends(new ApiCallbackT<Subscribers>() {
                @Override
                public void on(ResultT<Subscribers> result) {
                    mModel.friendsActivity = result.object;
                    mModel.friendsActivityPagesLoaded = LAST_PAGE_REACHED;
                    markLastPageReached();
                    callback.endAsync();
                }
            });
        }

        @Override
        protected int getSize() {
            return mModel.friendsActivity.size();
        }

        @Override
        public Subscriber getItem(int i) {
            return mModel.friendsActivity.get(i);
        }

        @Override
        protected View getItemView(int i, View view, ViewGroup parent) {
            return SubscriberItemView.inflater.convert(view, parent).setData(mController, getItem(i));
        }
    }
}
