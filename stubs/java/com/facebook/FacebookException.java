// Stand-in for the Facebook SDK's FacebookException (a sign-in and share service, not served).
package com.facebook;

public class FacebookException extends RuntimeException {
}
