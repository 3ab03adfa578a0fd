package com.c.a;

/**
 * Stand-in for the analytics SDK's session listener (com.c.a.b). The stand-in agent never starts a
 * session, so it is never called.
 */
public interface b {
    /** The session has started. */
    void a();
}
