/*
 * Holds one permission name string as a constant nested under permission.
 */
package com.elroto.mejordormir;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.elroto.mejordormir.permission.C2D_MESSAGE";
    }
}
