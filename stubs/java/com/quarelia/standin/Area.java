/*
 * Stand-in repository server (not the real product): one area of the protocol.
 */
package com.quarelia.standin;

import java.io.IOException;

/**
 * Answers the requests of one area; returns false for a request it does not serve.
 */
interface Area {
    boolean handle(Call call) throws IOException;
}
