/*
 * Single callback that receives the new enabled state as a boolean.
 */
package com.cmcm.onionlive.ui.controller;

public interface ToggleListener {

    public void onToggled(boolean enabled);
}
