/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate when the file is
 * new and onUpgrade when its stored version is below the one passed in. Both paths build every
 * table through Creator's four schema methods.
 */
package com.teltazo.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltazo.sqlite.schema.Creator;

public class FcpDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME =  "fcp_hb.db";

    private static final int DATABASE_VERSION = 2;

    public FcpDatabase(Context context){
        // Passing the application context means the helper does not keep a reference to a
        // shorter-lived activity or service context.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public FcpDatabase(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,int databaseVersion ){
        super(context, databaseName, factory, databaseVersion);
    }

    public FcpDatabase(Context context, String databaseName, int databaseVersion ){
        this(context, databaseName, null, databaseVersion);
    }

    public FcpDatabase(Context context, String databaseName ){
        this(context,databaseName,DATABASE_VERSION);
    }

    public void onCreate( SQLiteDatabase db ){
        Creator.createUserSchema(db);
        Creator.createFamSchema(db);
        Creator.createPicSchema(db);
        Creator.createSystemSchema(db);
    }

    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
        // Each Creator method drops a table before recreating it, so moving from version 1 to
        // version 2 discards every stored row.
        onCreate(db);
    }

    public void close( SQLiteDatabase db){
        if (db == null)
            return;
        try {
            db.close();
        }catch( SQLException ex ){
            ex.printStackTrace();
        }
    }


}
