// Stand-in for Firebase Storage (not served by the registry): the bucket is the folder
// firebase-storage in the app's files on this machine.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {
    private final File raiz = new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference(String location) {
        return new StorageReference(new File(raiz, location));
    }
}
