package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-id SDK's loader (com.bun.miitmdid.core.JLibrary). The real one loads its
 * native part before MiitHelper is used; the stand-in has none, so there is nothing to load.
 */
public final class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
