/*
 * A stateless singleton, reached only through clearTextCryptographer(). The private constructor
 * keeps it the one instance, and because it holds no state, that instance serves every session.
 */
package com.assaabloy.shared.dsr.sargent.crypto;

import com.assaabloy.shared.dsr.model.internal.endpoint.CryptoAlgorithm;
import com.assaabloy.shared.dsr.sargent.r3.generated.EncryptionScheme;

/**
 * The cryptographer of a session without encryption: packets carry scheme NONE and their bytes
 * pass unchanged.
 */
public final class CryptographerR3Cleartext implements CryptographerR3 {

    private static final CryptographerR3Cleartext INSTANCE = new CryptographerR3Cleartext();

    private CryptographerR3Cleartext() {
    }

    public static CryptographerR3 clearTextCryptographer() {
        return INSTANCE;
    }

    @Override
    public CryptoAlgorithm getCryptoAlgorithm() {
        return CryptoAlgorithm.NONE;
    }

    @Override
    public EncryptionScheme getEncryptionScheme() {
        return EncryptionScheme.ENCRYPTIONSCHEME_NONE;
    }

    @Override
    public byte[] encrypt(byte[] clearText, int packetNumber) {
        // Returns a copy, not the argument, so changing the result never touches the input, just
        // as with real ciphertext; the packet number is ignored.
        return clearText.clone();
    }

    @Override
    public byte[] decrypt(byte[] encrypted, int packetNumber) {
        return encrypted.clone();
    }
}
