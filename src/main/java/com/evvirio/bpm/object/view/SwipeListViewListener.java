package com.evvirio.bpm.object.view;

/**
 * Callbacks from SwipeListView. Positions refer to list item indices.
 */
public interface SwipeListViewListener {
    /**
     * Called when open animation finishes
     * @param position Position of the opened item
     * @param toRight Open to right
     */
    public void onOpened(int position, boolean toRight);

    /**
     * Called when an open starts; action is the swipe action code and right tells whether the
     * swipe goes to the right.
     */
    public void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation finishes
     * @param position Position of the closed item
     * @param fromRight Close from right
     */
    public void onClosed(int position, boolean fromRight);

    /**
     * Called when close animation starts
     * @param position Position of the item that is going to be closed
     */
    public void onStartClose(int position, boolean right);

    /**
     * Called when user clicks on the front view
     * @param position Position of the clicked item
     */
    public void onClickFrontView(int position);

    /**
     * Called when user clicks on the back view
     * @param position Position of the clicked item
     */
    public void onClickBackView(int position);

    /**
     * Called when user dismisses items
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when user is moving the item
     * @param position Position of the item
     * @param x Current position X
     */
    public void onMove(int position, float x);

    /**
     * Called when the list changed
     */
    public void onListChanged();

    /**
     * Called when the user is in choice mode and changed the number of selected items
     * @param count Number of selected items
     */
    public void onChoiceChanged(int count, boolean selected);

    /**
     * Called when the user starts a new choice mode
     */
    public void onChoiceStarted();

    /**
     * Called when the user finishes a choice mode
     */
    public void onChoiceEnded();

    /**
     * Called when the user switches mode
     * @param choiceMode <code>SwipeListView.CHOICE_MODE_NONE</code>,
     * <code>SwipeListView.CHOICE_MODE_SINGLE</code> or <code>SwipeListView.CHOICE_MODE_MULTIPLE</code>
     * @return Desired mode to change
     */
    public int onChangeSwipeMode(int choiceMode);

    /**
     * Called when the list reaches its first item.
     */
    public void onFirstListItem();

    /**
     * Called when the list reaches its last item.
     */
    public void onLastListItem();
}
