/*
 * Shows a confirmation dialog that uses the DialogStyle theme and the confirm_dialog layout, with
 * no buttons or listeners set up here.
 */
package com.dalritor.dealer.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dalritor.dealer.R;

/**
 * 二次确认的
 */
public class DiscountConfirmFragment extends DialogFragment {

    private View view;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        // The layout is inflated with no parent, and the dialog's content view takes the view as
        // it stands.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.confirm_dialog, null, false);
        dialog.setContentView(view);
        return dialog;
    }
}
