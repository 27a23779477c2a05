package com.bridania.master.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments: host callbacks and click wiring.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity as the callback type the fragment needs; throws when it is not one.
     */
    protected <T> T castActivity(Class<T> callbackType) {
        if (!callbackType.isInstance(getActivity())) {
            throw new ClassCastException(getActivity() + " must implement " + callbackType.getName());
        }
        return callbackType.cast(getActivity());
    }

    /**
     * Whether this screen is reported to analytics when it is shown.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    protected void registerForClickListener(int... ids) {
        registerForClickListener(this, getView(), ids);
    }

    protected void registerForClickListener(View.OnClickListener listener, View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
