package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.R;

/**
 * A spinner dialog shown while the app waits for a server.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setIndeterminate(true);
    }
}
