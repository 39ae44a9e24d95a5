// Stand-in for the loader API's main entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
