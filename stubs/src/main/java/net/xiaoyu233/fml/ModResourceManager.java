// Stand-in for FishModLoader's resource manager: a domain's en_US.lang joins the translation table.
package net.xiaoyu233.fml;

import net.minecraft.Translator;

public final class ModResourceManager {
    private ModResourceManager() {
    }

    public static void addResourcePackDomain(String domain) {
        Translator.addLangFile("assets/" + domain + "/lang/en_US.lang");
    }
}
