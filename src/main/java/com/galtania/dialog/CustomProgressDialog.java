/*
 * Wraps a Dialog whose layout is set once in the private constructor, so instances come only from
 * createDialog; setMessage writes into that layout and returns the dialog so calls can be chained
 * before show.
 */
package com.galtania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galtania.metermate.R;

/**
 * A spinner with a message, shown while connecting, loading, clearing or saving.
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.custom_progress_dialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public CustomProgressDialog setMessage(String message) {
        ((TextView) findViewById(R.id.loading_msg)).setText(message);
        return this;
    }
}
