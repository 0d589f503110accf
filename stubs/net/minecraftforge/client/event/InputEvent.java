// Stand-in for Forge's InputEvent: the attack or use key acting; cancel stops its action.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;

        public InteractionKeyMappingTriggered(boolean attack) { this.attack = attack; }

        public boolean isAttack() { return attack; }

        /** The hand's swing only draws. */
        public void setSwingHand(boolean swing) {}
    }
}
