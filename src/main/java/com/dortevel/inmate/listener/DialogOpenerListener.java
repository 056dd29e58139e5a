/*
 * Single callback reporting, as a boolean, whether a dialog is visible.
 */
package com.dortevel.inmate.listener;

public interface DialogOpenerListener {
    public void isDialogVisible(boolean isVisible);
}
