/*
 * Carries a single on/off flag in a public mutable field.
 */
package com.ixvoro.fstorenew.event;

public class FlagEvent {

    public boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
