/*
 * Base for the app's screens. Each subclass supplies a layout id, whether it has an options menu,
 * and a drawer position. onCreateView inflates the layout and sets hasOptionsMenu. onAttach
 * reports a non-zero position to the activity's onSectionAttached. onActivityCreated records the
 * activity in a static field used by getSuperActivity and invalidates the menu. onDetach resets
 * Fragment's child fragment manager field through reflection. setMenuType and getMenuType pass
 * through to the hosting InfonewsActivity.
 */
package net.jalravan.infonews.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.helper.LogHelper;

public abstract class InfonewsFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; each onActivityCreated overwrites it with that
     * fragment's activity.
     */
    private static Activity currentActivity;
    /**
     * Final and set once in the static block; null when the field lookup failed.
     */
    private static final Field childFragmentManagerField;

    static {
        Field field = null;
        try {
            // Reflects on Fragment's mChildFragmentManager field; when it is missing the field
            // stays null and onDetach skips the reset.
            field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            LogHelper.error("Fragment", "Error getting mChildFragmentManager field", e);
        }
        // Assigned after the try so the final field gets a value whether or not the lookup
        // succeeded.
        childFragmentManagerField = field;
    }

    protected String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the hosting activity to be an InfonewsActivity. A position of 0 sends
        // nothing.
        if (getMenuTypePosition() != 0) {
            ((InfonewsActivity) activity).onSectionAttached(getMenuTypePosition());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (childFragmentManagerField != null) {
            try {
                // Sets the inherited mChildFragmentManager on this instance to null after
                // detaching; any failure is logged and ignored.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                LogHelper.error("Fragment", "Error setting mChildFragmentManager field", e);
            }
        }
    }

    protected InfonewsActivity getSuperActivity() {
        // The fragment's own activity comes first; the last created one is used only while this
        // fragment is detached, so the call still returns an activity then.
        if (getActivity() != null) {
            return ((InfonewsActivity) getActivity());
        } else {
            return (InfonewsActivity) currentActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(getOptionsMenu());

        // attachToRoot is false: the container only supplies layout parameters, and the framework
        // adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        currentActivity = getActivity();

        // The menu is rebuilt once the activity exists, so it reflects the menu type set just
        // before.
        getSuperActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        // The menu is invalidated before the base onStart, on every start and not only on
        // creation.
        getSuperActivity().supportInvalidateOptionsMenu();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected View findViewById(int id) {
        // Valid only after onCreateView has returned a view; before that getView returns null.
        return getView().findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract boolean getOptionsMenu();

    protected abstract int getMenuTypePosition();

    public String getTitle() {
        return title;
    }

    //region Helper methods

    public void setMenuType(int menuType) {
        try {
            // Any exception from these activity calls is logged and not rethrown, so callers carry
            // on.
            getSuperActivity().setMenuType(menuType);
            getSuperActivity().supportInvalidateOptionsMenu();
        } catch (Exception e) {
            LogHelper.error("ERROR", e.getMessage(), e);
        }
    }

    public int getMenuType() {
        // No try here, so any exception from the activity call reaches the caller.
        return getSuperActivity().getMenuType();
    }

    //endregion

}
