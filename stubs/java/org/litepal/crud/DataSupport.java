// Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (LitePal is not served by any registry here):
// only the forms the app calls, over Android's SQLite through one SQLiteOpenHelper.
// assets/litepal.xml gives the database name, version and mapped classes; each mapped class gets a
// table named after it with one column per non-static field of type int/long/float/double/boolean/
// String (boxed too); the field id or _id is the autoincrement primary key. Values are bound as
// parameters. save() inserts every field and writes the new id back; update(id)/updateAll(..) write
// only the fields that differ from a freshly constructed instance, plus the setToDefault names.
// Every database call holds one lock (UI thread, worker threads and receivers all come here).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

public class DataSupport {

    private static final Object LOCK = new Object();
    /**
     * Date, short and char fields are not persisted, unlike LitePal, which maps them too.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(int.class, long.class, float.class,
            double.class, boolean.class, String.class, Integer.class, Long.class, Float.class, Double.class,
            Boolean.class);
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<Class<?>, List<Field>>();
    private static Helper sHelper;
    private static Context sHelperContext;

    /** Field names given to setToDefault, written by the next update/updateAll and then cleared. */
    private final List<String> mFieldsToSetToDefault = new ArrayList<String>();

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, pk(modelClass).getName() + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            return db().delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        synchronized (LOCK) {
            return db().delete(modelClass.getSimpleName(), pk(modelClass).getName() + "=?",
                    new String[]{String.valueOf(id)});
        }
    }

    /** Inserts every field (defaults too) and writes the generated id into the model's id/_id field. */
    public boolean save() {
        // Always inserts, even for a model that was already saved, where LitePal updates that row
        // instead; associated models are not saved either.
        synchronized (LOCK) {
            try {
                Field pk = pk(getClass());
                ContentValues values = new ContentValues();
                for (Field f : fields(getClass())) {
                    if (f != pk) {
                        put(values, f.getName(), f.get(this));
                    }
                }
                long id = db().insert(getClass().getSimpleName(), null, values);
                if (id == -1) {
                    return false;
                }
                pk.set(this, pk.getType() == int.class || pk.getType() == Integer.class ? Integer.valueOf((int) id) : Long.valueOf(id));
                return true;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public int update(long id) {
        return updateAll(pk(getClass()).getName() + "=?", String.valueOf(id));
    }

    public int updateAll(String... conditions) {
        synchronized (LOCK) {
            try {
                Field pk = pk(getClass());
                Object fresh = newInstance(getClass());
                ContentValues values = new ContentValues();
                for (Field f : fields(getClass())) {
                    if (f == pk) {
                        continue;
                    }
                    Object value = f.get(this);
                    Object empty = f.get(fresh);
                    if (isToDefault(f.getName())) {
                        put(values, f.getName(), empty);
                    } else if (value == null ? empty != null : !value.equals(empty)) {
                        put(values, f.getName(), value);
                    }
                }
                mFieldsToSetToDefault.clear();
                if (values.size() == 0) {
                    return 0;
                }
                return db().update(getClass().getSimpleName(), values, clause(conditions), args(conditions));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void setToDefault(String fieldName) {
        mFieldsToSetToDefault.add(fieldName);
    }

    private boolean isToDefault(String name) {
        for (String s : mFieldsToSetToDefault) {
            if (s.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** The object where(..) returns. */
    public static class ClusterQuery {
        private final String[] mConditions;

        ClusterQuery(String[] conditions) {
            mConditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, clause(mConditions), args(mConditions));
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String selection, String[] selectionArgs) {
        synchronized (LOCK) {
            List<Field> fields = fields(modelClass);
            String[] columns = new String[fields.size()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = fields.get(i).getName();
            }
            List<T> list = new ArrayList<T>();
            Cursor c = db().query(modelClass.getSimpleName(), columns, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    T model = newInstance(modelClass);
                    for (int i = 0; i < columns.length; i++) {
                        Field f = fields.get(i);
                        Object value = read(c, i, f.getType());
                        if (value != null || !f.getType().isPrimitive()) {
                            f.set(model, value);
                        }
                    }
                    list.add(model);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } finally {
                c.close();
            }
            return list;
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer) {
            values.put(column, (Integer) v);
        } else if (v instanceof Long) {
            values.put(column, (Long) v);
        } else if (v instanceof Float) {
            values.put(column, (Float) v);
        } else if (v instanceof Double) {
            values.put(column, (Double) v);
        } else {
            values.put(column, v.toString());
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        }
        return c.getString(i);
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No usable no-arg constructor in " + modelClass.getName(), e);
        }
    }

    /** The persisted fields of a model class (its own and its superclasses' below DataSupport). */
    private static List<Field> fields(Class<?> modelClass) {
        synchronized (LOCK) {
            List<Field> list = sFields.get(modelClass);
            if (list == null) {
                list = new ArrayList<Field>();
                for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && TYPES.contains(f.getType())) {
                            f.setAccessible(true);
                            list.add(f);
                        }
                    }
                }
                sFields.put(modelClass, list);
            }
            return list;
        }
    }

    private static Field pk(Class<?> modelClass) {
        for (Field f : fields(modelClass)) {
            if (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(modelClass.getName() + " has no id or _id field");
    }

    private static String createTableSql(Class<?> modelClass) {
        Field pk = pk(modelClass);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName()).append(" (");
        sb.append(pk.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            if (f == pk) {
                continue;
            }
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT"
                    : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL" : "INTEGER";
            sb.append(", ").append(f.getName()).append(' ').append(type);
        }
        return sb.append(')').toString();
    }

    /** The database of the attached application; the helper is made again when the application changes. */
    private static SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = readConfig(context);
            sHelperContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    /** Reads assets/litepal.xml: &lt;dbname value=""/&gt;, &lt;version value=""/&gt;, &lt;list&gt;&lt;mapping class=""/&gt;...&lt;/list&gt;. */
    private static Helper readConfig(Context context) {
        String name = null;
        int version = 1;
        List<Class<?>> classes = new ArrayList<Class<?>>();
        try {
            // The <cases> setting LitePal also reads is ignored, so table and column names keep
            // their Java case.
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(Class.forName(parser.getAttributeValue(null, "class").trim()));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read assets/litepal.xml", e);
        }
        if (name == null || name.trim().length() == 0) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        name = name.trim();
        return new Helper(context, name.endsWith(".db") ? name : name + ".db", version, classes);
    }

    private static class Helper extends SQLiteOpenHelper {
        private final List<Class<?>> mClasses;

        Helper(Context context, String name, int version, List<Class<?>> classes) {
            super(context, name, null, version);
            mClasses = classes;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<?> c : mClasses) {
                db.execSQL(createTableSql(c));
            }
        }

        /**
         * Unlike LitePal, which alters tables on upgrade to add new columns and drop removed ones,
         * a field added to an already mapped class gets no column here, so saving or querying that
         * class then fails.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables of newly mapped classes are added; existing tables and rows are kept.
            onCreate(db);
        }
    }
}
