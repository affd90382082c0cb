/*
 * Home gallery screen. It supplies its title, menu icon and entry, and tracking label, and
 * resolves the MyTV content groups followed by the social page.
 */
package com.ixdezo.fragments.gallery.groups;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryModel;
import com.ixdezo.views.MenuView;

public class GalleryHomeModel extends GalleryModel {
    @Override
    public String getTitle(Controller controller) {
        return App.self().getString(R.string.gallery_title_home);
    }

    @Override
    public int getIcon() {
        return R.drawable.menu_home;
    }

    @Override
    public MenuView.Id getMenuId() {
        return MenuView.Id.GalleryHome;
    }

    @Override
    protected void onResolve(Resolver resolver) {
        // The call order is the tab order: one page per MyTV content group, then the social page.
        // finish comes last.
        resolver.resolveContentArea(ContentArea.MyTV).resolveSocial().finish();
    }

    @Override
    public String getTrackingInfo() {
        return "Gallery - Home";
    }
}
