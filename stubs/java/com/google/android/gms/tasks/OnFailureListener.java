// Stand-in for Play Services tasks (not served by the registry).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
