/*
 * Browsing screen for one level of the category tree, read from AppStateManager's current
 * category, which must be set before this screen starts. It asks DatabaseHelper for the child
 * categories. If there are none, the category is a chapter and its items are listed. A tap on a
 * child stores that child as the current category and opens another CategoryActivity. A tap on an
 * item stores the chapter, its items and the chosen item, then opens DetailActivity.
 */
package com.lanrovex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrovex.utils.AppStateManager;
import com.libwork.libcommon.CommonUtils;
import com.libwork.libcommon.db.DatabaseHelper;
import com.libwork.libcommon.db.models.KPCategory;
import com.libwork.libcommon.db.models.KPCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the child categories of AppStateManager's category; a category with no children is a
 * chapter, and its items are listed instead.
 */
public class CategoryActivity extends BaseActivity {
    private KPCategory category;
    /**
     * Children of the current category, in id order, as returned by getCategories.
     */
    private List<KPCategory> children;
    /**
     * Stays null while children are shown. The click handler uses this null to tell the two modes
     * apart.
     */
    private List<KPCollection> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppStateManager state = AppStateManager.getInstance(this);
        category = state.getCategory();
        setTitle(category.title);

        DatabaseHelper db = DatabaseHelper.getInstance(this);
        children = db.getCategories(category.id);
        List<CharSequence> rows = new ArrayList<>();
        // The rows are built in the same order as children or items, so a clicked position indexes
        // straight into the matching list.
        if (!children.isEmpty()) {
            for (KPCategory child : children) {
                rows.add(child.title);
            }
        } else {
            items = db.getCollections(category.id);
            for (KPCollection item : items) {
                // Questions that contain an HTML tag are shown as rendered markup, and the rest as
                // plain text.
                rows.add(CommonUtils.isHtml(item.question) ? Html.fromHtml(item.question) : item.question);
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap counts as a navigation step for the fullscreen ad frequency, before
                // the next screen starts.
                CommonUtils.onNavigate(CategoryActivity.this);
                if (items == null) {
                    KPCategory child = children.get(position);
                    state.setCategory(child);
                    state.setSelectedId(child.id);
                    startActivity(new Intent(CategoryActivity.this, CategoryActivity.class));
                } else {
                    KPCollection item = items.get(position);
                    state.setSelectedChapter(category);
                    // The whole chapter list is handed on along with the chosen item, so the
                    // detail screen has the item's neighbours too.
                    state.setCollections(items);
                    state.setSelectedCollection(item);
                    state.setSelectedId(item.id);
                    startActivity(new Intent(CategoryActivity.this, DetailActivity.class));
                }
            }
        });
        setContentView(list);
    }
}
