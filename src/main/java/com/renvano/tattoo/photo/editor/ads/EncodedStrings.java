/*
 * Holds the byte tables that AdIds turns into strings: new String makes each byte one char, then
 * decode subtracts 4 from it. The tables fall into a server address with path pieces, short
 * ad-related labels, and the request parameter names and fixed values used by ImageUrlBuilder.
 */
package com.renvano.tattoo.photo.editor.ads;

/**
 * Package-private, so only classes in this ads package, such as AdIds, can read the tables
 * directly.
 */
class EncodedStrings {

    /**
     * These tables are static but not final, so any code in the package can replace them and
     * change what the matching AdIds getter returns.
     */
    static byte[] encodedBaseUrl = new byte[]{108, 120, 120, 116, 119, 62, 51, 51, 118, 105, 112, 101, 103, 120, 109, 115, 114, 102, 115, 115, 111, 50, 103, 115, 113};
    static byte[] encodedApiPath = new byte[]{51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 112, 115, 107, 109, 114};
    static byte[] encodedImagePath = new byte[]{51, 101, 116, 109, 51, 104, 105, 122, 109, 103, 105, 51, 107, 105, 120, 123,
            101, 112, 112, 119};
    static byte[] encodedImageSuffix = new byte[]{51, 123, 101, 112, 112, 109, 113, 101, 107, 105};

    static byte[] encodedFacebookKey = new byte[]{69, 121, 120, 108};
    static byte[] encodedGoogleKey = new byte[]{87, 120, 101, 120, 109, 103};
    static byte[] encodedAdKey = new byte[]{88, 115, 111, 105, 114};
    static byte[] encodedProviderName = new byte[]{84, 101, 103, 111, 101, 107, 105};
    static byte[] encodedPlacement = new byte[]{72, 105, 122, 109, 103, 105};

    /**
     * From here most tables are final, so the references cannot be reassigned, though the array
     * contents can still be changed in place.
     */
    static final byte[] encodedTitleKey = new byte[]{103, 101, 120, 105, 107, 115, 118, 125, 99, 109, 104};
    static final byte[] encodedCategoryKey = new byte[]{120, 125, 116, 105};
    static final byte[] encodedCountKey=new byte[]{112, 105, 114};
    static final byte[] encodedSizeKey=new byte[]{119, 120, 101, 118, 120};
    static final byte[] encodedHashKey=new byte[]{120, 109, 113, 105};
    static final byte[] encodedImageListKey=new byte[]{114, 115, 120, 99, 109, 114, 99, 109, 104, 119};
    static final byte[] encodedCategoryValue=new byte[]{118, 101, 114, 104, 115, 113};
    static final byte[] encodedHashValue=new byte[]{101, 112, 112};
    static final byte[] encodedVersionKey=new byte[]{101, 116, 116, 99, 109, 104};
    static final byte[] encodedAppNameKey=new byte[]{101, 116, 116, 99, 114, 101, 113, 105};
    static final byte[] encodedAndroidIdKey=new byte[]{101, 116, 116, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedStoreKey=new byte[]{101, 116, 116, 99, 119, 120, 115, 118, 105};
    /**
     * Unlike its neighbours, this table is not final and can be reassigned.
     */
    static byte[] encodedInstallKey=new byte[]{104, 105, 122, 109, 103, 105, 99, 109, 104};
    static final byte[] encodedDeviceKey=new byte[]{115, 119, 99, 122, 105, 118, 119, 109, 115, 114};
    static final byte[] encodedUserIdKey=new byte[]{104, 105, 122, 109, 103, 105, 99, 120, 115, 111, 105, 114};
}
