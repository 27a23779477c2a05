/*
 * Abstract screen that shows a profile fragment built by a subclass and passes a "finish_all"
 * close request back through the activities it opens. Each child is launched for a result under
 * one fixed request code. When a child returns extras with finish_all true, or the home button is
 * pressed, this activity puts the same flag in its own result and finishes, so a caller that
 * checks the flag the same way closes too.
 */
package com.bridania.master.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;

public abstract class ProfileActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String logTag = ProfileActivity.class.getSimpleName();

    protected ProfileFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        // A subclass may return null, in which case no fragment is attached to the content frame.
        if (mFragment == null) {
            mFragment = createProfileFragment();
            if (mFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, mFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        // Routing every launch through one request code lets onActivityResult recognise results
        // from any child this screen started.
        startActivityForResult(intent, 0x000F65);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0x000F65:
                if(data != null && BundleChecker.getExtra("finish_all", false, data.getExtras())){
                    finishAll();
                }
                break;
        }
    }

    private void finishAll(){
        Intent data = new Intent();
        data.putExtra("finish_all", true);
        setResult(RESULT_OK, data);
        finish();
    }

    public abstract ProfileFragment createProfileFragment();

}
