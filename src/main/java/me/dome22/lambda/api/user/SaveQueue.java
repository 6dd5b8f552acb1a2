package me.dome22.lambda.api.user;

import me.dome22.lambda.api.data.ThreadedQueue;

/**
 * Turns each save request into its own SaveTask and submits it to a named ThreadedQueue.
 * UserDatabase.stop calls shutdown, which stops that queue, before it closes the pool.
 */
public class SaveQueue {

    private final ThreadedQueue<SaveTask> queue;
    private final UserDatabase userDatabase;

    public SaveQueue(final UserDatabase userDatabase) {
        this.userDatabase = userDatabase;
        this.queue = new ThreadedQueue<>("lambda-user-save-queue");
    }

    public void add(LambdaUser user) {
        queue.submit(new SaveTask(userDatabase, user));
    }

    public void shutdown() {
        queue.stop();
    }
}
