// Stand-in for Firebase Storage (not served by the registry): copies the bytes behind the Uri into the
// stand-in's folder; the download address is that stored copy.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(File destino, Uri origem) {
        try (InputStream entrada = ActivityThread.currentApplication().getContentResolver().openInputStream(origem)) {
            destino.getParentFile().mkdirs();
            long bytes = Files.copy(entrada, destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
            terminar(new TaskSnapshot(Uri.fromFile(destino), bytes), null);
        } catch (Exception e) {
            terminar(null, e);
        }
    }

    public class TaskSnapshot {
        private final Uri downloadUrl;
        private final long bytes;

        TaskSnapshot(Uri downloadUrl, long bytes) {
            this.downloadUrl = downloadUrl;
            this.bytes = bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
