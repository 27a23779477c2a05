package com.bridania.master.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose keys are stored hashed and whose values are stored AES-encrypted, with a
 * key derived from the device and package. Every value is kept as its string form, in the file
 * "secure_prefs_" + the store's name.
 */
public class SecurePreferences implements SharedPreferences {
    private static final String FILE_NAME = "secure_prefs";
    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    public SecurePreferences(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME + "_" + name, Context.MODE_PRIVATE);
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] salt = context.getPackageName().getBytes(StandardCharsets.UTF_8);
            byte[] raw = factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 1000, 256)).getEncoded();
            key = new SecretKeySpec(raw, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hashKey(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String read(String name) {
        return decrypt(prefs.getString(hashKey(name), null));
    }

    @Override
    public Map<String, ?> getAll() {
        // Keys are stored hashed, so only the values can be given back.
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            all.put(entry.getKey(), decrypt(String.valueOf(entry.getValue())));
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = read(name);
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        String value = read(name);
        if (value == null) {
            return defValues;
        }
        Set<String> set = new HashSet<>();
        for (String item : value.split("\u0000", -1)) {
            if (!item.isEmpty()) {
                set.add(item);
            }
        }
        return set;
    }

    @Override
    public int getInt(String name, int defValue) {
        String value = read(name);
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String name, long defValue) {
        String value = read(name);
        return value == null ? defValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String name, float defValue) {
        String value = read(name);
        return value == null ? defValue : Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        String value = read(name);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String name) {
        return prefs.contains(hashKey(name));
    }

    @Override
    public Editor edit() {
        return new SecureEditor(prefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private final class SecureEditor implements Editor {
        private final Editor editor;

        SecureEditor(Editor editor) {
            this.editor = editor;
        }

        private Editor write(String name, Object value) {
            editor.putString(hashKey(name), encrypt(String.valueOf(value)));
            return this;
        }

        @Override
        public Editor putString(String name, String value) {
            return value == null ? remove(name) : write(name, value);
        }

        @Override
        public Editor putStringSet(String name, Set<String> values) {
            if (values == null) {
                return remove(name);
            }
            StringBuilder joined = new StringBuilder();
            for (String item : values) {
                joined.append(item).append('\u0000');
            }
            return write(name, joined);
        }

        @Override
        public Editor putInt(String name, int value) {
            return write(name, value);
        }

        @Override
        public Editor putLong(String name, long value) {
            return write(name, value);
        }

        @Override
        public Editor putFloat(String name, float value) {
            return write(name, value);
        }

        @Override
        public Editor putBoolean(String name, boolean value) {
            return write(name, value);
        }

        @Override
        public Editor remove(String name) {
            editor.remove(hashKey(name));
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
