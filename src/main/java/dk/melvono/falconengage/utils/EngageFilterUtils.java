/*
 * Builds the preset message filters (all, unread, assigned to me) as EngageFilter objects with a
 * fixed id and a localized name. It also compares two filters criterion by criterion. The
 * assigned-to-me filter reads the current user from App.data and collects the user's id together
 * with team ids. compareEngageFilters checks the sort settings and the boolean flags first, then
 * each string list through Utils.compareStringArrays, and returns false at the first difference.
 */
package dk.melvono.falconengage.utils;

import android.content.Context;
import android.text.TextUtils;

import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageFilter;

import java.util.ArrayList;

public class EngageFilterUtils {

    /**
     * Build the "All Messages" filter.
     *
     * @param context Context reference.
     * @return A filter for displaying all messages.
     */
    public static EngageFilter buildAllMessagesFilter(Context context) {

        // Only the id and the localized name are set, and every other criterion keeps the value a
        // new EngageFilter starts with.
        EngageFilter allMessagesFilter = new EngageFilter();

        allMessagesFilter.setId("all");
        allMessagesFilter.setName(context.getString(R.string.filter_allmessages));

        return allMessagesFilter;
    }

    /**
     * Build the "Unread Messages" filter.
     *
     * @param context Context reference.
     * @return A filter for displaying unread messages.
     */
    public static EngageFilter buildUnreadFilter(Context context) {

        EngageFilter unreadFilter = new EngageFilter();

        unreadFilter.setId("unread");
        unreadFilter.setName(context.getString(R.string.filter_unread));

        // A new list replaces the filter's status, holding just "unread".
        ArrayList<String> status = new ArrayList<>();
        status.add("unread");
        unreadFilter.setStatus(status);

        return unreadFilter;
    }

    /**
     * Build the "My Assignments" filter.
     *
     * @param context Context reference.
     * @return A filter for displaying My assignments.
     */
    public static EngageFilter buildAssignedToMeFilter(Context context) {

        EngageFilter myAssignmentsFilter = new EngageFilter();

        myAssignmentsFilter.setId("assignedToMe");
        myAssignmentsFilter.setName(context.getString(R.string.filter_myassignments));

        ArrayList<String> assigneeIds = new ArrayList<>();
        // The user's own id is always the first assignee, so App.data.getUserEnvironment() must
        // not be null when this runs.
        assigneeIds.add(App.data.getUserEnvironment().getId());

        UserEnvironment userEnvironment = App.data.getUserEnvironment();
        // Admins add only the team id of the context switch, and only when it is present and
        // non-empty. Others add every team in getTeams. For example, a non-admin with id u1 and
        // teams t1 and t2 gives [u1, t1, t2]. An admin with context-switch team t9 gives [u1, t9],
        // and an admin without a context switch gives [u1].
        if (userEnvironment.isAdmin()) {
            if (userEnvironment.getContextSwitch() != null && !TextUtils.isEmpty(userEnvironment.getContextSwitch().getTeamId()))
                assigneeIds.add(userEnvironment.getContextSwitch().getTeamId());
        } else {
            if (userEnvironment.getTeams() != null) {
                Team[] teams = userEnvironment.getTeams();

                // A null teams array is skipped and an empty one adds nothing. Each element must
                // be non-null, because getId is called on it.
                for (Team team : teams) {
                    assigneeIds.add(team.getId());
                }
            }
        }

        myAssignmentsFilter.setAssigneeId(assigneeIds);

        // The filter asks for both assignment states, so it covers items assigned to the user and
        // items assigned to the user's teams, matching the ids collected above.
        ArrayList<String> states = new ArrayList<>();
        states.add("assignedToMe");
        states.add("assignedToTeam");
        myAssignmentsFilter.setStates(states);

        return myAssignmentsFilter;
    }

    /**
     * Compare the properties of two EngageFilters and returns whether these are equals or not.
     *
     * @param originalFilter Original EngageFilter.
     * @param newFilter New EngageFilter.
     * @return Boolean - Two EngageFilters are equals or not.
     */
    public static boolean compareEngageFilters(EngageFilter originalFilter, EngageFilter newFilter) {

        // equals is called on originalFilter's sort values, so those must be non-null, while a
        // null value on newFilter just counts as different. The id and name are not compared, so
        // two presets with the same criteria count as equal.
        if (!originalFilter.getSortField().equals(newFilter.getSortField()))
            return false;
        else if (!originalFilter.getSortDirection().equals(newFilter.getSortDirection()))
            return false;
        else if (!(originalFilter.isOnlySpam() == newFilter.isOnlySpam()))
            return false;
        else if (!(originalFilter.isOnlyPriority() == newFilter.isOnlyPriority()))
            return false;
        else if (!(originalFilter.isWithoutUnpublished() == newFilter.isWithoutUnpublished()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getNetworks(), newFilter.getNetworks()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getChannels(), newFilter.getChannels()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getTypes(), newFilter.getTypes()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getContentType(), newFilter.getContentType()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getAssigneeId(), newFilter.getAssigneeId()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getStatus(), newFilter.getStatus()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getStates(), newFilter.getStates()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getSentiments(), newFilter.getSentiments()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getTags(), newFilter.getTags()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getKeywords(), newFilter.getKeywords()))
            return false;
        else if (!Utils.compareStringArrays(originalFilter.getNotKeywords(), newFilter.getNotKeywords()))
            return false;
        else {
            return true;
        }
    }
}
