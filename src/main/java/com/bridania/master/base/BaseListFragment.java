package com.bridania.master.base;

import android.support.v4.app.ListFragment;
import android.view.View;

/**
 * Base of the app's list fragments: host callbacks and click wiring.
 */
public class BaseListFragment extends ListFragment implements View.OnClickListener {

    protected <T> T castActivity(Class<T> callbackType) {
        if (!callbackType.isInstance(getActivity())) {
            throw new ClassCastException(getActivity() + " must implement " + callbackType.getName());
        }
        return callbackType.cast(getActivity());
    }

    /**
     * Sets this fragment as the click listener of the views with these ids, list headers included.
     */
    protected void registerForClickListener(int... ids) {
        for (int id : ids) {
            View view = getView().findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
