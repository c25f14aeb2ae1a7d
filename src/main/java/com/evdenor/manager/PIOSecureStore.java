/*
 * A process-wide singleton holding a string key-value store encrypted with an AES-256-GCM master
 * key, with keys encrypted by AES256-SIV and values by AES256-GCM. init must run first. It uses
 * the application context, and its compare-and-set flag lets only one caller build the store. put,
 * get and clear go through that store: put and clear return the commit result, and get returns
 * null for a missing key.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicBoolean;

enum PIOSecureStore {
    INSTANCE;
    private static final String SECRET_PREFS_NAME = "pio_secure_prefs";
    /**
     * Volatile, so a store that init publishes on one thread is visible to readers on other
     * threads.
     */
    private volatile SharedPreferences sharedPreferences;
    /**
     * Set to true before the store is built, so concurrent init calls don't both build it.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    public void init(Context context){
        if (isInitialized.compareAndSet(false, true)) {
            try {
                // The application context keeps the store from holding the caller's activity or
                // service.
                Context appContext = context.getApplicationContext();
                MasterKey masterKey = new MasterKey.Builder(appContext, "rsys_master_key")
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();

                sharedPreferences = EncryptedSharedPreferences.create(appContext, SECRET_PREFS_NAME,
                        masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException ex) {
                // Key or file errors are logged, and the flag is cleared so that a later init tries
                // again.
                PIOLogger.v("PIOSS init "+ex.getMessage());
                isInitialized.set(false);
            }
        }
    }

    private void checkInitialized() {
        if (!isInitialized.get()) {
            PIOLogger.v("PIOSS cIL Not Initialized. Call init() first");
        }
    }
    boolean put(String key, String value) {
        checkInitialized();
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().putString(key, value).commit();
    }

    String get(String key) {
        checkInitialized();
        return sharedPreferences.getString(key, null);
    }

    boolean clear(String key) {
        checkInitialized();
        // Removes only this key; all other entries stay.
        return sharedPreferences.edit().remove(key).commit();
    }



}
