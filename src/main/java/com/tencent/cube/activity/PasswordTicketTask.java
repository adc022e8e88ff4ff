/*
 * Worker started after a password login succeeds in the wtlogin SDK. It takes a ticket from
 * LoginActivity's static userSigInfo and logs in with the ticket's signature and pendingKey
 * through LoginManager.loginWithSkey. It then posts an empty message to quickLoginHandler.
 */
package com.tencent.cube.activity;

import android.os.Message;

import com.tencent.cube.manager.LoginManager;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;

class PasswordTicketTask implements Runnable {
    final LoginWtloginListener listener;

    PasswordTicketTask(LoginWtloginListener loginwtlogin) {
        listener = loginwtlogin;
    }

    @Override
    public void run() {
        try {
            listener.activity.loginInProgress = true;
            Ticket ticket = WtloginHelper.GetUserSigInfoTicket(LoginActivity.userSigInfo, 4096);
            // Without a ticket, loginResult keeps its earlier value, and the handler message is
            // still sent.
            if (ticket != null) {
                // new String(byte[]) decodes the signature bytes with the platform default
                // charset.
                String loginSig = new String(ticket._sig);
                listener.activity.loginResult = LoginManager.loginWithSkey(loginSig, listener.activity.pendingKey, listener.activity);
            }
        } catch (Exception e) {
            listener.activity.loginInProgress = false;
            e.printStackTrace();
        }
        Message quickloginMsg = listener.activity.quickLoginHandler.obtainMessage();
        listener.activity.quickLoginHandler.sendMessage(quickloginMsg);
    }
}
