/*
 * Parses an address hierarchy into a four-level tree. Provinces hold cities, cities hold areas,
 * and areas hold townships, each level a list of the next nested class.
 */
package com.ixvoro.fstorenew.bean.response;

import java.util.List;

public class ParseAddressToLocalModel {
    public List<ParseProvinceModel> provinces;

    /**
     * Any of these lists stays null when the source has no entries for that level.
     */
    public static class ParseProvinceModel {
        public String provinceName;
        public List<ParseCityModel> citys;
    }

    public static class ParseCityModel {
        public String cityName;
        /**
         * 县城
         */
        public List<ParseCountyModel> areas;
    }

    public static class ParseCountyModel {
        public String areaName;
        /**
         * 乡镇
         */
        public List<ParseStreetModel> townships;
    }

    public static class ParseStreetModel {
        public String townshipName;
    }
}
