/*
 * Page of suppliers: a total count and a list of Supplier rows. Each row also carries local
 * selection and time-range fields.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

/**
 * desc   : 供应商列表
 */
public class SupplierListResponse {

    /**
     * list : []
     * recordsTotal : 0
     */

    public int recordsTotal;
    /**
     * Stays null when the payload has no list.
     */
    public List<Supplier> list;


    /**
     * One supplier row. isCheck and the two timestamps are local fields, and isCheck is transient
     * so serialization skips it.
     */
    public static class Supplier {
        /**
         * 选择状态
         */
        public transient boolean isCheck = false;

        public Supplier() {
        }

        /**
         * Builds a row that carries only a time range; id stays 0 and the names stay null.
         */
        public Supplier(long startTimeStamp, long endTimeStamp) {
            this.startTimeStamp = startTimeStamp;
            this.endTimeStamp = endTimeStamp;
        }

        /**
         * Builds a row with just a name and selection state, for example a choice added locally.
         */
        public Supplier(String supplierName, boolean isCheck) {
            this.supplierName = supplierName;
            this.isCheck = isCheck;
        }

        /**
         * -1 stands for no start or end time; the constructors and the payload can replace it.
         */
        public long startTimeStamp = -1;
        public long endTimeStamp = -1;
        /**
         * id : 0
         * contactPhone : string
         * contactor : string
         * supplierName : string
         */

        public long id;
        public String contactPhone;
        public String contactor;
        public String supplierName;
    }
}
