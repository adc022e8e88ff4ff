/*
 * View side of MVP: it receives its presenter and exposes a Context.
 */
package com.tencent.cloudgamesdk.base;

import android.content.Context;

/**
 * 基本View
 * 属于MVP中的V
 */

public interface BaseView<T> {
    void setPresenter(T presenter);

    Context getContext();
}
