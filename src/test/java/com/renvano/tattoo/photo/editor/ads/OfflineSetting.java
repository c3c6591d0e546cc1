package com.renvano.tattoo.photo.editor.ads;

/**
 * Points the app's server address at a closed local port, in the form EncodedStrings' comment gives
 * (each char code raised by 4), so that a test that reaches for the server gets nowhere.
 */
public final class OfflineSetting {

    private OfflineSetting() {
    }

    /**
     * Run before building an activity; it overwrites any address set earlier.
     */
    public static void apply() {
        EncodedStrings.encodedBaseUrl = ContentServer.encode("http://127.0.0.1:9");
    }
}
