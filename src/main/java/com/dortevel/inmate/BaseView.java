/*
 * Generic view contract that lets a view receive its presenter of type T.
 */
package com.dortevel.inmate;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
