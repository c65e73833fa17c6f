/*
 * Gives each session a random UUID string as its id, fixed when the object is built.
 */
package core;

import java.util.UUID;

public class Session {
    public final String id = UUID.randomUUID().toString();
}
