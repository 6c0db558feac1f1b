package com.ixvoro.fstorenew.view.online

/**
 * Process-wide flags kept in the companion, shared by every screen. noCategorySearchStale makes
 * the search screen reload on resume.
 */
class AppFlags {

    companion object {
        private var goodListStale = false
        private var searchStale = false
        private var noCategorySearchStale = false
        private var goodDetailStale = false
        private var noCategoryListStale = false

        fun setGoodListStale(flag: Boolean) {
            AppFlags.goodListStale = flag
        }

        fun isGoodListStale(): Boolean {
            return goodListStale
        }

        fun setSearchStale(flag: Boolean) {
            AppFlags.searchStale = flag
        }

        fun isSearchStale(): Boolean {
            return searchStale
        }

        fun setNoCategorySearchStale(flag: Boolean) {
            AppFlags.noCategorySearchStale = flag
        }

        fun isNoCategorySearchStale(): Boolean {
            return noCategorySearchStale
        }

        fun setGoodDetailStale(flag: Boolean) {
            AppFlags.goodDetailStale = flag
        }

        fun isGoodDetailStale(): Boolean {
            return goodDetailStale
        }

        fun setNoCategoryListStale(flag: Boolean) {
            AppFlags.noCategoryListStale = flag
        }

        fun isNoCategoryListStale(): Boolean {
            return noCategoryListStale
        }

        /**
         * Raises noCategorySearchStale too, so an open search screen reloads on its next resume.
         */
        fun setAllFlags() {
            setGoodListStale(true)
            setGoodDetailStale(true)
            setNoCategorySearchStale(true)
            setSearchStale(true)
            setNoCategoryListStale(true)
        }

        // Only goodListStale and noCategoryListStale are raised here
        fun setSearchFlags() {
            // noCategorySearchStale stays as it is, so a successful add does not make the search
            // screen reload again on resume.
            setGoodListStale(true)
            setNoCategoryListStale(true)
        }
    }


}
