// Stand-in for NewbieGuide v2.4.x (com.app.hubert.guide.NewbieGuide): entry point of the guide builder.
package com.app.hubert.guide;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(android.support.v4.app.Fragment fragment) {
        return new Builder(fragment);
    }
}
