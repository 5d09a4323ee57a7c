package com.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;


import com.libwork.libcommon.AdManager;
import com.xihan.chotoder_chora.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void launchShowsMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        for (int id : new int[]{R.id.startBtn, R.id.sharebtn, R.id.newcontentbtn, R.id.moreAppsBtn,
                R.id.rateusbtn, R.id.likeusbtn, R.id.gplusbtn}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
            System.out.println("menu button: " + ((android.widget.TextView) menu.findViewById(id)).getText());
        }
        assertTrue(AdManager.getInstance().isInitialized());
    }
}
