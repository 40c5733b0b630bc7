// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not served; the app only names
// the type in its callback).
package com.facebook.login;

public class LoginResult {
}
