package com.priredor;

import android.Manifest;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.priredor.database.PrireDorDatabaseHelper;
import com.priredor.eventtracker.ForegroundTracker;
import com.priredor.utils.FirebaseUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application: this clears the process-wide singletons of the app and of the cloud stand-ins, so
 * that every test starts as a fresh install, with the permissions the app asks for granted. Call
 * it first in each test's @Before.
 */
public final class TestApp {

    public static void reset() throws Exception {
        PrireDorDatabaseHelper helper = (PrireDorDatabaseHelper) get(PrireDorDatabaseHelper.class, "mInstance");
        if (helper != null) {
            helper.close();
        }
        set(PrireDorDatabaseHelper.class, "mInstance", null);
        // the new application has registered with the old tracker already: register a new one
        set(ForegroundTracker.class, "mInstance", null);
        ForegroundTracker.getInstance(RuntimeEnvironment.getApplication());
        resetStatics(FirebaseUtil.class);
        resetStatics(FirebaseFirestore.class);
        resetStatics(GoogleSignIn.class);
        resetFields(FirebaseAuth.getInstance());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Nulls every non-final static field (false for a boolean) and empties every final static
     * collection or map; FirebaseUtil's listener list is emptied, not nulled.
     */
    private static void resetStatics(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                reset(field, null);
            }
        }
    }

    private static void resetFields(Object object) throws Exception {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                reset(field, object);
            }
        }
    }

    private static void reset(Field field, Object owner) throws Exception {
        field.setAccessible(true);
        Object value = field.get(owner);
        boolean isFinal = Modifier.isFinal(field.getModifiers());
        if ((isFinal || field.getName().equals("listeners")) && value instanceof Collection) {
            try {
                ((Collection<?>) value).clear();
            } catch (UnsupportedOperationException fixedList) {
                // a fixed list such as FirebaseUtil.providers holds no state
            }
        } else if (isFinal && value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (!isFinal && field.getType() == boolean.class) {
            field.setBoolean(owner, false);
        } else if (!isFinal && !field.getType().isPrimitive()) {
            field.set(owner, null);
        }
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
