package me.dome22.lambda.api.user;

import java.util.HashSet;
import java.util.Set;

/**
 * When run, writes its users to the database with one saveUser call per user. The constructor puts
 * exactly one user in the set, and saveUser logs SQL errors instead of throwing them.
 */
public class SaveTask implements Runnable {

    private final UserDatabase userDatabase;
    private final Set<LambdaUser> usersToSave;

    public SaveTask(final UserDatabase userDatabase, final LambdaUser user) {
        this.userDatabase = userDatabase;
        this.usersToSave = new HashSet<>();
        this.usersToSave.add(user);
    }

    @Override
    public void run() {
        for (LambdaUser user : this.usersToSave) {
            this.userDatabase.saveUser(user);
        }
    }
}
