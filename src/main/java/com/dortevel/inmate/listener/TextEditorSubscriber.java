/*
 * Registration contract for adding and removing TextEditorObserver callbacks.
 */
package com.dortevel.inmate.listener;

public interface TextEditorSubscriber {

      public void registerObserver(TextEditorObserver observer);

      public void unregisterObserver(TextEditorObserver observer);
   }
