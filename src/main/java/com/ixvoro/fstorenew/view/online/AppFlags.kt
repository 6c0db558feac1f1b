package com.ixvoro.fstorenew.view.online

/**
 * Process-wide flags kept in the companion, shared by every screen. Flag three makes the search
 * screen reload on resume.
 */
class AppFlags {

    companion object {
        private var flagOne = false
        private var flagTwo = false
        private var flagThree = false
        private var flagFour = false
        private var flagFive = false

        fun setFlagOne(flag: Boolean) {
            AppFlags.flagOne = flag
        }

        fun isFlagOne(): Boolean {
            return flagOne
        }

        fun setFlagTwo(flag: Boolean) {
            AppFlags.flagTwo = flag
        }

        fun isFlagTwo(): Boolean {
            return flagTwo
        }

        fun setFlagThree(flag: Boolean) {
            AppFlags.flagThree = flag
        }

        fun isFlagThree(): Boolean {
            return flagThree
        }

        fun setFlagFour(flag: Boolean) {
            AppFlags.flagFour = flag
        }

        fun isFlagFour(): Boolean {
            return flagFour
        }

        fun setFlagFive(flag: Boolean) {
            AppFlags.flagFive = flag
        }

        fun isFlagFive(): Boolean {
            return flagFive
        }

        /**
         * Raises flag three too, so an open search screen reloads on its next resume.
         */
        fun setAllFlags() {
            setFlagOne(true)
            setFlagFour(true)
            setFlagThree(true)
            setFlagTwo(true)
            setFlagFive(true)
        }

        // Only the first and fifth flags are raised here
        fun setSearchFlags() {
            // Flag three stays as it is, so a successful add does not make the search screen
            // reload again on resume.
            setFlagOne(true)
            setFlagFive(true)
        }
    }


}
