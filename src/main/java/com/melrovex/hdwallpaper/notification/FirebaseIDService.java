/*
 * Reacts to instance-ID token refreshes by requesting the current token, which it does not store
 * or send anywhere.
 */
package com.melrovex.hdwallpaper.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";
    public static final String FIREBASE_TOKEN = "token";
    @Override
    public void onTokenRefresh(){
        FirebaseInstanceId.getInstance().getToken();
    }
}
