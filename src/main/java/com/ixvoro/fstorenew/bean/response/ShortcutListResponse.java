/*
 * One shortcut group with its id, name and a local selection flag.
 */
package com.ixvoro.fstorenew.bean.response;

public class ShortcutListResponse {
    public long shortcutId;
    /**
     * transient, so selection is UI state only and is left out of serialization.
     */
    public transient boolean isSelected;
    public String shortcutName;

    /**
     * isSelected stays false for a new group.
     */
    public ShortcutListResponse(long shortcutId, String shortcutName) {
        this.shortcutId = shortcutId;
        this.shortcutName = shortcutName;
    }
}
