// Stand-in for Firebase Storage (not served by the registry).
package com.google.firebase.storage;

public interface OnProgressListener<TProgress> {
    void onProgress(TProgress snapshot);
}
