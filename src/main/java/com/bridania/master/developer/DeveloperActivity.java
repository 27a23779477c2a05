package com.bridania.master.developer;

import android.os.Bundle;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The developer screen: hosts DeveloperViewGeneralDetailsFragment, whose toolbar's up arrow
 * closes it.
 */
public class DeveloperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_menu_developer);
        setDrawerAllEnabled(false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DeveloperViewGeneralDetailsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
