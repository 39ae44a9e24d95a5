// Stand-in for MaLiLib's number option, kept within its min..max.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;

public class ConfigDouble extends ConfigBase<Double> {
    private final double minValue;
    private final double maxValue;

    /**
     * The useSlider flag is dropped here; MaLiLib keeps it to choose a slider for the option.
     */
    public ConfigDouble(String name, double defaultValue, double minValue, double maxValue, boolean useSlider, String comment) {
        super(name, defaultValue, comment);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDoubleValue() {
        return value;
    }

    public void setDoubleValue(double value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    public void setValueFromJson(JsonElement element) {
        setDoubleValue(element.getAsDouble());
    }
}
