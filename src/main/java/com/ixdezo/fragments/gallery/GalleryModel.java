/*
 * Base model for gallery screens. Subclasses list the sections they want through a Resolver, and
 * the collected pages replace pages once every pending request has returned. ResolverImpl is an
 * AsyncCallback that holds the caller's callback open from its construction until its own run, so
 * the fragment's load ends only after pages is set. Each resolve call reserves a slot in call
 * order, which fixes the page order no matter which fetch returns first.
 */
package com.ixdezo.fragments.gallery;

import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.ContentGroup;
import com.ixdezo.api.ixdeZo.types.ContentGroups;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.fragments.gallery.pages.ContentGroupPage;
import com.ixdezo.fragments.gallery.pages.PromotionsPage;
import com.ixdezo.fragments.gallery.pages.SocialPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GalleryModel extends ScreenModel {
    /**
     * Empty until the first resolve completes. GalleryFragment checks this to decide whether to
     * resolve.
     */
    public List<GalleryPage> pages = Collections.emptyList();

    @Override
    protected ScreenFragment newFragment() {
        return new GalleryFragment();
    }

    public void resolve(AsyncCallback callback) {
        onResolve(new ResolverImpl(callback));
    }

    protected abstract void onResolve(Resolver resolver);

    public interface Resolver {
        void finish();

        Resolver resolveSocial();
        Resolver resolvePromotions(ContentArea area);
        Resolver resolveContentArea(ContentArea area);
    }

    private class ResolverImpl extends AsyncCallback implements Resolver {
        /**
         * One list per resolve call, in call order. Lists for content areas are filled later by
         * their fetch callback.
         */
        private List<List<GalleryPage>> mPagesToResolve = new ArrayList<>();
        private AsyncCallback mCallback;

        public ResolverImpl(AsyncCallback callback) {
            mCallback = callback;
            mCallback.startAsync();
            // This hold is released by finish, so subclasses call finish after queuing all their
            // sections.
            startAsync();
        }

        @Override
        public void finish() {
            endAsync();
        }

        @Override
        public void run() {
            // Flattens the slots in order. For the movies model this gives the promotions page
            // followed by one page per movies content group.
            pages = new ArrayList<>();
            for (List<GalleryPage> array : mPagesToResolve)
                pages.addAll(array);
            mCallback.endAsync();
        }

        @Override
        public Resolver resolveSocial() {
            ArrayList<GalleryPage> array = new ArrayList<>();
            array.add(new SocialPage());
            mPagesToResolve.add(array);
            return this;
        }

        @Override
        public Resolver resolvePromotions(ContentArea area) {
            ArrayList<GalleryPage> array = new ArrayList<>();
            array.add(new PromotionsPage().set(area));
            mPagesToResolve.add(array);
            return this;
        }

        @Override
        public Resolver resolveContentArea(ContentArea area) {
            final List<GalleryPage> array = new ArrayList<>();
            mPagesToResolve.add(array);
            // Keeps the resolver open until this fetch's callback ends it.
            startAsync();
            ContentGroups.fetch(area, new ApiCallbackT<ContentGroups>() {
                @Override
                public void on(ResultT<ContentGroups> result) {
                    for (ContentGroup group : result.object)
                        array.add(new ContentGroupPage().set(group));
                    ResolverImpl.this.endAsync();
                }
            });
            return this;
        }
    }
}
