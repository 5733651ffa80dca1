/*
 * Each timer run calls the static Session.refreshAllLocks; the task holds no state.
 */
package com.quarelia.repositoryaccess;

import java.util.TimerTask;

final class RefreshAllLocksTimerTask extends TimerTask {

    @Override
    public void run() {
        Session.refreshAllLocks();
    }
}
