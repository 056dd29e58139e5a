/*
 * Lifecycle hooks each presenter exposes: start, plus attaching and detaching its view.
 */
package com.dortevel.inmate;

public interface BasePresenter {

    void start();
    void onAttachView();
    void onDetachView();
}
