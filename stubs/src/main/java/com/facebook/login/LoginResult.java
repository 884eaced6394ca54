// Stand-in for the Facebook SDK's LoginResult; the new token is the current AccessToken.
package com.facebook.login;

public class LoginResult {
}
