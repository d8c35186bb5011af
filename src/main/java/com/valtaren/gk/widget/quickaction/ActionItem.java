/*
 * A value object carrying one action id for a quick-action popup.
 */
package com.valtaren.gk.widget.quickaction;

/**
 * One entry of a {@link QuickAction}: the id handed back to the click listener. No entry is
 * sticky, so a click closes the popup.
 */
public class ActionItem {

    private int actionId;

    /**
     * @param actionId Id passed to OnActionItemClickListener.onItemClick
     */
    public ActionItem(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public boolean isSticky() {
        // No constructor or setter changes this, so every item closes the popup when clicked.
        return false;
    }
}
