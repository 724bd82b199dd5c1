// Stand-in for Cloud Storage for Firebase (firebase-storage, not served here): StorageReference,
// an object path in the bucket folder of FirebaseStorage, read and written as a file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Slashes are folded as Firebase folds them: "a/" + "/b/c" gives "a/b/c". */
    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(joined.replaceAll("^/|/$", ""));
    }

    /** Copies the stored object down to the destination; fails when there is no such object. */
    public Task<Void> getFile(File destinationFile) {
        File stored = storedFile();
        if (!stored.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        try {
            Files.copy(stored.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Stores the stream's bytes as this object, then closes the stream. */
    public Task<Void> putStream(InputStream stream) {
        File stored = storedFile();
        try {
            stored.getParentFile().mkdirs();
            Files.copy(stream, stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            stream.close();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** A file Uri of the stored object; fails when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        File stored = storedFile();
        if (!stored.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(stored));
    }

    private File storedFile() {
        return new File(FirebaseStorage.bucketFolder(), path);
    }
}
