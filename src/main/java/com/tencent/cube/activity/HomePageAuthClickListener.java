/*
 * Click handler for the go-to-authentication button in the prompt for users who are not
 * authenticated. It closes every dialog shown through DialogHelper, then starts the web
 * authentication activity from the home page.
 */
package com.tencent.cube.activity;

import android.content.Intent;
import android.view.View;

import com.tencent.cube.util.DialogHelper;

class HomePageAuthClickListener implements View.OnClickListener
{
    final HomePageAuthHandler handler;

    HomePageAuthClickListener(HomePageAuthHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(View view)
    {
        DialogHelper.dismissAll();
        // 前往认证页面
        Intent webAuthIntent = new Intent(handler.activity, WebAuthActivity.class);
        handler.activity.startActivity(webAuthIntent);
    }
}
