/*
 * Keeps favorite photos in a local SQLite table through one shared instance. addFavorite toggles
 * an entry by photo ID, isFavorited checks for one and delete removes it. queryAll reads every row
 * newest first on a background task and hands a GalleryGroup to the listener on the UI thread. The
 * database is opened for writing once, when the instance is created, and stays open for the
 * instance's lifetime.
 */
package com.galsavio.gallery.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.galsavio.gallery.constant.ProviderStatus;
import com.galsavio.gallery.listener.OnProviderCallbackListener;
import com.galsavio.gallery.model.GalleryGroup;

import java.util.ArrayList;
import java.util.List;

public class ProviderFavorite {

    /**
     * Created on the first getInstance call and kept with the context given then; later calls
     * return it whatever context they pass.
     */
    private static ProviderFavorite mInstance;

    private Context mContext;

    private SQLiteDatabase mDatabase;

    private static final String TABLE = "FAVORITE";

    private static final String PHOTOID = "PHOTOID";

    private static final String TITILE = "TITLE";

    private static final String GROUPURL = "GROUPURL";

    private static final String BASEPICURL = "BASEPICURL";

    private static final String PICURL = "PICURL";

    private static final String EXIF = "EXIF";

    private static final String WIDTH = "WIDTH";

    private static final String HEIGHT = "HEIGHT";

    private static final String TIMESTAMP = "TIMESTAMP";

    private OnProviderCallbackListener mListener;

    private ProviderFavorite(Context context) {
        mContext = context;
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        // Opens the database synchronously in the constructor, creating it on first run, so the
        // first getInstance call does disk work on the caller's thread.
        mDatabase = databaseHelper.getWritableDatabase();

    }

    public static ProviderFavorite getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ProviderFavorite(context);
        }
        return mInstance;
    }

    /**
     * Toggle: if a row with this photo ID exists it is deleted and false is returned; otherwise a
     * new row is inserted and true is returned. Calling it twice with the same ID therefore adds
     * and then removes the favorite.
     */
    public boolean addFavorite(String title, String groupurl, String photoid, String baseurl, String imageurl, boolean exif, int width, int height) {

        boolean isFavoriteAdded = false;

        StringBuilder selection = new StringBuilder();
        selection.append(PHOTOID);
        selection.append(" = ? ");
        String[] selectionArgs = { photoid };
        Cursor cursor = mDatabase.query(TABLE, null, selection.toString(), selectionArgs, null, null, null);

        // Any matching row counts, and delete then removes every row with this photo ID,
        // duplicates included.
        if (cursor.getCount() > 0) {
            // if database exist this item delete it
            delete(photoid);

        } else {
            // if database unexist this item add to database
            save(title, groupurl, photoid, baseurl, imageurl, exif, width, height);
            isFavoriteAdded = true;
        }

        cursor.close();
        return isFavoriteAdded;
    }

    public boolean isFavorited(String photoid) {
        boolean isFavorited = false;

        StringBuilder selection = new StringBuilder();
        selection.append(PHOTOID);
        selection.append(" = ? ");

        String[] selectionArgs = { photoid };

        Cursor cursor = mDatabase.query(TABLE, null, selection.toString(), selectionArgs, null, null, null);

        if (cursor.getCount() > 0) {
            isFavorited = true;
        }

        cursor.close();
        return isFavorited;
    }

    public void queryAll(OnProviderCallbackListener listener) {
        // The listener is kept in a field, so if queryAll is called again before the first query
        // finishes, both results go to the newer listener.
        mListener = listener;
        new QueryTask().execute();
    }

    /**
     * update data
     * 
     * @param title
     * @param groupurl
     * @param baseurl
     * @param imageurl
     */
    private void update(String title, String groupurl, String photoid, String baseurl, String imageurl, boolean exif, int width, int height) {
        // Overwrites all columns of the rows with this photo ID and refreshes TIMESTAMP, which
        // moves those rows to the front of the newest-first query.
        ContentValues values = new ContentValues();

        values.put(TITILE, title);
        values.put(GROUPURL, groupurl);
        values.put(PHOTOID, photoid);
        values.put(BASEPICURL, baseurl);
        values.put(PICURL, imageurl);
        // Booleans are stored as 1 or 0, and QueryTask reads only 1 as true.
        values.put(EXIF, exif ? 1 : 0);
        values.put(WIDTH, width);
        values.put(HEIGHT, height);
        values.put(TIMESTAMP, System.currentTimeMillis());

        StringBuilder whereClause = new StringBuilder();
        whereClause.append(PHOTOID);
        whereClause.append(" =?");
        String[] whereArgs = { photoid };

        mDatabase.update(TABLE, values, whereClause.toString(), whereArgs);
    }

    /**
     * 
     * @param title
     * @param groupurl
     * @param baseurl
     * @param imageurl
     */
    private void save(String title, String groupurl, String photoid, String baseurl, String imageurl, boolean exif, int width, int height) {

        ContentValues values = new ContentValues();
        values.put(TITILE, title);
        values.put(GROUPURL, groupurl);
        values.put(PHOTOID, photoid);
        values.put(BASEPICURL, baseurl);
        values.put(PICURL, imageurl);
        values.put(EXIF, exif ? 1 : 0);
        values.put(WIDTH, width);
        values.put(HEIGHT, height);
        // Insert time in milliseconds; QueryTask sorts on this column.
        values.put(TIMESTAMP, System.currentTimeMillis());

        mDatabase.insert(TABLE, null, values);
    }

    /**
     * 
     * @param photoid
     */
    public void delete(String photoid) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(PHOTOID);
        whereClause.append(" = ?");

        String[] whereArgs = { photoid };
        mDatabase.delete(TABLE, whereClause.toString(), whereArgs);

    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Schema version 1. onUpgrade is empty, so raising the version would leave the
            // existing table as it is.
            super(context, "Meitu", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE);
            sql.append(" (");
            // _id is the autoincrementing primary key. PHOTOID has no unique constraint, so one
            // row per photo holds only because addFavorite checks for an existing row first.
            sql.append("_id INTEGER");
            sql.append(" DEFAULT '1'");
            sql.append(" NOT NULL");
            sql.append(" PRIMARY KEY AUTOINCREMENT,");
            sql.append(TITILE).append(" TEXT NOT NULL, ");
            sql.append(GROUPURL).append(" TEXT NOT NULL, ");
            sql.append(BASEPICURL).append(" TEXT NOT NULL, ");
            sql.append(PICURL).append(" TEXT NOT NULL, ");
            sql.append(EXIF).append(" INTEGER , ");
            sql.append(WIDTH).append(" INTEGER , ");
            sql.append(HEIGHT).append(" INTEGER , ");
            sql.append(PHOTOID).append(" TEXT  NOT NULL, ");
            // SQLite gives the LONG type name NUMERIC affinity, so millisecond values are still
            // stored as integers.
            sql.append(TIMESTAMP).append(" LONG NOT NULL");
            sql.append(")");
            db.execSQL(sql.toString());

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private class QueryTask extends AsyncTask<Void, Integer, GalleryGroup> {

        @Override
        protected GalleryGroup doInBackground(Void... params) {
            // "TIMESTAMP DESC"  orderyBy
            Cursor cursor = mDatabase.query(TABLE, null, null, null, null, null, TIMESTAMP+ " DESC");
            // Rows arrive newest first, and each one is copied into an item that keeps its stored
            // width and height.
            GalleryGroup group = new GalleryGroup();
            List<GalleryGroup.Item> items = new ArrayList<GalleryGroup.Item>();

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                GalleryGroup.Item item = new GalleryGroup.Item();
                item.setPhotoid(cursor.getString(cursor.getColumnIndex(PHOTOID)));
                item.setExif(cursor.getInt(cursor.getColumnIndex(EXIF)) == 1);
                item.setPic(cursor.getString(cursor.getColumnIndex(PICURL)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(TITILE)));
                item.setUrl(cursor.getString(cursor.getColumnIndex(GROUPURL)));
                item.setWidth(cursor.getInt(cursor.getColumnIndex(WIDTH)));
                item.setHeight(cursor.getInt(cursor.getColumnIndex(HEIGHT)));
                // Set from every row, so the group keeps the base URL of the last row read, which
                // is the oldest favorite; with no rows it is never set.
                group.setPicBaseUrl(cursor.getString(cursor.getColumnIndex(BASEPICURL)));

                items.add(item);
            }
            cursor.close();
            group.setItems(items);
            return group;
        }

        @Override
        protected void onPostExecute(GalleryGroup result) {
            if (null != mListener) {
                // Always reported as SUCCESS, even for an empty list.
                mListener.finishedCallbackOnUI(ProviderStatus.SUCCESS, result);
            }
        }

    }
}
