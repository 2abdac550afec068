/*
 * Shows the audio-identify history screen as two swipeable tabs: a music tab and a record tab.
 * Each tab is a child fragment kept in tabFragments and registered with the swipe delegate under
 * its tabTags entry. onActivityCreated sets up the title bar first and then builds the tabs, so
 * both delegates are enabled and initialised before initTabs runs. The tab listener keeps
 * selectedTab current and shows the title-bar menu only on the record tab, and that menu's delete
 * entry is forwarded to the record child. Refresh and view destruction are passed down to each
 * child whose view exists.
 */
package com.zaltatro.android.audioidentify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.about.AboutFragment;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryBaseFragment;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryMusicFragment;
import com.zaltatro.android.audioidentify.history.AudioIdentifyHistoryRecordFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.FragmentSwipeDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.shiqu.app.BaseIdentifyFragment;

public class AudioIdentifyHistoryFragment extends BaseIdentifyFragment implements TitleBarDelegate.MenuListener {
    /**
     * Index of the visible tab: 0 is music and 1 is record. It starts at 0 to match the page that
     * initTabs shows first.
     */
    private int selectedTab = 0;

    /**
     * These tags are used both when adding the tabs and when looking the children up again after a
     * restore, so both uses must keep the same strings.
     */
    private final String[] tabTags = new String[] { "audio_identify_music",
            "audio_identify_record" };

    /**
     * Slot 0 holds the music child and slot 1 the record child. A slot can be null if the tag
     * lookup after a restore finds nothing, which is why the loops below check for null.
     */
    private AudioIdentifyHistoryBaseFragment[] tabFragments = new AudioIdentifyHistoryBaseFragment[2];

    private FragmentSwipeDelegate.TabSwipeListener tabListener = new FragmentSwipeDelegate.TabSwipeListener() {
        @Override
        public void onTabSelected(int position) {
            // Sliding of the slide delegate is switched only while AudioIdentifySwitch reports
            // disabled: on for the music tab, off for the record tab. Positions other than 0 and 1
            // are ignored entirely.
            if (position == 0) {
                if (AudioIdentifySwitch.isDisabled()) {
                    getSlideDelegate().setSlidingEnabled(true);
                }
                getTitleDelegate().setMenuVisible(false);
                selectTab(position);
            } else if (position == 1) {
                if (AudioIdentifySwitch.isDisabled()) {
                    getSlideDelegate().setSlidingEnabled(false);
                }
                // Only the record tab offers the delete button
                getTitleDelegate().setMenuVisible(true);
                selectTab(position);
            }
        }

        @Override
        public void onTabScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.shiqu.R.layout.audio_identify_history_fragment,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both delegates are enabled before initDelegates runs, and the tab listener is passed in
        // here so that tab changes reach selectedTab and the menu visibility.
        enableTitleDelegate();
        enableSwipeDelegate(tabListener);
        initDelegates();
        getTitleDelegate().setBackVisibility(View.GONE);
        getTitleDelegate().setCustomVisible(true);
        getTitleDelegate().setMenuListener(this);
        getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.audio_identify_history);
        // The menu starts hidden because the first page shown is the music tab, which has no
        // delete button.
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setCustomVisible(false);
        setupTitleClick();

        // The tabs are built last. savedInstanceState decides whether the child fragments are
        // created new or looked up again.
        initTabs(savedInstanceState);
    }

    private void initTabs(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabInfo swipeDelegateInfo = new SwipeDelegate.SwipeTabInfo();
        swipeDelegateInfo.addTab(createMusicTab(savedInstanceState, 0),
                getString(com.zaltatro.android.R.string.audio_identify_history_tab_music), tabTags[0]);
        swipeDelegateInfo.addTab(createRecordTab(savedInstanceState, 1),
                getString(com.zaltatro.android.R.string.audio_identify_history_tab_record), tabTags[1]);
        getSwipeDelegate().setTabs(swipeDelegateInfo);
        // Moves to the music page without animation. selectTab(0) then leaves selectedTab
        // unchanged, since it already holds 0.
        getSwipeDelegate().setCurrentItem(0, false);
        selectTab(0);
    }

    /**
     * After a restore, the child fragment manager already holds the earlier child under its tag,
     * so the child is looked up rather than created again. On a fresh start, a new music fragment
     * receives this fragment's own arguments.
     */
    private DelegateFragment createMusicTab(Bundle savedInstanceState, int index) {
        if (savedInstanceState != null) {
            tabFragments[index] = (AudioIdentifyHistoryBaseFragment) getChildFragmentManager()
                    .findFragmentByTag(tabTags[index]);
        } else {
            tabFragments[index] = new AudioIdentifyHistoryMusicFragment();
            tabFragments[index].setArguments(getArguments());
        }
        return tabFragments[index];
    }

    /**
     * Follows the same lookup-or-create rule as createMusicTab, for the record child at index 1.
     */
    private DelegateFragment createRecordTab(Bundle savedInstanceState, int index) {
        if (savedInstanceState != null) {
            tabFragments[index] = (AudioIdentifyHistoryBaseFragment) getChildFragmentManager()
                    .findFragmentByTag(tabTags[index]);
        } else {
            tabFragments[index] = new AudioIdentifyHistoryRecordFragment();
            tabFragments[index].setArguments(getArguments());
        }
        return tabFragments[index];
    }

    private void selectTab(int tab) {
        if (tab < 0 && tab >= tabFragments.length)
            return;
        // Selecting the tab that is already current changes nothing.
        if (tab == selectedTab)
            return;
        selectedTab = tab;
    }

    @Override
    public boolean isShowingBottomBar() {
        return true;
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        // Null slots and children whose view is not created yet are skipped, so a refresh never
        // reaches a fragment that has no view.
        for (AbsFrameworkFragment fg : tabFragments) {
            if (fg != null && fg.isViewCreated()) {
                fg.onFragmentRefresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this fragment's own onDestroyView, each child with a created view has
        // onDestroyView called on it directly from here.
        for (AbsFrameworkFragment fg : tabFragments) {
            if (fg != null && fg.isViewCreated()) {
                fg.onDestroyView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        // The menu is cleared before the entry is added, so preparing it again never duplicates
        // the delete entry.
        menu.clear();
        menu.add(0, com.zaltatro.shiqu.R.id.audio_identify_delete_records, 0,
                com.zaltatro.android.R.string.audio_identify_history_delete_record).setIcon(
                com.zaltatro.shiqu.R.drawable.audio_list_item_rightmenu_delete);

    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case com.zaltatro.shiqu.R.id.audio_identify_delete_records:
            // Delete is acted on only while the record tab is current, and the record child
            // receives onPositionChanged(-1, 0L).
            if (selectedTab == 1) {
                tabFragments[selectedTab].onPositionChanged(-1, 0L);
            }
            break;
        }
    }

    // Tapping the title more than five times opens the about page
    private void setupTitleClick() {
        View v = getTitleDelegate().findViewById(
                com.zaltatro.shiqu.R.id.common_title_bar_text);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                // The counter lives inside the listener, so it persists across taps and resets
                // only when the about screen opens. Trace: taps one to six raise it to 6; the
                // seventh tap finds 6 > 5, resets it to 0 and starts the about screen.
                int clickCount = 0;

                @Override
                public void onClick(View v) {
                    if (clickCount > 5) {
                        clickCount = 0;
                        Intent it = new Intent(getActivity(),
                                AboutFragment.class);
                        startActivity(it);
                    } else {
                        clickCount++;
                    }
                }
            });
        }
    }

}
