/*
 * Worker for the no-password wtlogin path. Like PasswordTicketTask, it turns the static
 * userSigInfo into a ticket, logs in with loginWithSkey and pendingKey, and posts a message to
 * quickLoginHandler.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.manager.LoginManager;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;

class TicketTask implements Runnable {

    final LoginWtloginListener listener;

    TicketTask(LoginWtloginListener loginwtlogin) {
        listener = loginwtlogin;
    }

    @Override
    public void run() {
        try {
            listener.activity.loginInProgress = true;
            Ticket ticket = WtloginHelper.GetUserSigInfoTicket(LoginActivity.userSigInfo, 4096);
            if (ticket != null) {
                String loginSig = new String(ticket._sig);
                listener.activity.loginResult = LoginManager.loginWithSkey(loginSig, listener.activity.pendingKey, listener.activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loginInProgress is cleared after both success and an exception, before the message is
        // sent, so the handler already sees it as false.
        listener.activity.loginInProgress = false;
        Message quickloginMsg = listener.activity.quickLoginHandler.obtainMessage();
        listener.activity.quickLoginHandler.sendMessage(quickloginMsg);
    }
}
