// Stand-in for MaLiLib's on/off option.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;

public class ConfigBoolean extends ConfigBase<Boolean> {
    public ConfigBoolean(String name, boolean defaultValue, String comment) {
        super(name, defaultValue, comment);
    }

    public boolean getBooleanValue() {
        return value;
    }

    @Override
    public void setValueFromJson(JsonElement element) {
        // No type check is made, so an element that is not a boolean throws here; MaLiLib's option
        // checks the element and logs a warning instead.
        value = element.getAsBoolean();
    }
}
