package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of an organisation tree: a department or an employee, at its depth in the tree. The
 * tree screen keeps whether a department is expanded and loaded, and what is picked.
 */
public abstract class TreeItem {

    public enum ItemType {
        Organization, Employee
    }

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /** The depth: 0 for the organisation itself. */
    @SerializedName("level")
    public int level;

    /**
     * Transient, so Gson skips these: a parsed tree starts unpicked, collapsed and not loaded.
     */
    public transient boolean selected;

    /** A row of the tree's first levels (the organisation and what it holds directly). */
    public transient boolean top;

    public transient boolean expand;

    /** The department's children were fetched. */
    public transient boolean loaded;

    /** Toggles the pick. */
    public void select() {
        // A toggle, so two calls restore the earlier pick.
        selected = !selected;
    }

    /** The people the row stands for. */
    public abstract int num();

    /** The rows under this one, shown while it is expanded. */
    public abstract List<? extends TreeItem> getChildren();

    public abstract ItemType getItemType();
}
