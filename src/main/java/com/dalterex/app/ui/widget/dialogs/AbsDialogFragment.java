package com.dalterex.app.ui.widget.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class AbsDialogFragment extends DialogFragment {

    /**
     * Display the dialog, adding the fragment to the given FragmentManager. This
     * is a convenience for explicitly creating a transaction, adding the
     * fragment to it with the given tag, and committing it. This does
     * <em>not</em> add the transaction to the back stack. When the fragment is
     * dismissed, a new transaction will be executed to remove it from the
     * activity.
     *
     * @param activity The activity for the DialogFragment to be added to.
     */
    public void show(FragmentActivity activity) {
        // Nothing is shown when the activity is null. The tag is the activity's simple class name,
        // so every dialog shown this way from one activity shares the same tag.
        if(activity != null && activity.getSupportFragmentManager() != null) {
            showAllowingLoss(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
        }
    }

    /**
     * Display the dialog (Dangerous,may be state is removed), adding the fragment to
     * the given FragmentManager. This is a convenience for explicitly creating a
     * transaction, adding the fragment to it with the given tag, and committing it.
     * This does <em>not</em> add the transaction to the back stack. When the
     * fragment is dismissed, a new transaction will be executed to remove it
     * from the activity.
     *
     * @param manager The FragmentManager this fragment will be added to.
     * @param tag The tag for this fragment, as per
     * {@link FragmentTransaction#add(androidx.fragment.app.Fragment, String) FragmentTransaction.add}.
     */
    public void showAllowingLoss(FragmentManager manager, String tag) {
        // Sets the same two private DialogFragment flags that show() sets, so the dismissal
        // bookkeeping still holds when the transaction is committed here instead.
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (Exception e) {
            // If either field cannot be reached, this falls back to the normal show(), which
            // commits without allowing state loss.
            show(manager, tag);
            return;
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // This does not throw once the activity's state is saved, but the add can be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Does nothing when no FragmentManager is attached. Otherwise it dismisses allowing state
        // loss, so it also works after the state is saved.
        if(getFragmentManager() == null) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

}
