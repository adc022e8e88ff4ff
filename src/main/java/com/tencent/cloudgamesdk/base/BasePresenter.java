/*
 * Presenter side of MVP, with paired subscribe and unsubscribe calls.
 */
package com.tencent.cloudgamesdk.base;

/**
 * 基本Presenter
 * 属于MVP中的P
 */

public interface BasePresenter
{
    void subscribe();

    void unsubscribe();
}
