package com.renvano.tattoo.photo.editor.ads;

import java.nio.charset.StandardCharsets;

/**
 * Points the app's server address at a closed local port, in the form EncodedStrings' comment gives
 * (each char code raised by 4), so that a test that reaches for the server gets nowhere.
 */
public final class OfflineSetting {

    private OfflineSetting() {
    }

    public static void apply() {
        byte[] codes = "http://127.0.0.1:9".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < codes.length; i++) {
            codes[i] += 4;
        }
        EncodedStrings.encodedBaseUrl = codes;
    }
}
