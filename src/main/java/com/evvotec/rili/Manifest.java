package com.evvotec.rili;

/**
 * The manifest permission information of application.
 */
public final class Manifest {

    /**
     * The manifest permission information of application.
     */
    public static final class permission {

        /**
         * The permission name used by the Getui push service.
         */
        public static final String rili = "getui.permission.GetuiService.com.evvotec.rili";
    }
}
