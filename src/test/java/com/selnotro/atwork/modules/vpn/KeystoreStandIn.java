/*
 * Provides an in-memory JCA provider registered as AndroidKeyStore, whose KeyGenerator makes
 * 256-bit AES keys for the alias of a KeyGenParameterSpec and whose KeyStore serves them back by
 * alias. Generator and Store share the static KEYS map, so a key made through one is visible
 * through the other in the same process. install runs before the code under test asks for the
 * provider, and running it again empties the store, as if the keys were lost.
 */
package com.selnotro.atwork.modules.vpn;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the phone's Android Keystore, which Robolectric doesn't have: a provider of that
 * name whose AES keys, made by its KeyGenerator for the alias of a KeyGenParameterSpec, are kept
 * in memory under that alias.
 */
public class KeystoreStandIn extends Provider {

    /**
     * Static so every provider instance and every Store the JCA creates share one set of keys;
     * concurrent so several threads can use it at once.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /** Puts this test's keystore in place of any earlier one, with no keys. */
    public static void install() {
        // Removing first leaves one provider under this name; removeProvider does nothing when
        // none is registered.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new KeystoreStandIn());
        // Cleared after the swap, so keys from earlier tests or an earlier install are gone.
        KEYS.clear();
    }

    public KeystoreStandIn() {
        super("AndroidKeyStore", "1.0", "AES keys in memory");
        // The JCA finds services by type.algorithm and builds the named classes by reflection, so
        // both must stay public static with no-arg constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {

        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted, any other spec throws ClassCastException;
            // its alias names where the next key is put.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("the keystore makes keys for an alias");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the keystore makes keys for an alias");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes give a 256-bit AES key, which replaces any key already under the
            // alias; without an earlier engineInit the alias is null and the map's put throws
            // NullPointerException.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias yields null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a secret key, so this answers the same as engineContainsAlias.
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // The enumeration runs over the live key set, which the concurrent map lets change
            // during iteration.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        /**
         * Nothing is read: keys already sit in KEYS, so load(null) only readies the store.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("the keystore holds no certificates");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keystore is not written out");
        }
    }
}
