/*
 * Checks how tree photos follow the private tree documents. Writing a FavouriteTree into the
 * private database makes the app match the photo at its local path against storage under
 * user_trees, then the uid, then the document name and the file name. A photo found only locally
 * is uploaded, one found only in storage is downloaded, and one found in both leaves storage as it
 * was. The second test registers a listener after launch and checks that a single document write
 * reaches onSignedIn once. Each test starts after TestApp.reset().
 */
package com.priredor.utils;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.priredor.TestApp;
import com.priredor.activity.MainActivity;
import com.priredor.gson.FavouriteTree;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Photos of my trees are kept in cloud storage as well as here. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void photoIsUploadedWhenMissingThereAndDownloadedWhenMissingHere() throws Exception {
        // After launch and idling, FirebaseUtil.mFirebaseUser is set, and the storage path is
        // built from its uid.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        StorageReference mine = FirebaseStorage.getInstance().getReference("user_trees")
                .child(FirebaseUtil.mFirebaseUser.getUid());
        File photos = new File(app.getFilesDir(), "photos");
        photos.mkdirs();
        // oak exists only here, so it must be uploaded.
        File oak = new File(photos, "oak.jpg");
        Files.write(oak.toPath(), "oak here".getBytes());
        File ash = new File(app.getFilesDir(), "PrireDor/ash.jpg"); // a folder this phone has not made yet
        // ash exists only in storage, so it must be downloaded to a path whose folder does not
        // exist yet.
        mine.child("ash/ash.jpg").putStream(new ByteArrayInputStream("ash there".getBytes()));
        File elm = new File(photos, "elm.jpg");
        Files.write(elm.toPath(), "elm here".getBytes());
        // elm exists in both places with different contents, which shows which copy wins.
        mine.child("elm/elm.jpg").putStream(new ByteArrayInputStream("elm there".getBytes()));

        FirebaseUtil.getPrivateDatabase().document("oak").set(tree(oak));
        FirebaseUtil.getPrivateDatabase().document("ash").set(tree(ash));
        FirebaseUtil.getPrivateDatabase().document("elm").set(tree(elm));
        // Idling runs the listeners that the three writes trigger.
        shadowOf(getMainLooper()).idle();

        assertEquals("oak here", stored(mine.child("oak/oak.jpg")));
        // The download also made the missing parent folder.
        assertEquals("ash there", new String(Files.readAllBytes(ash.toPath())));
        // already in storage: not uploaded over
        assertEquals("elm there", stored(mine.child("elm/elm.jpg")));
    }

    @Test
    public void eachChangeOfMyTreesIsHeardOnce() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle(); // the user came with several auth-state and token changes
        // A one-element array lets the anonymous listener increase a count the test reads
        // afterwards.
        int[] heard = {0};
        FirebaseUtil.getInstance().setFirestoreInitialisedListener(new FirebaseUtil.FirestoreInitialisedListener() {
            @Override public void onInitialised(boolean isInitialised) {}
            @Override public void onSignedIn() { heard[0]++; }
        });
        FirebaseUtil.getPrivateDatabase().document("oak").set(tree(new File("")));
        shadowOf(getMainLooper()).idle();
        // One write must be heard exactly once, however many auth and token changes came before
        // the listener was set.
        assertEquals(1, heard[0]);
    }

    private static FavouriteTree tree(File photo) {
        // Only the photo path differs between trees; the other fields are fixed.
        return new FavouriteTree(1L, 52.9, -0.65, photo.getPath(), "", "oak", "Grantham", false, "SK93");
    }

    private static String stored(StorageReference reference) throws Exception {
        File copy = File.createTempFile("stored", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        // The copy is read straight after getFile returns, without waiting on its task.
        reference.getFile(copy);
        return new String(Files.readAllBytes(copy.toPath()));
    }
}
