/*
 * Declares the main framework container: container and initial index 0, container type 1, neither
 * slidable nor an overlay, and isMainContainer true.
 */
package com.zaltatro.common.base;

public class MainFragmentContainer extends AbsFrameworkFragment {
    private int containerIndex = 0;

    @Override
    public int getContainerIndex()
    {
        return containerIndex;
    }

    @Override
    public boolean isSlidable()
    {
        return false;
    }

    @Override
    public boolean isOverlay()
    {
        return false;
    }

    @Override
    public int getInitialIndex()
    {
        return 0;
    }

    @Override
    public int getContainerType()
    {
        return 1;
    }

    @Override
    public boolean isMainContainer()
    {
        return true;
    }


}
