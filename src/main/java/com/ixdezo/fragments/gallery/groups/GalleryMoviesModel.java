/*
 * Movies gallery screen. It supplies its title, menu icon and entry, and tracking label, and
 * builds a promotions tab for the movies area followed by one tab per movies content group.
 */
package com.ixdezo.fragments.gallery.groups;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryModel;
import com.ixdezo.views.MenuView;

public class GalleryMoviesModel extends GalleryModel {
    @Override
    public String getTitle(Controller controller) {
        return App.self().getString(R.string.gallery_title_movies);
    }

    @Override
    public int getIcon() {
        return R.drawable.menu_movies;
    }

    @Override
    public MenuView.Id getMenuId() {
        return MenuView.Id.GalleryMovies;
    }

    @Override
    protected void onResolve(Resolver resolver) {
        // finish comes last so the resolver stays open until both sections are queued.
        resolver.resolvePromotions(ContentArea.Movies).resolveContentArea(ContentArea.Movies).finish();
    }

    @Override
    public String getTrackingInfo() {
        return "Gallery - Movies";
    }
}
