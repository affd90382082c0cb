/*
 * Shows one social activity record as a feed row: a subscriber performed an event on an asset. The
 * top panel shows the actor's avatar and formatted action and opens the subscriber's profile, but
 * only for friends; the bottom panel shows the asset's thumbnail, title, likes and check-ins and
 * opens its info screen. setData stores the controller and record that both click listeners read
 * when tapped, so it must run before any click.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.SocialEvent;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.SubscriberModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.marshal.SocialEventTypeMarshal;
import com.ixdezo.utilities.Inflater;

public class SocialActivityItemView extends RelativeLayout {
    public static final Inflater<SocialActivityItemView> inflater = Inflater.get(SocialActivityItemView.class, R.layout.view_social_activity_item);

    private Controller mController;
    private View       mTopPanel;
    private View       mBottomPanel;
    private ImageView  mAvatar;
    private TextView   mAction;
    private ImageView  mThumbnail;
    private TextView   mTitle;
    private TextView   mLikes;
    private TextView   mCheckIns;
    private SocialRecord mSocialRecord;

    public SocialActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopPanel = findViewById(R.id.socialActivityItem_top);
        // The listener fields are already assigned here, since field initializers run in the
        // constructor and inflation finishes only afterwards.
        mTopPanel.setOnClickListener(mUserOnClickListener);

        mBottomPanel = findViewById(R.id.socialActivityItem_bottom);
        mBottomPanel.setOnClickListener(mAssetOnClickListener);

        mAvatar    = (ImageView)findViewById(R.id.socialActivityItem_avatar);
        mAction    = (TextView)findViewById(R.id.socialActivityItem_action);
        mThumbnail = (ImageView)findViewById(R.id.socialActivityItem_thumbnail);
        mTitle     = (TextView)findViewById(R.id.socialActivityItem_title);
        mLikes     = (TextView)findViewById(R.id.socialActivityItem_likes);
        mCheckIns  = (TextView)findViewById(R.id.socialActivityItem_checkins);
    }

    public SocialActivityItemView setData(Controller controller, SocialRecord data) {
        mController   = controller;
        mSocialRecord = data;

        Asset       asset       = mSocialRecord.getAsset();
        SocialEvent socialEvent = mSocialRecord.getSocialEvent();
        Subscriber  subscriber  = mSocialRecord.getSubscriber();

        // For non-friends the top panel is disabled, so tapping it does not open the profile.
        mTopPanel.setEnabled(data.isFriend());
        mTitle.setText(asset.getName());
        mLikes.setText(Integer.toString(asset.getSocialInfo().getLikesCount()));
        mCheckIns.setText(Integer.toString(asset.getSocialInfo().getCheckInsCount()));
        // Check-ins are hidden for TvShow assets and shown for every other type.
        mCheckIns.setVisibility(asset.getType() != AssetType.TvShow ? VISIBLE : GONE);
        // The action text is formatted from the event type and the subscriber's first and last
        // names joined by a space; the last argument is passed through unchanged.
        mAction.setText(SocialEventTypeMarshal.format(socialEvent.getType(), subscriber.getFirstName() + " " + subscriber.getLastName(), " "));
        mAvatar.loadImageAsync(subscriber);
        // Tries the Poster image type first, then Thumbnail, in the order given.
        mThumbnail.loadImageAsync(asset, ImageType.Poster, ImageType.Thumbnail);

        return this;
    }

    private View.OnClickListener mUserOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the record at click time, so it always opens the subscriber from the latest
            // setData.
            mController.show(new SubscriberModel().set(mSocialRecord.getSubscriber()), History.Forward);
        }
    };

    private View.OnClickListener mAssetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the info screen of the asset in the current record, with forward history.
            mController.show(AssetModel.getInfoModel(mSocialRecord.getAsset()), History.Forward);
        }
    };
}
