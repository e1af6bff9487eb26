package com.selnotro.atwork.modules.route;

import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base of the actions that a screen hands on to the one it opens: the address (schema) of the
 * route they come from.
 */
public abstract class SchemaRouteAction implements Parcelable {

    private String schema;

    public SchemaRouteAction(String schema) {
        this.schema = schema;
    }

    // Each bit set in mask replaces the matching argument with its default value
    public SchemaRouteAction(String schema, int mask, DefaultConstructorMarker marker) {
        // Bit 0 stands for schema. Mask 1 passes null, and mask 0 keeps the given schema. marker
        // is not read.
        this((mask & 1) != 0 ? null : schema);
    }
}
