/*
 * Hosts the developer details fragment and, each time the screen resumes, shows the name and type
 * of the last recorded presence rule as the action bar subtitle.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

import java.util.List;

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
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DeveloperViewGeneralDetailsFragment()).commit();
        }
    }

    /**
     * The presence rule triggered last, under the title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the subtitle catches up with rules recorded while the screen
        // was away.
        List<RecordedRuleObject> rules = RecordedRuleObjectDao.getItems();
        // With no rules or no action bar the subtitle is left as it was.
        if (!rules.isEmpty() && getSupportActionBar() != null) {
            RecordedRuleObject last = rules.get(rules.size() - 1);
            getSupportActionBar().setSubtitle(getString(R.string.developer_last_rule, last.getName(), last.getType()));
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
