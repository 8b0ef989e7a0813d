// Stand-in for Mojang DataFixerUpper's JsonOps: the JSON format (gson trees).
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** JSON as gson elements. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
