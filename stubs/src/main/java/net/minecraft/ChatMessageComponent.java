// Stand-in for the game's chat message: plain text, or a translation key with its arguments.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class ChatMessageComponent {
    private final String text;
    private final String translationKey;
    private final Object[] substitutions;

    private ChatMessageComponent(String text, String translationKey, Object[] substitutions) {
        this.text = text;
        this.translationKey = translationKey;
        this.substitutions = substitutions;
    }

    public static ChatMessageComponent createFromText(String text) {
        return new ChatMessageComponent(text, null, new Object[0]);
    }

    public static ChatMessageComponent createFromTranslationWithSubstitutions(String key, Object... args) {
        return new ChatMessageComponent(null, key, args);
    }

    public String getText() {
        return text;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public List<Object> getSubstitutions() {
        return Arrays.asList(substitutions);
    }

    /**
     * The text as the player reads it; nested messages are translated too.
     */
    public String translate() {
        if (translationKey == null) {
            return text;
        }
        Object[] args = new Object[substitutions.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = substitutions[i];
            args[i] = arg instanceof ChatMessageComponent ? ((ChatMessageComponent) arg).translate() : arg;
        }
        return Translator.getFormatted(translationKey, args);
    }
}
