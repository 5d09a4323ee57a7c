/*
 * Holds one item row: its id, its chapter's id, question and answer texts that start empty, a like
 * count, and the liked and favorite flags that start as "false".
 */
package com.libwork.libcommon.db.models;

/**
 * One item of a chapter. liked and favorite are the strings "true" or "false", never null.
 */
public class KPCollection {
    public long id;
    public long categoryId;
    public String question = "";
    public String answer = "";
    public int likes;
    public String liked = "false";
    public String favorite = "false";
}
