/*
 * Saves and loads objects in the app's private files directory, and never lets a failure reach the
 * caller. save and loadData run each object through a fresh Kryo instance that first registers the
 * caller's classes. Kryo hands out registration IDs in call order, so the save and the load of one
 * file should pass the same classes in the same order. deleteData removes such a file by name. The
 * login-attempts pair uses Java serialization against one fixed file name instead, so that object
 * must be Serializable.
 */
package dk.melvono.falconcore.persistence;

import android.content.Context;
import android.os.SystemClock;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timber.log.Timber;

/**
 * Generic file loader/saver
 */
public class FileHandler {
    private Context ctx;

    /**
     * Fixed name shared by saveLoginAttempts and loadLoginAttempts, so each save overwrites the
     * previous login-attempts object.
     */
    private final String FILENAME_LOGINATTEMPTS = "fsdata-login.dat";

    public FileHandler(final Context ctx) {
        this.ctx = ctx;
    }

    /**
     * I/O and Kryo errors are logged and swallowed, so the caller gets no sign that the write
     * failed; an existing file of that name is overwritten.
     */
    public <T> void save(final T object, final String fileName, Class[] classesToBeRegistered) {
        try {
            final File file = new File(ctx.getFilesDir(), fileName);
            long timestamp = SystemClock.elapsedRealtime();

            Timber.d("Saving file %s...", file);

            Kryo kryo = new Kryo();
            kryo = registerClasses(kryo, classesToBeRegistered);

            // Closing the Output through try-with-resources flushes its buffer; without the close
            // the file could be left incomplete.
            try (Output output = new Output(new FileOutputStream(file))) {
                kryo.writeObject(output, object);
            }

            Timber.d("File saved. Time: %d ms", (SystemClock.elapsedRealtime() - timestamp));
        } catch (Exception e) {
            Timber.e(e, "Error saving file %s", fileName);
        }
    }

    /**
     * Returns null both when the file is absent and when reading fails, so a null result does not
     * tell the two cases apart.
     */
    public <T> T loadData(final Class<T> clazz, final String fileName, Class[] classesToBeRegistered) {
        try {
            File file = new File(ctx.getFilesDir(), fileName);
            if (file.exists()) {
                final long timestamp = SystemClock.elapsedRealtime();
                Timber.d("Loading file %s...", file);

                Kryo kryo = new Kryo();
                kryo = registerClasses(kryo, classesToBeRegistered);

                T object;
                try (Input input = new Input(new FileInputStream(file))) {
                    object = kryo.readObject(input, clazz);
                }
                Timber.d("File loaded. Time: %d ms", (SystemClock.elapsedRealtime() - timestamp));
                return object;
            } else {
                Timber.e("File not found (%s)", file);
                return null;
            }
        } catch (Exception e) {
            Timber.e(e, "Error loading file %s", fileName);
            return null;
        }
    }

    /**
     * True only if the file existed and was removed; a missing file or a failed delete gives
     * false.
     */
    public boolean deleteData(String fileName) {
        try {
            File file = new File(ctx.getFilesDir(), fileName);
            if (file.exists() && file.delete()) {
                Timber.d("Deleted file %s", file);
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, "Error deleting file %s", fileName);
        }
        return false;
    }

    // _______________ Helper _______________

    private Kryo registerClasses(Kryo kryo, Class[] classesToBeRegistered) {
        // A null array registers nothing, leaving Kryo with only its built-in registrations.
        if (classesToBeRegistered != null) {
            for (Class classToBeRegistered : classesToBeRegistered) {
                kryo.register(classToBeRegistered);
            }
        }
        return kryo;
    }

    public void saveLoginAttempts(Object object) {
        try {
            try (FileOutputStream fos = ctx.openFileOutput(FILENAME_LOGINATTEMPTS, Context.MODE_PRIVATE);
                 ObjectOutputStream outputStream = new ObjectOutputStream(fos)) {
                outputStream.writeObject(object); // write the class as an 'object'
            }
        } catch (Exception fe) {
            fe.printStackTrace();
        }
    }

    /**
     * Returns null when nothing has been saved yet or the stream cannot be read; the caller must
     * cast the result to the saved type.
     */
    public Object loadLoginAttempts() {
        Object object = null;
        try {
            try (FileInputStream fis = ctx.openFileInput(FILENAME_LOGINATTEMPTS);
                 ObjectInputStream inputStream = new ObjectInputStream(fis)) {
                object = inputStream.readObject();
            }
        } catch (Exception fe) {
            fe.printStackTrace();
        }
        return object;
    }
}
