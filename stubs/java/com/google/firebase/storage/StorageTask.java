// Stand-in for Firebase Storage (not served by the registry): holds the listeners and hands them the result
// on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class StorageTask<TResult> {
    private OnSuccessListener<? super TResult> sucesso;
    private OnFailureListener falha;
    private OnProgressListener<? super TResult> progresso;
    private boolean emAndamento = true;

    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        sucesso = listener;
        return this;
    }

    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        falha = listener;
        return this;
    }

    public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        progresso = listener;
        return this;
    }

    public boolean isInProgress() {
        return emAndamento;
    }

    /** Posted, so the listeners added after the task is made are there when it ends. */
    void terminar(final TResult resultado, final Exception erro) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                emAndamento = false;
                if (erro != null) {
                    if (falha != null) falha.onFailure(erro);
                    return;
                }
                if (progresso != null) progresso.onProgress(resultado);
                if (sucesso != null) sucesso.onSuccess(resultado);
            }
        });
    }
}
