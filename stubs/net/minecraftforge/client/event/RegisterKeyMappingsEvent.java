// Stand-in for Forge's RegisterKeyMappingsEvent: where the mod registers its key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** A key mapping here is live from its construction. */
    public void register(KeyMapping key) {}
}
