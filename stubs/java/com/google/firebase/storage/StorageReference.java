// Stand-in for Firebase Storage (not served by the registry): a reference is a file in the stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final File arquivo;

    StorageReference(File arquivo) {
        this.arquivo = arquivo;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(arquivo, pathString));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(arquivo, uri);
    }
}
