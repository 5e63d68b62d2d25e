package com.pelnefen.game.base.ad;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provider names the older policy accepts: SDK providers (join type 1) and API providers (2).
 */
public class AdConst {
    public static final List<String> AD_PLATFORMS_SDK = Arrays.asList("xiaomi", "oppo", "vivo", "baidu", "toutiao",
            "gdt", "inmobi", "applovin", "muzhiwan", "lenovo", "admob", "ironsource", "unity", "mopub", "reaper", "tm");
    public static final List<String> AD_PLATFORMS_API = Collections.emptyList();
}
