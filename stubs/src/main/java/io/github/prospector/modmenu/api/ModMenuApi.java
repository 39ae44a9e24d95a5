// Stand-in for ModMenu's entrypoint type.
package io.github.prospector.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
