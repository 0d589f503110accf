// Stand-in for Forge's FMLClientSetupEvent: client setup, with work queued for the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Only stores the work, returning no future; Forge runs queued work itself after setup.
     */
    public void enqueueWork(Runnable r) { work.add(r); }

    public void runWork() { work.forEach(Runnable::run); }
}
