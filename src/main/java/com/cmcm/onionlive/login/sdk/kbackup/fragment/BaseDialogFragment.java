/*
 * Shows a dialog fragment either by the support library's normal show calls or, when
 * commitActivity is true, by writing DialogFragment's private state fields through reflection and
 * adding itself in a transaction it commits. Both paths then set the private shown flag, which
 * onDismiss clears. Both dismiss calls print and swallow any exception the superclass throws, so a
 * failed dismiss never reaches the caller.
 */
package com.cmcm.onionlive.login.sdk.kbackup.fragment;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {
    private boolean shown = false;

    @Override
    public void show(FragmentManager manager, String tag) {
        showFragment(manager, tag, false);
    }

    public void showFragment(FragmentManager manager, String tag, boolean commitActivity) {
        if (commitActivity) {
            // Set DialogFragment's private state by reflection before adding it ourselves
            setFieldValue("mDismissed", false);
            setFieldValue("mShownByMe", true);
            // Added with no container id, so the fragment takes no slot in a layout; its dialog
            // window is what shows on screen.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } else {
            super.show(manager, tag);
        }
        shown = true;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return showTransaction(transaction, tag, false);
    }

    public int showTransaction(FragmentTransaction transaction, String tag, boolean commitActivity) {
        final int result;
        if (commitActivity) {
            setFieldValue("mDismissed", false);
            setFieldValue("mShownByMe", true);
            transaction.add(this, tag);
            // Cleared after the add and before commit() runs.
            setFieldValue("mViewDestroyed", false);
            result = transaction.commit();
            // The int returned by commit() is written into the private back-stack id and is also
            // returned to the caller.
            setFieldValue("mBackStackId", result);
        } else {
            result = super.show(transaction, tag);
        }
        shown = true;
        return result;
    }

    /**
     * Looks the field up on DialogFragment itself, so the key must name a private field of that
     * class. A missing name or a value of the wrong type is only printed, and the show path
     * carries on without that field set.
     */
    private void setFieldValue(String key, Object value)
    {
        Field mDismissed;
        try {
            mDismissed = DialogFragment.class.getDeclaredField(key);
            mDismissed.setAccessible(true);
            mDismissed.set(this, value);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // An IllegalStateException, such as one from dismissing after the host's state was saved,
        // is printed here instead of reaching the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
    }
}
