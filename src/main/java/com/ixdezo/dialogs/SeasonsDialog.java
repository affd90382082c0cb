/*
 * Shows a single-choice list of a TV show's seasons and hands the picked season to a callback
 * before closing. The static show method builds and displays the dialog. onCreateDialog turns each
 * season into its label through TvSeasonMarshal, and onClick maps the tapped position back into
 * the same season list.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.TvSeason;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.TvSeasonMarshal;

public class SeasonsDialog extends Dialog implements DialogInterface.OnClickListener {
    public interface Callback {
        void onSeasonSelected(TvSeason season);
    }

    private Callback mCallback;
    private TvShow mTvShow;
    private int mDefaultIndex;

    private SeasonsDialog(Controller controller, TvShow tvShow, int defaultIndex, Callback callback) {
        super(controller.getActivity());

        mTvShow = tvShow;
        mCallback = callback;

        // An index outside the season list becomes -1, which the single-choice list treats as no
        // item checked. For example, 5 with three seasons gives -1.
        if (defaultIndex >= 0 && defaultIndex < mTvShow.getSeasons().size()) {
            mDefaultIndex = defaultIndex;
        } else {
            mDefaultIndex = -1;
        }
    }

    public static void show(Controller controller, TvShow tvShow, int defaultIndex, Callback callback) {
        new SeasonsDialog(controller, tvShow, defaultIndex, callback).show();
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Seasons";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        CharSequence[] items = new CharSequence[mTvShow.getSeasons().size()];
        for (int i = items.length - 1; i >= 0; --i) {
            items[i] = TvSeasonMarshal.toString(mTvShow.getSeasons().get(i));
        }

        return new AlertDialog.Builder(context)
            .setTitle(R.string.seasons_dialog_header)
            .setSingleChoiceItems(items, mDefaultIndex, this)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a non-negative list position is looked up in the season list, and the dialog is
        // dismissed whether or not a callback ran.
        if (mCallback != null && which >= 0) {
            mCallback.onSeasonSelected(mTvShow.getSeasons().get(which));
        }
        dismiss();
    }
}
