/*
 * Replaces the stored proximity configuration with the "configurations" object of a server
 * response. The rule-group and group-reaction link tables are always emptied first. Each rules,
 * groups, reactions or reactions_groups array that is present then clears its own table and stores
 * the entries that parse and pass its checks. A missing array leaves its table unchanged, and
 * without a "configurations" object nothing is deleted.
 */
package com.bridania.master.proximity;

import android.util.Log;

import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityParser {

    @SuppressWarnings("unused")
    private static final String logTag = ProximityParser.class.getSimpleName();

    public static void parse(JSONObject data) {
        JSONObject proximity = data.optJSONObject("configurations");

        if (proximity == null) {
            Log.e(logTag, "Error Parsing Proximity");
            return;
        }

        JSONArray rules = proximity.optJSONArray("rules");
        JSONArray groups = proximity.optJSONArray("groups");
        JSONArray reactions = proximity.optJSONArray("reactions");
        JSONArray reactionsGroups = proximity.optJSONArray("reactions_groups");

        RuleGroup.deleteTable();
        GroupReaction.deleteTable();

        // Each fromJson call gets the model returned on the previous pass as its first argument,
        // starting from the empty model created here.
        if (rules != null) {
            Rule tmpRule = new Rule();
            Rule.deleteTable(tmpRule);

            for (int i = 0; rules.length() > i; i++) {
                tmpRule = Rule.fromJson(tmpRule, rules.optJSONObject(i));

                // A rule is stored only if it parses, passes isRuleValid and has both a known type
                // and a known mode; any other entry is skipped without error.
                if (tmpRule != null && Rule.isRuleValid(tmpRule)) {
                    if (tmpRule.type != Rule.Type.unknown && tmpRule.mode != Rule.Mode.unknown) {
                        ProximityBaseModel.<Rule>createOrUpdateFromJSON(tmpRule);
                    } // valid tmpRule data
                }
            } // rules parser
        } // null check

        if (groups != null) {
            Group tmpGroup = new Group();
            Group.deleteTable(tmpGroup);

            for (int i = 0; groups.length() > i; i++) {
                tmpGroup = Group.fromJson(tmpGroup, groups.optJSONObject(i));

                // Groups need only a known mode.
                if (tmpGroup != null && tmpGroup.mode != Group.Mode.unknown) {
                    ProximityBaseModel.<Group>createOrUpdateFromJSON(tmpGroup);
                }
            } // groups parser
        } // null check

        if (reactions != null) {
            // Reactions are parsed with a second scratch model for their time window, passed to
            // fromJson along with the reaction.
            TimeWindow tmpWindow = new TimeWindow();
            Reaction tmpReaction = new Reaction();
            Reaction.deleteTable(tmpReaction);

            for (int i = 0; reactions.length() > i; i++) {
                tmpReaction = Reaction.fromJson(tmpReaction, tmpWindow, reactions.optJSONObject(i));

                if (tmpReaction != null) {
                    if (tmpReaction.type != Reaction.Type.unknown) {
                        ProximityBaseModel.<Reaction>createOrUpdateFromJSON(tmpReaction);
                    }
                }
            } // reactions parser
        } // null check

        if (reactionsGroups != null) {
            ReactionsGroups tmpReactionGroup = new ReactionsGroups();
            ReactionsGroups.deleteTable(tmpReactionGroup);

            for (int i = 0; reactionsGroups.length() > i; i++) {
                tmpReactionGroup =
                    ReactionsGroups.fromJson(tmpReactionGroup, reactionsGroups.optJSONObject(i));

                // Reaction-group links have no field check; any non-null result is stored.
                if (tmpReactionGroup != null) {
                    ProximityBaseModel.<ReactionsGroups>createOrUpdateFromJSON(tmpReactionGroup);
                }
            } // reactionsGroups parser
        } // null check
    } // parse
}
