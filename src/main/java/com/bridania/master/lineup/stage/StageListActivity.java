/*
 * Shows the stages from Stage.getSortedStages, in that order, in the platform's one-line list
 * rows. A tap starts StageActivity with the id of the tapped stage.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Stage;

import java.util.List;

/**
 * The festival's stages in their order; a tap opens the stage.
 */
public class StageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.stages_title);
        setContentView(R.layout.activity_stage_list);

        // Final, so the click listener can index the same list the adapter shows; a row position
        // is also the stage's index in this list.
        final List<Stage> stages = Stage.getSortedStages();
        ListView list = (ListView) findViewById(R.id.stage_list);
        list.setAdapter(new ArrayAdapter<Stage>(this, android.R.layout.simple_list_item_1, stages) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view).setText(getItem(position).getName());
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StageListActivity.this, StageActivity.class);
                // The stage id goes under StageActivity's own extra key.
                intent.putExtra(StageActivity.EXTRA_STAGE_ID, stages.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
