// Stand-in for the GDT ad SDK's banner size (an ad service, not rebuilt here).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
