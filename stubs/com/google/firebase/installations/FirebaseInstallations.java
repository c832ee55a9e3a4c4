/*
 * Stand-in for Firebase Installations (its service can't be reached here): the installation id is
 * made on this machine, once per process.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {

    private static FirebaseInstallations instance;

    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
