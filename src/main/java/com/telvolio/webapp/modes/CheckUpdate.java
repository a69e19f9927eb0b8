package com.telvolio.webapp.modes;

/**
 * EventBus event that asks for an update check.
 */
public class CheckUpdate {
    /**
     * Fixed at construction, so a posted event cannot change.
     */
    public final int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
