// Stand-in for FishModLoader's start: reads fml.mod.json, applies the mixin configs it names with the
// real Mixin library (as a -javaagent) and calls the "main" entrypoints. Not the loader's own code.
package net.xiaoyu233.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class FishModLoader {
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private static boolean modsLoaded = false;

    private FishModLoader() {
    }

    /**
     * Runs before main: reads every fml.mod.json, hands its mixin configs to Mixin, moves the
     * environment to DEFAULT and has the transformer see each class as it loads.
     */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> found = ClassLoader.getSystemResources("fml.mod.json");
        while (found.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                MODS.add(mod);
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                IMixinTransformer transformer = FmlMixinService.transformer;
                // Classes that Mixin loads while it transforms another one are left as they are.
                if (loader == null || className == null || transformer == null || TRANSFORMING.get()) {
                    return null;
                }
                TRANSFORMING.set(Boolean.TRUE);
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM would swallow the error and load the class unchanged, so a failed
                    // injection stops the game here, as a loader's would.
                    System.err.println("[FML] Mixin failed on " + className + ": " + t);
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                } finally {
                    TRANSFORMING.set(Boolean.FALSE);
                }
            }
        });
    }

    /**
     * Calls onInitialize() on every "main" entrypoint, once.
     */
    public static synchronized void loadMods() {
        if (modsLoaded) {
            return;
        }
        if (FmlMixinService.transformer == null) {
            throw new IllegalStateException("Mods must be loaded under the loader's -javaagent");
        }
        modsLoaded = true;
        for (ModInitializer initializer : getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
    }

    public static <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : MODS) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                try {
                    result.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + entry, e);
                }
            }
        }
        return result;
    }
}
