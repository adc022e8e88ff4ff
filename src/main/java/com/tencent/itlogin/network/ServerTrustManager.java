/*
 * Supplies an X509TrustManager whose server check is delegated to the platform's default trust
 * managers. The list of accepted issuers instead comes from a BKS keystore kept in the app's files
 * directory. The constructor throws unless it loads that keystore and finds an X509TrustManager
 * for it, so getAcceptedIssuers can rely on defaultTrustManager being set. checkServerTrusted
 * builds a fresh default factory on each call and rethrows any failure as CertificateException.
 */
package com.tencent.itlogin.network;

import android.content.Context;

import com.tencent.itlogin.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ServerTrustManager implements X509TrustManager {
    private X509TrustManager defaultTrustManager;

    /**
     * A missing keystore file makes the FileInputStream constructor throw FileNotFoundException
     * out of this constructor; the stream is closed in finally even when loading fails.
     */
    ServerTrustManager(Context context) throws Exception {
        String str1 = context.getApplicationContext().getFilesDir().getAbsolutePath();
        String str2 = "/server_trust.2.3.keystore";
        File local = new File(new StringBuilder(String.valueOf(str1)).append(str2).toString());
        FileInputStream localFileInputStream = new FileInputStream(local);

        KeyStore localKeyStore;
        try {
            localKeyStore = KeyStore.getInstance("BKS");
            localKeyStore.load(localFileInputStream, "KEYSTORE_PASSWORD".toCharArray());
        } finally {
            localFileInputStream.close();
        }

        // The factory uses the platform's default algorithm together with the loaded keystore; the
        // first X509TrustManager it returns is kept, and the loop returns as soon as it finds one.
        TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        localTrustManagerFactory.init(localKeyStore);

        TrustManager[] arrayOfTrustManager = localTrustManagerFactory.getTrustManagers();

        for (int i = 0; i < arrayOfTrustManager.length; ++i) {
            TrustManager localTrustManager = arrayOfTrustManager[i];
            if (localTrustManager instanceof X509TrustManager) {
                defaultTrustManager = ((X509TrustManager) arrayOfTrustManager[i]);
                return;
            }
        }

        // Reached only when the factory returns no X509TrustManager at all.
        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException {
        Logger.appendBuffer("checkServerTrusted begin");

        assert paramArrayOfX509Certificate != null;
        // A null or empty chain raises IllegalArgumentException before the try block, so it is not
        // turned into a CertificateException.
        if (paramArrayOfX509Certificate == null) {
            Logger.appendBuffer("checkServerTrusted: X509Certificate array is null");
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        assert paramArrayOfX509Certificate.length > 0;
        if (paramArrayOfX509Certificate.length <= 0) {
            Logger.appendBuffer("checkServerTrusted: X509Certificate is empty");
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        Logger.appendBuffer("checkServerTrusted authType:" + paramString);

        try {
            // Validate the chain against the platform's default trust store.
            TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance("X509");
            localTrustManagerFactory.init((KeyStore) null);

            TrustManager[] arrayOfTrustManager = localTrustManagerFactory.getTrustManagers();

            TrustManager[] trustManagers = arrayOfTrustManager;
            int i = trustManagers.length;
            for (int j = 0; j < i; ++j) {
                TrustManager trustManager = trustManagers[j];
                // Each manager is cast without a type check; a ClassCastException, like any
                // rejection of the chain, is caught below and rethrown as CertificateException.
                // Every manager must accept the chain, since the first rejection ends the loop.
                X509TrustManager x509Trustmanager = (X509TrustManager) trustManager;
                x509Trustmanager.checkServerTrusted(paramArrayOfX509Certificate, paramString);
            }
        } catch (Exception e) {
            Logger.appendBuffer("checkServerTrusted Exception :" + e.toString());
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The issuers reported here come from the keystore the constructor loaded from the files
        // directory.
        return this.defaultTrustManager.getAcceptedIssuers();
    }
}
