/*
 * Sets compound drawables on a TextView, replacing all four sides on every call, so any side not
 * given is cleared. The resource-id variants go through updateDrawable, which loads each nonzero
 * id and sets its bounds to the drawable's minimum size. The Drawable variants pass the object
 * straight to setCompoundDrawables, so the caller must have set its bounds already.
 */
package com.dalterex.app.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class DrawableUtils {


    public static void updateLeftDrawable(Context context, TextView textView, @DrawableRes int resId) {
        updateDrawable(context, textView, resId, 0, 0, 0);
    }

    /**
     * No bounds are set here; a Drawable without bounds set by the caller is not sized by this
     * call.
     */
    public static void updateLeftDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawables(drawable, null, null, null);
    }


    public static void updateTopDrawable(Context context, TextView textView, @DrawableRes int resId) {
        updateDrawable(context, textView, 0, resId, 0, 0);
    }

    public static void updateTopDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawables(null, drawable, null, null);
    }


    public static void updateRightDrawable(Context context, TextView textView, @DrawableRes int resId) {
        updateDrawable(context, textView, 0, 0, resId, 0);
    }

    public static void updateRightDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawables(null, null, drawable, null);
    }


    public static void updateBottomDrawable(Context context, TextView textView, @DrawableRes int resId) {
        updateDrawable(context, textView, 0, 0, 0, resId);
    }

    public static void updateBottomDrawable(TextView view, Drawable drawable) {
        view.setCompoundDrawables(null, null, null, drawable);
    }


    /**
     * Passing all zeros removes every compound drawable from the view.
     */
    public static void updateNonDrawable(Context context, TextView textView) {
        updateDrawable(context, textView, 0, 0, 0, 0);
    }

    /**
     * A resource id of 0 means no drawable on that side. setBounds is needed because
     * setCompoundDrawables uses the drawable's existing bounds rather than sizing it.
     */
    public static void updateDrawable(Context context, TextView textView,
                                      int left, int top, int right, int bottom) {
        Drawable dl, dt, dr, db;
        if (left != 0) {
            dl = ContextCompat.getDrawable(context, left);
            dl.setBounds(0, 0, dl.getMinimumWidth(), dl.getMinimumHeight());
        } else {
            dl = null;
        }
        if (top != 0) {
            dt = ContextCompat.getDrawable(context, top);
            dt.setBounds(0, 0, dt.getMinimumWidth(), dt.getMinimumHeight());
        } else {
            dt = null;
        }
        if (right != 0) {
            dr = ContextCompat.getDrawable(context, right);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        } else {
            dr = null;
        }
        if (bottom != 0) {
            db = ContextCompat.getDrawable(context, bottom);
            db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
        } else {
            db = null;
        }
        textView.setCompoundDrawables(dl, dt, dr, db);

    }
}
