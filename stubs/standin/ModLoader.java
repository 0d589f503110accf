// The stand-in game's mod loader: reads META-INF/mods.toml, constructs the @Mod class, registers its
// subscriber classes, posts the registry and setup events and loads the configs.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {}

    /** Loads every mod on the classpath once. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            Config mods = new TomlParser().parse(new InputStreamReader(
                    ModLoader.class.getClassLoader().getResourceAsStream("META-INF/mods.toml"), StandardCharsets.UTF_8));
            List<String> ids = new ArrayList<>();
            for (Config m : mods.<List<Config>>get("mods")) ids.add(m.get("modId"));
            List<Class<?>> classes = modClasses();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            for (String id : ids) {
                ModLoadingContext.get().setActiveMod(id);
                for (Class<?> c : classes) {
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(id)) c.getConstructor().newInstance();
                }
                for (Class<?> c : classes) {
                    Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                    // Registers a subscriber only when its modid equals the mod's id and its dist
                    // list includes CLIENT, as if a client were always running; Forge checks the
                    // dist that is actually running.
                    if (sub == null || !sub.modid().equals(id) || !List.of(sub.value()).contains(Dist.CLIENT)) continue;
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                }
            }
            // Posts RegisterEvent for only these four registries, one at a time in this order;
            // Forge posts it for every registry.
            for (Registry<?> r : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES,
                    Registry.of(Registries.f_279569_))) {
                modBus.post(new RegisterEvent(r));
            }
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            for (ModConfig cfg : ModLoadingContext.get().configs()) {
                cfg.spec().setConfig(CommentedFileConfig.builder(FMLPaths.CONFIGDIR.get().resolve(cfg.fileName())).sync().build());
            }
            modBus.post(new FMLCommonSetupEvent());
            FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
            modBus.post(clientSetup);
            clientSetup.runWork();
            modBus.post(new RegisterKeyMappingsEvent());
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            renderers.providers.forEach((type, provider) -> Minecraft.m_91087_().m_91290_().renderers
                    .put(type, provider.m_174009_(new EntityRendererProvider.Context())));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("mod loading failed", e);
        }
    }

    /** The mod's config-screen factory, which the mods list's Config button opens. */
    public static ConfigScreenHandler.ConfigScreenFactory configScreenFactory() {
        return ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class);
    }

    /** Every class in the classpath root that holds META-INF/mods.toml, outside the stand-in's packages. */
    private static List<Class<?>> modClasses() throws IOException, ClassNotFoundException {
        List<Class<?>> out = new ArrayList<>();
        Path dir;
        try {
            dir = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Finds classes by walking the folder that holds META-INF/mods.toml and loads each
            // without initializing it; Forge takes the @Mod and subscriber classes from the mod
            // file's scanned annotation data instead.
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = dir.relativize(p).toString().replace(File.separatorChar, '.');
                if (!name.endsWith(".class") || name.startsWith("net.minecraft") || name.startsWith("com.mojang")
                        || name.startsWith("standin.")) continue;
                out.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
        }
        return out;
    }
}
