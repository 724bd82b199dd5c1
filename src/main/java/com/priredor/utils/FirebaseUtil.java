/*
 * Keeps the Firebase auth, Firestore and Storage handles in static fields shared across the app,
 * set up once through initialiseFirebase on the singleton. If no user exists it signs in
 * anonymously, and the auth-state and ID-token listeners then point privateDatabase and
 * privatePhotoStorage at the current user's paths. Those listeners load the user's trees into
 * userPrivateTrees and keep it current through a snapshot listener, syncing each tree's photo
 * between disk and Storage. Registered FirestoreInitialisedListener callbacks hear onInitialised
 * after setup and onSignedIn after each load or change. The static save and delete helpers need
 * that setup and a loaded user first, because privateDatabase stays null until then.
 */
package com.priredor.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.priredor.gson.FavouriteTree;
import com.priredor.gson.SharedTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FirebaseUtil {
	private static final String TAG = FirebaseUtil.class.getSimpleName();
	public static FirebaseAuth mFirebaseAuth;
	public static FirebaseUser mFirebaseUser;
	public static FirebaseFirestore firebaseFirestore;
	/**
	 * Null until getFirebaseUserDocuments has run for a user; it then points at
	 * users/{uid}/private_spotted_trees.
	 */
	public static CollectionReference privateDatabase;
	public static CollectionReference publicDatabase;
	public static FirebaseStorage firebaseStorage;
	/**
	 * Null until the first load; after that the snapshot listener empties and refills the same
	 * list on each change.
	 */
	public static List<DocumentSnapshot> userPrivateTrees;
	public static final int RC_SIGN_IN = 1987;
	public static String userProvider;
	public static StorageReference privatePhotoStorage;
	public static StorageReference userTreesStorage;
	/**
	 * Google is the only sign-in provider offered; Arrays.asList gives a fixed-size list.
	 */
	public static final List<AuthUI.IdpConfig> providers =
			Arrays.asList(
					new AuthUI.IdpConfig.GoogleBuilder().build());
	/**
	 * True while the user is anonymous or absent, false once a non-anonymous provider is seen.
	 */
	public static boolean userNeedsSignIn = false;
	/**
	 * Static and shared by every caller; it has no duplicate check and holds each listener until
	 * it is unset.
	 */
	private static ArrayList<FirestoreInitialisedListener> listeners = new ArrayList<>();
	/**
	 * The current snapshot listener, kept so that it can be removed before a new one is added.
	 */
	private static ListenerRegistration privateTreesRegistration;

	public interface FirestoreInitialisedListener {
		void onInitialised(boolean isInitialised);

		void onSignedIn();
	}

	public static CollectionReference getPrivateDatabase() {
		return privateDatabase;
	}

	public static CollectionReference getPublicDatabase() {
		return publicDatabase;
	}

	public static StorageReference getPrivatePhotoStorage() {
		return privatePhotoStorage;
	}

	public static FirebaseFirestore getFirebaseFirestore() {
		return firebaseFirestore;
	}

	public static List<DocumentSnapshot> getUserPrivateTrees() {
		return userPrivateTrees;
	}

	/**
	 * Created lazily by getInstance; the flags below belong to this single instance, while the
	 * Firebase handles are static.
	 */
	private static FirebaseUtil instance;
	public boolean mInitialised = false;
	private boolean isInitialising = false;

	public static FirebaseUtil getInstance() {
		// Return the instance
		if (instance == null) {
			// If we're here then this is the first time we've used the instance and we'll need to call new
			instance = new FirebaseUtil();
		}
		// Whether we've just created it, or we're returning an already created instance
		return instance;
	}

	/**
	 * Safe to call repeatedly: the work runs only when the instance is neither initialised nor
	 * part-way through initialising.
	 */
	public void initialiseFirebase() {
		// If the static Firestore handle is null, the flag is cleared so that setup runs again.
		if (firebaseFirestore == null) {
			mInitialised = false;
		}

		// Blocks a second setup while the anonymous sign-in below is still pending.
		if (!isInitialising) {
			if (!mInitialised) {
				isInitialising = true;

				mFirebaseAuth = FirebaseAuth.getInstance();
				// The auth-state and ID-token listeners do the per-user loading; setup here only
				// prepares the handles.
				mFirebaseAuth.addAuthStateListener(firebaseAuthListener);
				mFirebaseAuth.addIdTokenListener(idTokenListener);

				FirebaseFirestore.setLoggingEnabled(false);
				// With persistence off, Firestore keeps no disk cache between launches.
				FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder()
						.setPersistenceEnabled(false)
						.build();
				firebaseFirestore = FirebaseFirestore.getInstance();
				// Settings must be applied before Firestore is otherwise used, which is why this
				// comes before collection() below.
				firebaseFirestore.setFirestoreSettings(firestoreSettings);

				firebaseStorage = FirebaseStorage.getInstance();
				// Per-user photo folders sit under this root as user_trees/{uid}.
				userTreesStorage = firebaseStorage.getReference("user_trees");
				// One collection shared by all users, holding the trees they chose to share.
				publicDatabase = firebaseFirestore.collection("public_spotted_trees");

				// With an existing user, the instance is marked initialised at once. Listeners are
				// told only once the forced token refresh has returned the provider or failed.
				if (mFirebaseAuth.getCurrentUser() != null) {
					// If there is a user we use the reference to it
					mFirebaseUser = mFirebaseAuth.getCurrentUser();
					mInitialised = true;
					isInitialising = false;

					// true forces a network refresh, so the sign-in provider read below is
					// current.
					mFirebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
						@Override
						public void onComplete(@NonNull Task<GetTokenResult> task) {
							// A failed refresh (e.g. offline) leaves the provider as it was.
							if (task.isSuccessful()) {
								Log.i(TAG, "Sign in provider: " + task.getResult().getSignInProvider());
								if (task.getResult().getSignInProvider() != null) {
									userProvider = task.getResult().getSignInProvider();
									// An "anonymous" provider still needs a real sign-in;
									// "google.com", for example, clears the flag.
									if (task.getResult().getSignInProvider().equals("anonymous")) {
										userNeedsSignIn = true;
									} else {
										userNeedsSignIn = false;
									}
								}
							}
							if (listeners != null) {
								for (FirestoreInitialisedListener listener : listeners) {
									listener.onInitialised(true);
									Log.i(TAG, "onInitialised called");
								}
							}
						}
					}).addOnFailureListener(e -> e.printStackTrace());
				}

				// Reached only when no current user was found above; on this path the listeners
				// hear of setup only after anonymous sign-in ends.
				if (mFirebaseUser == null) {
					mFirebaseAuth.signInAnonymously()
							.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
								@Override
								public void onComplete(@NonNull Task<AuthResult> task) {
									if (task.isSuccessful()) {
										mFirebaseUser = mFirebaseAuth.getCurrentUser();
										Log.i(TAG, "Task completed");
									} else {
										Log.e(TAG, "Sign in failed");
									}
									// The flag is set and the listeners get true whether or not
									// the sign-in succeeded.
									userNeedsSignIn = true;
									mInitialised = true;
									isInitialising = false;
									if (listeners != null) {
										for (FirestoreInitialisedListener listener : listeners) {
											listener.onInitialised(true);
											Log.i(TAG, "onInitialised called");
										}
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Signing out fires both auth listeners with no user: the auth-state listener signs in
	 * anonymously again, and the token listener sets userNeedsSignIn back to true.
	 */
	public void signOut() {
		mFirebaseAuth.signOut();
	}

	public boolean checkIfUserNeedsToSignIn() {
		Log.i(TAG, "User needs sign in: " + userNeedsSignIn);
		return userNeedsSignIn;
	}

	private final FirebaseAuth.AuthStateListener firebaseAuthListener = new FirebaseAuth.AuthStateListener() {
		@Override
		public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
			Log.i(TAG, "on auth changed");
			if (firebaseAuth.getCurrentUser() != null) {
				Log.i(TAG, "Firebase User ID: " + firebaseAuth.getCurrentUser().getUid());
				// TODO: If there is a user then we need to see it's a Google user and not Anonymous
				mFirebaseUser = firebaseAuth.getCurrentUser();
				// Photos for this user go under user_trees/{uid}.
				privatePhotoStorage = userTreesStorage.child(mFirebaseUser.getUid());
				// The token listener also calls this for the same sign-in, so a load can run
				// twice; the registration swap keeps one snapshot listener.
				getFirebaseUserDocuments();

			} else {
				Log.i(TAG, "No user");
				userProvider = "anonymous";

				// Keeps the app signed in as someone; a successful sign-in fires this listener
				// again, now with a user.
				mFirebaseAuth.signInAnonymously()
						.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(@NonNull Task<AuthResult> task) {
								if (task.isSuccessful()) {
									mFirebaseUser = mFirebaseAuth.getCurrentUser();
									Log.i(TAG, "Task completed");
								} else {
									Log.e(TAG, "Sign in failed");
								}
							}
						});
			}
		}
	};

	/**
	 * Runs on sign-in, sign-out and token refresh, and is the only listener here that updates
	 * userNeedsSignIn after setup.
	 */
	private final FirebaseAuth.IdTokenListener idTokenListener = new FirebaseAuth.IdTokenListener() {
		@Override
		public void onIdTokenChanged(@NonNull FirebaseAuth firebaseAuth) {
			Log.i(TAG, "on id token changed");
			if (firebaseAuth.getCurrentUser() != null) {
				Log.i(TAG, "Firebase User ID: " + firebaseAuth.getCurrentUser().getUid());
				// TODO: If there is a user then we need to see it's a Google user and not Anonymous
				mFirebaseUser = firebaseAuth.getCurrentUser();
				privatePhotoStorage = userTreesStorage.child(mFirebaseUser.getUid());
				// The token has just changed, so the cached one is read: a forced refresh would
				// change it again and call this listener once more.
				mFirebaseUser.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
					@Override
					public void onComplete(@NonNull Task<GetTokenResult> task) {
						if (task.isSuccessful()) {
							Log.i(TAG, "Sign in provider: " + task.getResult().getSignInProvider());

							if (task.getResult().getSignInProvider() != null) {
								userProvider = task.getResult().getSignInProvider();
								// This listener only clears userNeedsSignIn; signing out sets it
								// back to true.
								if (!task.getResult().getSignInProvider().equals("anonymous")) {
									userNeedsSignIn = false;
								}
							}
						}

						// Listeners hear onSignedIn even when the token read failed.
						for (FirestoreInitialisedListener listener : listeners) {
							listener.onSignedIn();
						}
					}
				}).addOnFailureListener(e -> e.printStackTrace());

				getFirebaseUserDocuments();
			} else {
				Log.i(TAG, "No user");
				userProvider = "anonymous";
				userNeedsSignIn = true;
			}
		}
	};

	/**
	 * Also deletes the shared copy, so a tree that was made public disappears from both
	 * collections; neither delete waits for the other.
	 */
	public static void deletePrivateTree(String treeId) {
		privateDatabase.document(treeId).delete();
		FirebaseUtil.removePublicTree(treeId);
	}

	public static void savePublicTree(String treeId, FavouriteTree publicTree) {
		// Only six values from the favourite are copied into the shared record, and everything
		// else stays private.
		SharedTree sharedTree = new SharedTree(publicTree.getAdded(), publicTree.getLat(), publicTree.getLng(), publicTree.getSpeciesIdentifier(), publicTree.getDateIdentifier(), publicTree.getOsgb_10k());

		// set replaces any document with the same id, so sharing a tree again overwrites its
		// public copy.
		publicDatabase.document(treeId).set(sharedTree);
	}

	public static void removePublicTree(String treeId) {
		DocumentReference publicTreeDocumentReference = publicDatabase.document(treeId);

		if (publicTreeDocumentReference != null) {
			publicTreeDocumentReference.delete();
		}
	}

	/**
	 * The same listener added twice is called twice; callers must unset it, or the static list
	 * keeps it and it goes on receiving callbacks.
	 */
	public void setFirestoreInitialisedListener(FirestoreInitialisedListener listener) {
		listeners.add(listener);
		Log.i(TAG, "~~~~ Setting new Firestore Listener ~~~~");
		Log.i(TAG, "New Firestore Listener: " + listener.toString());
	}

	public void unsetFirestoreListener(FirestoreInitialisedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Needs mFirebaseUser and firebaseFirestore to be set. The one-off get and the snapshot
	 * listener both fill userPrivateTrees and both call onSignedIn.
	 */
	private void getFirebaseUserDocuments() {
		privateDatabase = firebaseFirestore.collection("users").document(mFirebaseUser.getUid()).collection("private_spotted_trees");

		privateDatabase.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
			@Override
			public void onComplete(@NonNull Task<QuerySnapshot> task) {
				if (task.isSuccessful()) {
					Log.i(TAG, "get private database Complete");
					userPrivateTrees = task.getResult().getDocuments();
				} else {
					Log.e(TAG, "Get private database FAILED: " + task.getException());
				}

				for (FirestoreInitialisedListener listener : listeners) {
					listener.onSignedIn();
				}
			}
		});

		// Keeps userPrivateTrees in step with every change by emptying and refilling the same
		// list, and notifies listeners on every event, including errors. The listener of the
		// previous call is removed first, so there is one at a time.
		if (privateTreesRegistration != null) {
			privateTreesRegistration.remove();
		}
		privateTreesRegistration = privateDatabase.addSnapshotListener((queryDocumentSnapshots, error) -> {
			// On error the snapshot is null, so the list is left unchanged but the listeners are
			// still notified.
			if (error != null) {
				Log.e(TAG, "Private Database OnEvent failed: " + error);
			}

			if (queryDocumentSnapshots != null) {
				Log.i(TAG, "Document snapshots: " + queryDocumentSnapshots);
				if (userPrivateTrees == null) {
					userPrivateTrees = new ArrayList<>();
				} else {
					userPrivateTrees.clear();
				}
				// An empty collection leaves the list cleared, not null.
				if (!queryDocumentSnapshots.isEmpty()) {
					for (DocumentSnapshot document : queryDocumentSnapshots) {
						userPrivateTrees.add(document);
						downloadImageIfMissing(document);
					}
				}
			}

			for (FirestoreInitialisedListener listener : listeners) {
				listener.onSignedIn();
			}
		});
	}

	// Downloads the tree photo when it is missing locally, otherwise uploads it if it is not in storage yet
	private void downloadImageIfMissing(DocumentSnapshot documentSnapshot) {
		// getData returns null for a document that does not exist, and such a document is skipped.
		Map<String, Object> documentContents = documentSnapshot.getData();
		if (documentContents != null && documentContents.containsKey("imagePath")) {
			if (documentContents.get("imagePath") != null) {
				String documentSnapshotPath = documentContents.get("imagePath").toString();

				// An empty path means the tree has no photo.
				if (!documentSnapshotPath.equals("")) {
					File imageFileLocation = new File(documentSnapshotPath);
					// The Storage path uses only the file name: a local path ending in /abc.jpg
					// for document d1 maps to user_trees/{uid}/d1/abc.jpg.
					String[] documentImageLocation = documentSnapshotPath.split("/");
					String documentImage = documentImageLocation[documentImageLocation.length - 1];

					if (!imageFileLocation.exists()) {
						// privatePhotoStorage is set by both auth listeners before they start the
						// load, so it is non-null here.
						StorageReference downloadRef = privatePhotoStorage.child(documentSnapshot.getId() + "/" + documentImage);
						// The photo folder may not exist yet on a phone that never took a photo.
						imageFileLocation.getParentFile().mkdirs();

						// getFile writes the downloaded photo to the original local path.
						downloadRef.getFile(imageFileLocation)
								.addOnCompleteListener(task -> {
									if (task.isSuccessful()) {
										Log.i(TAG, "File downloaded");
									}
								});
					} else {
						StorageReference uploadRef = privatePhotoStorage.child(documentSnapshot.getId() + "/" + documentImage);

						// A failed download-URL lookup is taken to mean the photo is not in
						// Storage yet, and the local file is uploaded.
						uploadRef.getDownloadUrl().addOnCompleteListener(task -> {
							if (!task.isSuccessful()) {
								try {
									InputStream stream = new FileInputStream(imageFileLocation);
									uploadRef.putStream(stream)
											.addOnCompleteListener(uploadTask -> {});
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
	}
}
