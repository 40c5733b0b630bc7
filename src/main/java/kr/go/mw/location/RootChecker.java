package kr.go.mw.location;

import android.os.Build;

import java.io.File;

/**
 * Intro refuses to run on a rooted device.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * True when the build is signed with test keys or an su binary sits in one of the usual places.
     */
    public static boolean checkSuperUser() {
        // Build.TAGS can be null, hence the check. "test-keys" means the build was not signed with
        // release keys.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // The first existing path decides. A file at any of these paths counts, whatever its
        // permissions.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
