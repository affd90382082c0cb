/*
 * Lists one SettingsSocialItem per active social API, and only while the active profile is logged
 * in. update() rebuilds the items and asks the profile to refresh. The on() callback then pushes
 * the current profile into every item. sortSocialButtons reorders the existing items without
 * recreating them.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.social.SocialApis;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.fragments.base.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsSocialGroup extends LinearLayout implements ApiCallback {

    public SettingsSocialGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public void update(Controller controller) {
        // Clearing first means repeated update calls never leave duplicate items.
        removeAllViews();

        Profile profile = Profile.active();
        if (!profile.isLoggedIn()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (SocialApi api : SocialApis.self.getActive()) {
                // Items start with both buttons disabled until on() supplies a profile.
                SettingsSocialItem.inflater.inflate(this, true).initialize(controller, api);
            }

            profile.update(this);
        }
    }

    /**
     * The result itself is ignored; the active profile is read again and applied to each child.
     */
    @Override
    public void on(Result result) {
        Profile profile = Profile.active();
        if (!profile.isLoggedIn()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (int i = getChildCount() - 1; i >= 0; --i) {
                ((SettingsSocialItem) getChildAt(i)).update(profile);
            }
        }
    }
    
    /**
     * Orders the items with connected networks first, each group by type ordinal. For example, an
     * unconnected type with ordinal 0 scores 999 and a connected one with ordinal 2 scores 2, so
     * the connected item comes first. Every connected item stays ahead while ordinals stay below
     * 999.
     */
    public void sortSocialButtons(final Profile profile) {
        final List<SettingsSocialItem> buttons = new ArrayList<SettingsSocialItem>();
        
        for (int i = getChildCount() - 1; i >= 0; --i) {
            buttons.add((SettingsSocialItem) getChildAt(i));
        }

        Collections.sort(buttons, new Comparator<SettingsSocialItem>() {
            @Override
            public int compare(SettingsSocialItem lhs, SettingsSocialItem rhs) {
                SocialApi lsa = lhs.getApi();
                SocialApi rsa = rhs.getApi();
                int lp = lsa.getType().ordinal();
                if (!profile.getSocialConnections().contains(lsa.getType())) {
                    lp += 999;
                }
                int rp = rsa.getType().ordinal();
                if (!profile.getSocialConnections().contains(rsa.getType())) {
                    rp += 999;
                }
                return lp > rp ? 1 : lp < rp ? -1 : 0;
            }
        });

        // Brings the items to the front in sorted order, first to last. bringToFront moves a child
        // to the end of the list, so the final child order matches the sorted list.
        for (int i = buttons.size() - 1; i >= 0; --i) {
            buttons.get(buttons.size() - 1 - i).bringToFront();
        }
    }
}
