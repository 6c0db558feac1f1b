package com.ixvoro.fstorenew.network.rx;

import io.reactivex.g;
import io.reactivex.j;
import io.reactivex.k;

/**
 * Keeps the element type unchanged and applies two scheduler calls to upstream.
 */
public class IoMainTransformer<T> implements k<T, T> {
    @Override
    public j<T> a(g<T> upstream) {
        return upstream.b(io.reactivex.d.a_2.b())
                .a(io.reactivex.a.b.a_2.a());
    }


}
