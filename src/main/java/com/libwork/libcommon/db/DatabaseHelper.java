/*
 * SQLite storage for the fetched content: a categories table forming a tree through parentId, and
 * a collections table holding each chapter's items. The items also carry the user's liked and
 * favorite flags. AppUtils writes fresh content through store, the screens read it through
 * getCategories and getCollections, and update saves one item's user state.
 */
package com.libwork.libcommon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.libwork.libcommon.db.models.KPCategory;
import com.libwork.libcommon.db.models.KPCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored content: categories and the items of each chapter.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One helper per application context, so every caller shares the same database connection.
     */
    private static DatabaseHelper instance;
    private final Context appContext;

    public static synchronized DatabaseHelper getInstance(Context context) {
        // The instance is rebuilt only when the application context changes. Synchronization stops
        // two threads from creating two helpers at once.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context appContext) {
        // Database version 1. SQLiteOpenHelper runs onCreate only when the file does not exist
        // yet.
        super(appContext, "content.db", null, 1);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, parentId INTEGER NOT NULL,"
                + " title TEXT NOT NULL, description TEXT NOT NULL)");
        // liked and favorite are text flags that start as 'false'. store never writes them, so
        // they belong to the user.
        db.execSQL("CREATE TABLE collections (id INTEGER PRIMARY KEY, categoryId INTEGER NOT NULL,"
                + " question TEXT NOT NULL, answer TEXT NOT NULL, likes INTEGER NOT NULL,"
                + " liked TEXT NOT NULL DEFAULT 'false', favorite TEXT NOT NULL DEFAULT 'false')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the categories and stores the items; an item already stored keeps its own liked and
     * favorite flags.
     */
    public void store(List<KPCategory> categories, List<KPCollection> collections) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Categories are wiped and rewritten, so the category tree always matches the latest
            // fetch exactly.
            db.delete("categories", null, null);
            for (KPCategory c : categories) {
                db.execSQL("INSERT INTO categories (id, parentId, title, description) VALUES (?, ?, ?, ?)",
                        new Object[]{c.id, c.parentId, c.title, c.description});
            }
            for (KPCollection c : collections) {
                // New items are inserted, while existing ids are skipped here and refreshed by the
                // UPDATE that follows. Items missing from the new list stay stored.
                db.execSQL("INSERT OR IGNORE INTO collections (id, categoryId, question, answer, likes)"
                        + " VALUES (?, ?, ?, ?, ?)", new Object[]{c.id, c.categoryId, c.question, c.answer, c.likes});
                // Rewrites the service's fields for both new and old rows, but leaves liked and
                // favorite alone.
                db.execSQL("UPDATE collections SET categoryId = ?, question = ?, answer = ?, likes = ? WHERE id = ?",
                        new Object[]{c.categoryId, c.question, c.answer, c.likes, c.id});
            }
            // If any statement throws before this point, endTransaction rolls everything back, so
            // readers never see half-stored content.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves an item's likes, liked and favorite.
     */
    public void update(KPCollection collection) {
        // Matches on id only. An id that is not stored updates no rows and raises no error.
        getWritableDatabase().execSQL("UPDATE collections SET likes = ?, liked = ?, favorite = ? WHERE id = ?",
                new Object[]{collection.likes, collection.liked, collection.favorite, collection.id});
    }

    public List<KPCategory> getCategories(long parentId) {
        List<KPCategory> categories = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, parentId, title, description FROM categories"
                + " WHERE parentId = ? ORDER BY id", new String[]{String.valueOf(parentId)})) {
            while (c.moveToNext()) {
                KPCategory category = new KPCategory();
                category.id = c.getLong(0);
                category.parentId = c.getLong(1);
                category.title = c.getString(2);
                category.description = c.getString(3);
                categories.add(category);
            }
        }
        return categories;
    }

    public List<KPCollection> getCollections(long categoryId) {
        List<KPCollection> collections = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, categoryId, question, answer, likes, liked, favorite"
                + " FROM collections WHERE categoryId = ? ORDER BY id", new String[]{String.valueOf(categoryId)})) {
            while (c.moveToNext()) {
                KPCollection item = new KPCollection();
                item.id = c.getLong(0);
                item.categoryId = c.getLong(1);
                item.question = c.getString(2);
                item.answer = c.getString(3);
                item.likes = c.getInt(4);
                // The flags are read back as the stored text, such as 'false', not converted to
                // booleans.
                item.liked = c.getString(5);
                item.favorite = c.getString(6);
                collections.add(item);
            }
        }
        return collections;
    }
}
