/*
 * Shows one crew member as an image and a name row. When the member has more than one movie, the
 * row shows the count and a more-info icon and stays enabled, so a tap opens the crew screen
 * through the controller. update binds the data and must run after inflation, because it uses the
 * views found in onFinishInflate.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.CrewModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Inflater;

public class CrewItemView extends LinearLayout implements View.OnClickListener
{
    public static final Inflater<CrewItemView> inflater = Inflater.get(CrewItemView.class, R.layout.view_crew_item);

    /**
     * Holds Crew.Null until update binds a real crew.
     */
    private Crew mCrew = Crew.Null;
    private Controller mController;

    private ImageView mImage;
    private TextView mTitle;

    //*** Constructor

        public CrewItemView(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);

            setOnClickListener(this);
        }

    //*** Internals

        @Override protected void onFinishInflate()
        {
            super.onFinishInflate();

            mTitle = (TextView) findViewById(R.id.title);
            mImage = (ImageView) findViewById(R.id.image);
        }

    //*** Methods

        public CrewItemView update(Controller controller, Crew crew)
        {
            mController = controller;
            mCrew = Crew.cast(crew);

            mImage.loadImageAsync(mCrew);

            // For example, 3 movies give the title "Name (3)" with the more-info icon; 1 movie
            // shows only the name and disables the row.
            if (mCrew.getNumberOfMovies() > 1)
            {
                setEnabled(true);
                mTitle.setText(mCrew.getName() + " (" + mCrew.getNumberOfMovies() + ")");
                mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_info, 0);
            }
            else
            {
                setEnabled(false);
                mTitle.setText(mCrew.getName());
                mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return this;
        }

    //*** Interface Handlers

        @Override public void onClick(View view)
        {
            // The controller is only set by update, so taps before the first bind do nothing; a
            // row disabled by update is not clickable.
            if (mController != null) mController.show(new CrewModel().set(mCrew), History.Forward);
        }
}
