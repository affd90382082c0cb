/*
 * Shows a TV episode row: a bold two-digit episode number, a fixed-width gap, the coloured episode
 * name, a thumbnail and a watch-progress bar. A tap opens the episode's info screen, but only
 * after update has set a controller and the episode passes isValid.
 */
package com.ixdezo.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.SpannableStringBuilder;
import com.ixdezo.utilities.spans.ColorListSpan;
import com.ixdezo.utilities.spans.WidthSpan;

public class TvEpisodeView extends LinearLayout implements View.OnClickListener {
    public static final Inflater<TvEpisodeView> inflater = Inflater.get(TvEpisodeView.class, R.layout.view_tv_episode);

    private Controller      mController;
    private TextView        mText;
    private ImageView       mImage;
    private AssetProgress   mProgress;
    /**
     * Starts as the Null episode, so onClick before update has a non-null object to check.
     */
    private TvEpisode       mEpisode = TvEpisode.Null;

    public TvEpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText     = (TextView)findViewById(R.id.text);
        mImage    = (ImageView)findViewById(R.id.image);
        mProgress = (AssetProgress)findViewById(R.id.progress);
    }

    @Override
    public void onClick(View v) {
        // Guards against clicks before update and against invalid episodes.
        if (mController != null && mEpisode.isValid()) {
            mController.show(AssetModel.getInfoModel(mEpisode), History.Forward);
        }
    }

    public TvEpisodeView update(Controller controller, TvEpisode episode) {

        mController = controller;
        // The cast result drives the number and clicks, while the name, image and progress below
        // come from the episode as passed.
        mEpisode    = TvEpisode.cast(episode);

        // %02d pads to at least two digits: episode 7 shows "07", 12 shows "12" and 123 stays
        // "123".
        SpannableStringBuilder ssb = new SpannableStringBuilder()
            .append(String.format("%02d", mEpisode.getEpisodeNumber()), new StyleSpan(Typeface.BOLD))
            .append(" ", new WidthSpan(getContext(), R.dimen.padding1))
            .append(episode.getName(), new ColorListSpan(getContext(), R.color.type_g_pl));

        mText.setText(ssb);
        mImage.loadImageAsync(episode, ImageType.Thumbnail);
        // The bar reflects the percentage of the episode reached at the last watched position.
        mProgress.setProgress(episode.getLastLocationPercent());
        return this;
    }
}
