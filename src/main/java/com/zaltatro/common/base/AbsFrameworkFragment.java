package com.zaltatro.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.AppResources;

/**
 * Base of every page fragment. A page is either hosted by an activity of its own
 * (markHostedByActivity) or started on top of another page with startFragment, in the same
 * container and on the back stack; finish closes it the matching way. The fragment-level
 * lifecycle hooks (onFragmentResume, onFragmentPause, onFragmentFirstStart, onFragmentRefresh)
 * are for subclasses and the swipe delegates.
 */
public abstract class AbsFrameworkFragment extends Fragment {

    private boolean viewCreated;
    private boolean firstStarted;
    private boolean hostedByActivity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        onFragmentPause();
        super.onPause();
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentRefresh() {
    }

    /**
     * Called once, the first time the page is shown.
     */
    public void onFragmentFirstStart() {
        firstStarted = true;
    }

    public boolean hasFirstStarted() {
        return firstStarted;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * The page is the content of its own activity, which finish closes.
     */
    public void markHostedByActivity() {
        hostedByActivity = true;
    }

    /**
     * Opens the page cls with args on top of this one, in this fragment's container, and puts it
     * on the back stack.
     */
    public void startFragment(Class<? extends Fragment> cls, Bundle args, boolean anim) {
        FragmentActivity activity = getActivity();
        FragmentManager manager = getFragmentManager();
        if (activity == null || manager == null) {
            return;
        }
        Fragment fragment = Fragment.instantiate(activity, cls.getName(), args);
        FragmentTransaction ft = manager.beginTransaction();
        if (anim) {
            ft.setCustomAnimations(AppResources.AnimRes.comm_activity_open_enter, AppResources.AnimRes.comm_activity_open_exit,
                    AppResources.AnimRes.comm_activity_close_enter, AppResources.AnimRes.comm_activity_close_exit);
        }
        ft.hide(this);
        ft.add(getId(), fragment, cls.getName());
        ft.addToBackStack(cls.getName());
        ft.commitAllowingStateLoss();
    }

    public void finish() {
        finish(false);
    }

    /**
     * A page started with startFragment leaves the back stack. A page hosted by its activity
     * closes the activity, unless fakeFinish: then only the page is removed.
     */
    public void finish(boolean fakeFinish) {
        FragmentManager manager = getFragmentManager();
        if (!hostedByActivity && manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (!fakeFinish && getActivity() != null) {
            getActivity().finish();
        } else if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void showToast(CharSequence text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isSlideEnabled() {
        return isSlidable();
    }

    public int getContainerIndex() {
        return -1;
    }

    public boolean isSlidable() {
        return true;
    }

    public boolean isOverlay() {
        return true;
    }

    public int getInitialIndex() {
        return 0;
    }

    public int getContainerType() {
        return 0;
    }

    public boolean isMainContainer() {
        return false;
    }
}
