/*
 * Holds the single key, "asid", that event data is read for.
 */
package com.ironsource.environment.events

class EventKeys {

    internal val keys = mutableListOf<String?>(
        "asid"
    )

}
