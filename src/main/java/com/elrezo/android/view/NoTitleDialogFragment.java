/*
 * Base dialog fragment whose dialog shows no title bar over a transparent window background; its
 * create and start hooks do nothing.
 */
package com.elrezo.android.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elrezo.android.dialogs.AbstractDialogFragment;

/**
 * Dialog window with no title and a transparent background.
 */
public abstract class NoTitleDialogFragment extends AbstractDialogFragment {

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void doOnStart() {

    }

    @Override
    public View doOnCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
        // Android requires requestWindowFeature before the dialog's content view is set; returning
        // null supplies no view of its own.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        return null;
    }
}
