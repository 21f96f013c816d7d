/*
 * Plain stand-in for the hosted account service: the signed-in account.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
