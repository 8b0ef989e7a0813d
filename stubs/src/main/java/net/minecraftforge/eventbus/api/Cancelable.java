// Stand-in for Forge's @Cancelable: marks an event that listeners may cancel.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

/** Marks an event type as cancelable (inherited by subclasses). */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) @Inherited
public @interface Cancelable {}
