// Stand-in for Forge's InputEvent: the attack or use key acting; cancel stops its action.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack) { this.attack = attack; }

        public boolean isAttack() { return attack; }

        public void setSwingHand(boolean swing) { swingHand = swing; }

        public boolean shouldSwingHand() { return swingHand; }
    }
}
