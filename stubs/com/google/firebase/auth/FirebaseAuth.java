/*
 * Plain stand-in for the hosted account service (com.google.firebase.auth), which no registry here
 * serves: accounts live in this process only. Creating an account signs it in; a mail that already
 * has an account is refused, as the service does.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Set<String> mails = new HashSet<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        // Any password is accepted here; the service rejects one under six characters.
        if (!mails.add(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(currentUser);
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no id token."));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(currentUser);
    }
}
