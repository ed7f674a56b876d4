// Stand-in for the FishBun picture picker's intent keys (not served by the registries here).
package com.sangcomz.fishbun.define;

public class Define {
    public enum BUNDLE_NAME {
        POSITION
    }
}
