// Stand-in for Forge's @OnlyIn: marks client-only code (no stripping here).
package net.minecraftforge.api.distmarker;

import java.lang.annotation.*;

/** Marks a member as present on one side only. */
@Retention(RetentionPolicy.CLASS) @Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface OnlyIn {
    Dist value();
}
