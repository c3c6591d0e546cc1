package com.renvano.tattoo.photo.editor.adconfig;

/**
 * Request codes and preference keys. The codes differ from each other and from the literal
 * codes the screens handle themselves (108, 191, 222, 292, 393, 444, 666, 888, 9824).
 */
public class AppConstants {

    /**
     * 101 to 110 skip 108, one of the literal codes listed above.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 101;
    public static final int REQUEST_PERMISSION_GALLERY = 102;
    public static final int REQUEST_PERMISSION_MY_WORK = 103;
    public static final int REQUEST_PERMISSION_MY_IDEAS = 104;
    public static final int REQUEST_PERMISSION_EDITOR = 105;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 106;
    public static final int REQ_STORAGE_PERMISSION = 107;
    public static final int STORAGE_PERMISSION = 109;
    public static final int STORAGE_PERMISSION_REQUEST = 110;

    /**
     * The 300s keep clear of the literal codes 292 and 393.
     */
    public static final int REQUEST_MY_WORK = 301;
    public static final int REQUEST_MY_IDEAS = 302;
    public static final int REQUEST_CODE_SHARE = 303;
    public static final int REQ_CODE_SHARE_IMAGE = 304;
    public static final int RC_APP_SETTINGS = 305;

    /**
     * One key under two names: SplashActivity saves the push token as FCM_TOKEN, and the
     * settings request sends it as PREF_USER_ID.
     */
    public static final String FCM_TOKEN = "fcm_token";
    public static final String PREF_USER_ID = FCM_TOKEN;

    /**
     * Followed by the app version, so the once-per-version cleanup runs again after an update.
     */
    public static final String UPDATE_CHECK_PREFIX = "update_check_";
}
