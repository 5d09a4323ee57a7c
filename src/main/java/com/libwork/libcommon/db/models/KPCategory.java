/*
 * Holds one category row: its id, its parent's id, and a title and description that start as empty
 * strings rather than null.
 */
package com.libwork.libcommon.db.models;

/**
 * A category of content. A category with no children is a chapter, which holds items.
 */
public class KPCategory {
    public long id;
    public long parentId;
    public String title = "";
    public String description = "";
}
