/*
 * Timer task whose every run calls the static Session.pingIdleSessions method.
 */
package com.quarelia.repositoryaccess;

import java.util.TimerTask;

/**
 * Pings idle sessions.
 */
final class PingIdleSessionsTimerTask extends TimerTask
{
    @Override
    public void run()
    {
        Session.pingIdleSessions();
    }
}
