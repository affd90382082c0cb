/*
 * Inflates layout resources into views typed as a requested View subclass. An instance binds a
 * class and layout id once and delegates each call to the matching static overload. The
 * parent-based overloads inflate against the parent so its layout params apply, and they attach
 * only when asked. convert reuses a recycled view of the right class, as adapter getView methods
 * do. A root view not of the requested class makes cls.cast throw ClassCastException.
 */
package com.ixdezo.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Inflater<T extends View> {
    private Class<T> mCls;
    private int mLayoutId;

    private Inflater(Class<T> cls, int layoutId) {
        mCls = cls;
        mLayoutId = layoutId;
    }

    public static Inflater<View> get(int layoutId) {
        return new Inflater<>(View.class, layoutId);
    }

    public static <T extends View> Inflater<T> get(Class<T> cls, int layoutId) {
        return new Inflater<>(cls, layoutId);
    }

    public T inflate(ViewGroup parent) {
        return Inflater.inflate(mCls, mLayoutId, parent);
    }

    public T inflate(ViewGroup parent, boolean attach) {
        return Inflater.inflate(mCls, mLayoutId, parent, attach);
    }

    public T inflate(Context context) {
        return Inflater.inflate(mCls, mLayoutId, context);
    }

    public T convert(View view, ViewGroup parent) {
        return Inflater.convert(mCls, mLayoutId, view, parent);
    }

    public static View inflate(int layoutId, Context context) {
        return inflate(View.class, layoutId, context);
    }

    public static View inflate(int layoutId, ViewGroup parent) {
        return inflate(View.class, layoutId, parent);
    }

    public static View inflate(int layoutId, ViewGroup parent, boolean attach) {
        return inflate(View.class, layoutId, parent, attach);
    }

    public static View convert(int layoutId, View view, ViewGroup parent) {
        return convert(View.class, layoutId, view, parent);
    }

    public static <T extends View> T inflate(Class<T> cls, int layoutId, Context context) {
        // With a null root, the layout root's own layout_ attributes are not turned into layout
        // params, and the view is returned unattached.
        return cls.cast(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public static <T extends View> T inflate(Class<T> cls, int layoutId, ViewGroup parent) {
        return inflate(cls, layoutId, parent, false);
    }

    public static <T extends View> T inflate(Class<T> cls, int layoutId, ViewGroup parent, boolean attach) {
        // Inflating with attachToRoot false still lets the parent build layout params from the
        // XML. It also returns the inflated root rather than the parent, so the cast applies to
        // the new view, and attaching is then done explicitly.
        T view = cls.cast(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        if (attach) {
            parent.addView(view);
        }
        return view;
    }

    public static <T extends View> T convert(Class<T> cls, int layoutId, View view, ViewGroup parent) {
        // A null view is never an instance, so it always inflates, and with View.class any
        // non-null view is reused. A newly inflated view is not attached to the parent.
        return cls.isInstance(view) ? cls.cast(view) : inflate(cls, layoutId, parent);
    }
}
