// Replacement server (stands in for the store app's back end): the one list of endpoint groups.
package com.ixvoro.fstorenew.server;

import java.util.Arrays;
import java.util.List;

/**
 * Every area's endpoint class, registered in this order. To add an area: write a class that
 * implements {@link Api} (e.g. GoodsApi) and add one line here.
 */
final class Apis {
    static List<Api> all() {
        return Arrays.<Api>asList(
                new LoginApi(),
                new StoreApi(),
                new AppApi(),
                new LogApi(),
                new FilesApi(),
                new GoodsApi(),
                new CashierApi(),
                new ReportApi(),
                new ShelfApi(),
                new SupplierApi(),
                new PurchaseApi(),
                new StockTakingApi(),
                new OnlineApi(),
                new TuangouApi()
        );
    }

    private Apis() {
    }
}
