// Stand-in for Minecraft 1.20.1's InteractionResultHolder: a result with the resulting object.
package net.minecraft.world;

/** A result and the held object after the interaction. */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }

    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T t) { return new InteractionResultHolder<>(InteractionResult.PASS, t); }

    /** sidedSuccess */
    public static <T> InteractionResultHolder<T> m_19090_(T t, boolean client) {
        return new InteractionResultHolder<>(client ? InteractionResult.SUCCESS : InteractionResult.CONSUME, t);
    }

}
