// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not served; the app only
// keeps a field of this type).
package com.facebook;

/**
 * No onActivityResult here, unlike the SDK's interface.
 */
public interface CallbackManager {
}
