package com.valtaren.gk.widget.quickaction;

/**
 * One entry of a {@link QuickAction}: the id handed back to the click listener, and whether the
 * popup stays open after the entry is clicked.
 */
public class ActionItem {

    private int actionId;
    private boolean sticky;

    /**
     * @param actionId Id passed to OnActionItemClickListener.onItemClick
     */
    public ActionItem(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    /**
     * A sticky item keeps the popup open when clicked.
     */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isSticky() {
        return sticky;
    }
}
