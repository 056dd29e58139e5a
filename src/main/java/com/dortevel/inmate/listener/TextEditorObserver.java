/*
 * Receives edited text together with the FontTypeface chosen for it.
 */
package com.dortevel.inmate.listener;

import com.dortevel.inmate.bean.FontTypeface;

public interface TextEditorObserver {

    public void onFetchingText(String text, FontTypeface fontNameSelected);

}
