// Stand-in for MaLiLib's option base: a named value.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;

public abstract class ConfigBase<T> {
    private final String name;
    protected T value;

    /**
     * The comment argument is dropped here, unlike MaLiLib, which keeps it as the option's
     * description.
     */
    protected ConfigBase(String name, T defaultValue, String comment) {
        this.name = name;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public abstract void setValueFromJson(JsonElement element);
}
