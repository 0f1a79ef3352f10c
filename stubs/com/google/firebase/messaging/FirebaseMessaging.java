// Stand-in for Firebase Cloud Messaging: topic subscriptions live on the push server, which is not here.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    /**
     * Does nothing here; Firebase subscribes through its server.
     */
    public void subscribeToTopic(String topic) {
    }
}
