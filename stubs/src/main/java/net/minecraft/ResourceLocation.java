// Stand-in for the game's resource name: a domain and a path.
package net.minecraft;

public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
