// Stand-in for Forge's RegisterKeyMappingsEvent: collects the client's key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Consumer;

/** Posted on the mod bus on the client. */
public class RegisterKeyMappingsEvent extends Event {
    private final Consumer<KeyMapping> sink;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> sink) { this.sink = sink; }

    public void register(KeyMapping key) { sink.accept(key); }
}
