/*
 * Builds the side menu, one entry per screen in Id, each a text item tagged with its Id. A tap
 * shows a fresh model for that screen through the controller and clears history. initialize must
 * be called once with the controller before use: it fills the list and registers for profile
 * changes, which switch between the sign-in and profile entries. Attach and detach register and
 * unregister that callback, and a long press on the logo opens the admin privileges dialog.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.dialogs.AdminPrivileges;
import com.ixdezo.fragments.DevicesModel;
import com.ixdezo.fragments.LastViewedModel;
import com.ixdezo.fragments.ProfileModel;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.WatchlistModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.fragments.gallery.groups.GalleryHomeModel;
import com.ixdezo.fragments.gallery.groups.GalleryMoviesModel;
import com.ixdezo.fragments.gallery.groups.GalleryTvShowsModel;
import com.ixdezo.utilities.Inflater;

public class MenuView extends LinearLayout implements ProfileManager.Callback, View.OnClickListener, View.OnLongClickListener
{
    public static final Inflater<MenuView> inflater = Inflater.get(MenuView.class, R.layout.view_menu);
    /**
     * Inflates one menu entry into the list for each Id added.
     */
    private static final Inflater<TextView> itemInflater = Inflater.get(TextView.class, R.layout.view_menu_item);

    private ViewGroup mList;
    private Controller mController;

    /**
     * The entry currently highlighted; null until setSelectedItem finds a match.
     */
    private View mSelectedItem;

    //*** Constructor

        public MenuView(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
        }

    //*** Inherited

        @Override protected void onAttachedToWindow()
        {
            // Registers only after initialize has set the controller, since onProfileChanged needs
            // the entries and the controller.
            if (mController != null) ProfileManager.self.addCallback(this);

            super.onAttachedToWindow();
        }

        @Override protected void onDetachedFromWindow()
        {
            ProfileManager.self.removeCallback(this);

            super.onDetachedFromWindow();
        }

    //*** Methods

        public MenuView initialize(Controller controller)
        {
            mController = controller;

            // The list must be found before any addModel call, because every entry is inflated
            // into it.
            mList = (ViewGroup) findViewById(R.id.list);

            // The order of these calls is the order of the entries on screen.
            addModel(Id.GalleryHome, "Menu Home");
            addModel(Id.GalleryMovies, "Menu Movies");
            addModel(Id.GalleryTvShows, "Menu TvShows");
            addModel(Id.Watchlist, "Menu Watchlist");
            addModel(Id.LastViewed, "Menu LastViewed");
            addModel(Id.Devices, "Menu Devices");
            addModel(Id.SignIn, "Menu SignIn");
            addModel(Id.Profile, "Menu Profile");

            findViewById(R.id.logo).setOnLongClickListener(this);

            ProfileManager.self.addCallback(this);
            return this;
        }

        public void selectDefaultItem()
        {
            // Acts like a tap on Home: it shows the home screen with history cleared, so it needs
            // initialize first.
            findViewWithTag(Id.GalleryHome).callOnClick();
        }

        /**
         * An Id with no entry, such as Unknown, finds no view, so the old highlight is cleared and
         * nothing is selected.
         */
        public void setSelectedItem(Id id)
        {
            View view = findViewWithTag(id);

            if (mSelectedItem != null && mSelectedItem != view) mSelectedItem.setSelected(false);
            mSelectedItem = view;

            if (mSelectedItem != null) mSelectedItem.setSelected(true);
        }

    //*** Internals

        private void addModel(Id id, String contentDescription)
        {
            // A model is created here only to read its menu title and icon; taps later create a
            // new one.
            ScreenModel model = id.newModel();

            TextView textViewItem = itemInflater.inflate(mList, true);
            textViewItem.setTag(id);
            textViewItem.setContentDescription(contentDescription);
            textViewItem.setText(model.getMenuTitle(mController).toString().toUpperCase());
            textViewItem.setCompoundDrawablesWithIntrinsicBounds(model.getIcon(), 0, 0, 0);
            textViewItem.setOnClickListener(this);
        }

    //*** Interface Handlers

        @Override public void onClick(View view)
        {
            // The Id is read back from the tapped view's tag, so each entry needs the tag set in
            // addModel.
            mController.show(Id.from(view).newModel(), History.Clear);
        }

        @Override public boolean onLongClick(View view)
        {
            AdminPrivileges.show(mController, null);
            return true;
        }

        @Override public void onProfileChanged(Profile profile)
        {
            // Any profile type other than LoggedIn counts as anonymous: Sign In shows and Profile
            // hides, and a logged-in profile does the reverse.
            boolean isAnonymous = profile.getType() != Profile.Type.LoggedIn;

            findViewWithTag(Id.SignIn).setVisibility(isAnonymous ? VISIBLE : GONE);

            TextView textView = (TextView) findViewWithTag(Id.Profile);
            textView.setVisibility(isAnonymous ? GONE : VISIBLE);
            // The title is rebuilt from a fresh model each time the profile changes.
            textView.setText(Id.from(textView).newModel().getMenuTitle(mController));
        }

    //*** Types

        public enum Id
        {
            //*** Entries;

                Unknown
                {
                    // Only the fallback for views without an Id tag; it has no screen, so it
                    // returns no model.
                    @Override ScreenModel newModel() { return null; }
                },

                GalleryHome
                {
                    @Override ScreenModel newModel() { return new GalleryHomeModel(); }
                },

                GalleryMovies
                {
                    @Override ScreenModel newModel() { return new GalleryMoviesModel(); }
                },

                GalleryTvShows
                {
                    @Override ScreenModel newModel() { return new GalleryTvShowsModel(); }
                },

                Watchlist
                {
                    @Override ScreenModel newModel()
                    {
                        return new WatchlistModel();
                    }
                },

                LastViewed
                {
                    @Override ScreenModel newModel() { return new LastViewedModel(); }
                },

                Devices
                {
                    @Override ScreenModel newModel()
                    {
                        return new DevicesModel();
                    }
                },

                SignIn
                {
                    @Override ScreenModel newModel()
                    {
                        return new SignInModel();
                    }
                },

                Profile
                {
                    @Override ScreenModel newModel()
                    {
                        return new ProfileModel();
                    }
                };

            //*** Abstract

                abstract ScreenModel newModel();

            //*** Converters

                static Id from(View view)
                {
                    Object object = view.getTag();
                    // Any tag that is not an Id, including null, becomes Unknown, so the cast
                    // below cannot fail.
                    if (!(object instanceof Id)) object = Unknown;

                    return (Id) object;
                }
        }
}
