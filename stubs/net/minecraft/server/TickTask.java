// Stand-in for Minecraft's TickTask: work to run at a server tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable task) implements Runnable {
    @Override
    public void run() { task.run(); }
}
