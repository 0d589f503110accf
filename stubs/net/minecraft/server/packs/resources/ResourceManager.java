// Stand-in for Minecraft's ResourceManager: resources are read from the classpath.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
