/*
 * Process-wide browsing state shared by the screens through one static instance. CategoryActivity
 * writes the current category on each step down the tree. When an item is picked, it also writes
 * the chapter, that chapter's items and the item for the detail screen to read. Nothing is saved
 * to storage, so the state lasts only as long as the process.
 */
package com.lanrovex.utils;

import android.content.Context;

import com.libwork.libcommon.db.models.KPCategory;
import com.libwork.libcommon.db.models.KPCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the user is while browsing: the current category, the selected id, and, once an item is
 * picked, its chapter, the chapter's items and the item itself.
 */
public class AppStateManager {
    /**
     * A single eager instance. getInstance ignores its Context and always returns this object.
     */
    private static final AppStateManager instance = new AppStateManager();

    /**
     * The current category, which is null until a screen sets it.
     */
    private KPCategory category;
    private long selectedId;
    private KPCategory selectedChapter;
    /**
     * Starts as an empty list, so getCollections returns a list rather than null until
     * setCollections is first called.
     */
    private List<KPCollection> collections = new ArrayList<>();
    private KPCollection selectedCollection;

    public static AppStateManager getInstance(Context context) {
        return instance;
    }

    public KPCategory getCategory() {
        return category;
    }

    public void setCategory(KPCategory category) {
        this.category = category;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public KPCategory getSelectedChapter() {
        return selectedChapter;
    }

    public void setSelectedChapter(KPCategory selectedChapter) {
        this.selectedChapter = selectedChapter;
    }

    public List<KPCollection> getCollections() {
        return collections;
    }

    public void setCollections(List<KPCollection> collections) {
        // The caller's list is kept as it is, so later changes to that list show up here.
        this.collections = collections;
    }

    public KPCollection getSelectedCollection() {
        return selectedCollection;
    }

    public void setSelectedCollection(KPCollection selectedCollection) {
        this.selectedCollection = selectedCollection;
    }
}
