/*
 * Holds the app's current user environment and looks up its channels, teams and users by id
 * through maps built lazily from it. The environment comes from a default on creation or clearing,
 * from a Kryo file read on a background AsyncTask, or from a remote update that is then written
 * back to that file. onLocalLoaded does nothing once the source is REMOTE, so a disk load that
 * finishes late cannot overwrite a newer remote environment. Every replacement of the environment
 * drops the maps, so the next lookup rebuilds them from the new one.
 */
package dk.melvono.falconengage.models;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import dk.melvono.falconcore.models.Album;
import dk.melvono.falconcore.models.Assignable;
import dk.melvono.falconcore.models.CampaignTrackingMapping;
import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.models.ContextSwitch;
import dk.melvono.falconcore.models.Lookup;
import dk.melvono.falconcore.models.Permission;
import dk.melvono.falconcore.models.Permissions;
import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.models.User;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconcore.persistence.FileHandler;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.Action;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Contains all static data (User environment, etc.) parsed from the response, used in the entire application
 */

public class Data implements KryoSerializable {

    /**
     * The single file name used by loading, saving and deleting.
     */
    private static final String FILENAME_USERDATA = "fsdata.dat";

    private UserEnvironment mUserEnvironment;
    /**
     * Where mUserEnvironment came from. It starts as NONE and clearData sets it back to NONE.
     */
    private Source mSource = Source.NONE;

    /**
     * A null map means it has not been built yet. clearHashMaps nulls all three whenever the
     * environment is replaced, so stale entries are never served.
     */
    private HashMap<String, Channel> mChannelHashMap;
    private HashMap<String, Team> mTeamHashMap;
    private HashMap<String, User> mUserHashMap;

    /**
     * Source stays NONE here, even though an environment is set.
     */
    public static Data create() {
        Data data = new Data();
        data.mUserEnvironment = UserEnvironment.getDefaultUserEnvironment();
        return data;
    }

    public void loadLocalData() {
        // The file is read on a background thread and the callback runs in onPostExecute. Only the
        // loaded environment is taken over, not the loaded Data object.
        AsyncLoadData asyncLoadUserData = new AsyncLoadData(data -> onLocalLoaded(data.getUserEnvironment()));
        asyncLoadUserData.execute();
    }

    private void onLocalLoaded(UserEnvironment userEnvironment) {
        // If a remote environment arrived while the file was loading, the disk copy is older and
        // is discarded.
        if (mSource != Source.REMOTE) {
            mSource = Source.LOCAL;
            clearHashMaps();
            this.mUserEnvironment = userEnvironment;
        }
    }

    public void onUserEnvironmentUpdated(UserEnvironment userEnvironment) {
        mUserEnvironment = userEnvironment;
        mSource = Source.REMOTE;
        clearHashMaps();
        // The save runs later on a background thread and reads mUserEnvironment at that time, not
        // at this call.
        saveData();
    }

    public UserEnvironment getUserEnvironment() {
        return mUserEnvironment;
    }

    private void saveData() {
        AsyncSaveData asyncSaveUserData = new AsyncSaveData(this, () -> {
        });
        asyncSaveUserData.execute();
    }

    public void clearData() {
        mSource = Source.NONE;
        mUserEnvironment = UserEnvironment.getDefaultUserEnvironment();
        clearHashMaps();
        // Passing null data makes AsyncSaveData delete the file instead of writing it.
        AsyncSaveData asyncSaveUserData = new AsyncSaveData(null, () -> {
        });
        asyncSaveUserData.execute();
    }

    public Source getSource() {
        return mSource;
    }

    /**
     * The same list is passed to FileHandler for both save and load, so both calls receive the
     * same classes.
     */
    private static Class[] getUserModelClassDefinitions() {
        return new Class[]{
                Data.class,
                UserEnvironment.class,
                User.class,
                Album.class,
                Assignable.class,
                CampaignTrackingMapping.class,
                ContextSwitch.class,
                Channel.class,
                Team.class,
                Lookup.class,
                Permission.class,
                Permissions.class
        };
    }

    public Channel getChannel(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // The map is built once, on the first non-empty lookup after a clear.
        if (mChannelHashMap == null) {
            mChannelHashMap = new HashMap<>();
            // With no environment the map stays empty but non-null, so every lookup returns null
            // until the next clear.
            if (mUserEnvironment != null) {
                long start = SystemClock.elapsedRealtime();
                Channel[] channels = mUserEnvironment.getChannels();
                if (channels != null) {
                    for (Channel channel : channels) {
                        // Each channel is stored under three keys, id, UUID and platform id, so a
                        // lookup by any of them finds it. If keys collide, the channel put last
                        // wins.
                        mChannelHashMap.put(channel.getId(), channel);
                        mChannelHashMap.put(channel.getUuid(), channel);
                        mChannelHashMap.put(channel.getPlatformId(), channel);
                    }
                }
                Timber.d("Created channel map. Time spent: %d ms", SystemClock.elapsedRealtime() - start);
            }
        }
        return mChannelHashMap.get(id);
    }

    public Team getTeam(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (mTeamHashMap == null) {
            mTeamHashMap = new HashMap<>();
            if (mUserEnvironment != null) {
                long start = SystemClock.elapsedRealtime();
                Team[] teams = mUserEnvironment.getTeams();
                if (teams != null) {
                    for (Team team : teams) {
                        // Teams are keyed only by id.
                        mTeamHashMap.put(team.getId(), team);
                    }
                }
                Timber.d("Created team map. Time spent: %d ms", SystemClock.elapsedRealtime() - start);
            }
        }
        return mTeamHashMap.get(id);
    }

    public User getUser(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (mUserHashMap == null) {
            mUserHashMap = new HashMap<>();
            if (mUserEnvironment != null) {
                long start = SystemClock.elapsedRealtime();
                User[] users = mUserEnvironment.getUsers();
                if (users != null) {
                    for (User user : users) {
                        mUserHashMap.put(user.getId(), user);
                        // Users are keyed by both id and UUID.
                        mUserHashMap.put(user.getUUID(), user);
                    }
                }
                Timber.d("Created user map. Time spent: %d ms", SystemClock.elapsedRealtime() - start);
            }
        }
        User user = mUserHashMap.get(id);
        // If there is no direct hit, the id is retried with hyphens removed, e.g. "ab-cd" becomes
        // "abcd". This matches keys stored without dashes.
        return user == null ? mUserHashMap.get(id.replaceAll("-", "")) : user;
    }

    private void clearHashMaps() {
        mChannelHashMap = null;
        mTeamHashMap = null;
        mUserHashMap = null;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        // Only the environment is persisted. Source and maps are not written, so they must be
        // rebuilt after a load.
        kryo.writeObjectOrNull(output, mUserEnvironment, UserEnvironment.class);
    }

    @Override
    public void read(Kryo kryo, Input input) {
        mUserEnvironment = kryo.readObjectOrNull(input, UserEnvironment.class);
    }

    public enum Source {
        NONE, LOCAL, REMOTE
    }

    public interface OnLoaded {
        void onLoaded(Data data);
    }

    /**
     * Reads the Data file off the main thread and hands the result to the callback on the main
     * thread.
     */
    private static class AsyncLoadData extends AsyncTask<Void, Void, Data> {

        private OnLoaded callback;

        AsyncLoadData(OnLoaded callback) {
            this.callback = callback;
        }

        @Override
        protected Data doInBackground(Void... params) {
            long start = SystemClock.elapsedRealtime();
            Timber.d("Loading data...");
            FileHandler fileHandler = new FileHandler(App.getAppContext());
            Data data = fileHandler.loadData(Data.class, FILENAME_USERDATA, getUserModelClassDefinitions());
            // When loadData returns null, a default environment is used, so the callback always
            // receives a non-null Data.
            if (data == null) {
                data = new Data();
                data.mUserEnvironment = UserEnvironment.getDefaultUserEnvironment();
            }
            Timber.d("Data loaded. Time: %d ms, Result: %s", SystemClock.elapsedRealtime() - start, data);
            return data;
        }


        @Override
        protected void onPostExecute(Data data) {
            if (callback != null) {
                callback.onLoaded(data);
            }
        }
    }

    /**
     * Writes the environment to the file, or deletes the file, off the main thread, then runs the
     * callback.
     */
    private static class AsyncSaveData extends AsyncTask<Void, Void, Void> {

        private final Data mData;
        private final Action mCallback;

        AsyncSaveData(Data data, Action callback) {
            mData = data;
            mCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            long start = SystemClock.elapsedRealtime();
            Timber.d("%s data...", mData != null ? "Saving" : "Clearing");
            FileHandler fileHandler = new FileHandler(App.getAppContext());
            // The file is written only for a real environment. Null data, a null environment, or
            // the default user id all delete the file instead.
            if (mData != null && mData.mUserEnvironment != null && !mData.mUserEnvironment.getId().equals(UserEnvironment.DEFAULT_USER_ID)) {
                fileHandler.save(mData, FILENAME_USERDATA, getUserModelClassDefinitions());
            } else {
                fileHandler.deleteData(FILENAME_USERDATA);
            }
            // The timestamp is recorded after both a save and a delete.
            App.saveCurrentUserDataTimestamp();
            Timber.d("Data %s. Time: %d ms", mData != null ? "Saved" : "Cleared", SystemClock.elapsedRealtime() - start);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mCallback != null) {
                mCallback.execute();
            }
        }
    }
}
