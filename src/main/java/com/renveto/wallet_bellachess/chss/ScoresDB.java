package com.renveto.wallet_bellachess.chss;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a points table that holds a single row. Every update statement targets id=1.
 */
public class ScoresDB {
	
	//NOTE: FOR NEW FIELDS(FK) YOU HAVE TO ALTERTABLE IN DBCREATE
	 /** The database name */
   private static String databaseName;
    /**
     * The version of the database that this class understands. This is used to
     * determine when the database needs to be upgraded as it evolves.
     */
    private static final int DATABASE_VERSION = 4;
    /** The name of the points table */
    private static final String TABLE_NAME_POINTS = "points_chss";
    /**
     * Adds each bound value to its column instead of overwriting it, so a negative value
     * subtracts. The six placeholders follow the order easy, normal, medium, hard, insane,
     * sprntrl.
     */
    private static final String UPDATE_P = "update " + TABLE_NAME_POINTS
    +" set scoreseasy = scoreseasy+(?), scoresnormal = scoresnormal+(?), scoremedium = scoremedium+(?), scorehard = scorehard+(?), scoreinsane= scoreinsane+(?), scoresprntrl= scoresprntrl+(?) where "
	+ "id=1";
    private static final String UPDATE_K3 = "update " + TABLE_NAME_POINTS +" set k3 = ? where id=1";//id=1 is the only row
    private static final String UPDATE_K4 = "update " + TABLE_NAME_POINTS +" set k4 = ? where id=1";//id=1 is the only row
    private static final String UPDATE_MP = "update " + TABLE_NAME_POINTS +" set scoremp = scoremp+(?) where id=1";//id=1 is the only row
    private static final String UPDATE_TRN = "update " + TABLE_NAME_POINTS +" set scoretrnmnt = scoretrnmnt+(?) where id=1";//id=1 is the only row
    private final SQLiteStatement updatestmt;
    private final SQLiteStatement updatekeys3;
    private final SQLiteStatement updatekeys4;
    private final SQLiteStatement updatescoreMP;//multiplayer
    private final SQLiteStatement updatescoreTRN;//tournament
    /** A reference to the database used by this application/object */
    private final SQLiteDatabase db;
    /** The context */
    private final Context context;

    /**
     * Creates the BellaChess's database object. It will open (and create if
     * necessary) the database when it is constructed.
     *
     * @param context
     *            the context that will be used to create the database.
     */
    public ScoresDB(Context context,String databaseName_) {
        this.context = context;
        // This must run before OpenHelper is built, because the helper reads this static field. A
        // later instance with a different name changes it for all of them.
        ScoresDB.databaseName= databaseName_;
        OpenHelper openHelper = new OpenHelper(this.context);
        this.db = openHelper.getWritableDatabase();
        updatestmt = db.compileStatement(UPDATE_P);
        updatekeys3 = db.compileStatement(UPDATE_K3);
        updatekeys4 = db.compileStatement(UPDATE_K4);
        updatescoreMP = db.compileStatement(UPDATE_MP);
        updatescoreTRN = db.compileStatement(UPDATE_TRN);
    }

    /**
     * Closes this database object.
     */
    public void close() {
        this.db.close();
    }
    
    /**
     * Touches only the six difficulty columns, not scoremp or scoretrnmnt. It returns the number
     * of rows changed, which is 0 if row 1 is missing.
     */
    public int updatedtdbs_s(ScoresDO se){
    	this.updatestmt.bindLong(1,se.get_scoresa());
    	this.updatestmt.bindLong(2,se.get_scoresb());
        this.updatestmt.bindLong(3,se.get_scoresc());
		this.updatestmt.bindLong(4,se.get_scoresd());
	    this.updatestmt.bindLong(5,se.get_scorese());
	    this.updatestmt.bindLong(6,se.get_scoresf());
          return this.updatestmt.executeUpdateDelete();
    }
    
    public int updatekeys_3(String s){
    	this.updatekeys3.bindString(1,s);
         return this.updatekeys3.executeUpdateDelete();
    }
    
    public int updatekeys_4(String s){
    	this.updatekeys4.bindString(1,s);
         return this.updatekeys4.executeUpdateDelete();
    }
    
    /**
     * Deletes all points rows.
     */
    public void deleteAllPoints() {
        this.db.delete(TABLE_NAME_POINTS, null, null);
    }
    
    /**
     * Deletes the points row with specified id.
     *
     * @param id
     *            row id.
     */
    public void deleteByIdPoints(int id) {
        // The id is concatenated into the clause. Being an int, it can only add digits.
        this.db.delete(TABLE_NAME_POINTS, "id=" + id, null);
    }
    
    /**
     * Gets all scores.
     *
     * @return all scores
     */
    public List<ScoresDO> selectAll() {
        List<ScoresDO> list = new ArrayList<ScoresDO>();
        Cursor cursor = this.db.query(TABLE_NAME_POINTS, new String[]{"id", "scoreseasy", "scoresnormal", "scoremedium",
                "scorehard", "scoreinsane", "scoresprntrl", "scoremp", "scoretrnmnt"}, null, null,null, null,
                "scoreseasy" + " asc, "+"scoresnormal" + " asc, "+"scoremedium" + " asc, "+
		"scorehard" + " asc, "+"scoreinsane" + " asc, "+"scoresprntrl" + " asc, "+"scoremp" + " asc, "+"scoretrnmnt"+" asc");
        if (cursor.moveToFirst()) {
            do {
                // The indices follow the columns asked for: id, the six difficulty scores, scoremp,
                // then scoretrnmnt (an upgraded table has k3 and k4 before the added columns).
                list.add(new ScoresDO(cursor.getInt(0), cursor.getLong(1),cursor.getLong(2),cursor.getLong(3),cursor.getLong(4),cursor.getLong(5),cursor.getLong(6),cursor.getLong(7),cursor.getLong(8)));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        System.out.println("list size: " + list.size());
        return list;
    }
    
    /**
     * Gets the keys.
     *
     * @return the keys
     */
    public List<KDO> selectAllKs_() {

        List<KDO> list = new ArrayList<KDO>();
        // Reads only row id=1, so the list holds at most one KDO.
        Cursor cursor = this.db.query(TABLE_NAME_POINTS, new String[]{"k3", "k4"}, "id="+1, null, null, null,"k3" + " asc, "+"k4" + " asc");
        if (cursor.moveToFirst()) {
            do {
                list.add(new KDO(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }
    
    public int updateMP(long value) {
        this.updatescoreMP.bindLong(1,value);
        return this.updatescoreMP.executeUpdateDelete();
    }
    
    public int updateTRN(long value) {
        this.updatescoreTRN.bindLong(1,value);
        return this.updatescoreTRN.executeUpdateDelete();
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Creates the table and seeds the single row with zeros. k3 and k4 start as null.
        	db.execSQL("CREATE TABLE points_chss (" + "id INTEGER PRIMARY KEY, scoreseasy LONG, scoresnormal LONG, scoremedium LONG, scorehard LONG, scoreinsane LONG, scoresprntrl LONG, scoremp LONG, scoretrnmnt LONG, k3 TEXT, k4 TEXT)");
            db.execSQL( "insert into "+TABLE_NAME_POINTS+"(scoreseasy, scoresnormal, scoremedium, scorehard, scoreinsane, scoresprntrl, scoremp, scoretrnmnt) values (0,0,0,0,0,0,0,0)");
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         	// Steps are cumulative: each applies when the old version is below its number. Moving
         	// from version 3 to 4 runs no statement.
         	if (oldVersion < 2) {
         		// Add a new column to the table
         		db.execSQL("ALTER TABLE "+TABLE_NAME_POINTS+" ADD COLUMN scoremp LONG;");
         		// As below: the additive UPDATE_MP needs a 0 on the existing row, not null.
         		db.execSQL( "update "+TABLE_NAME_POINTS+" set scoremp = 0 where id=1;");
            }
         	if (oldVersion < 3) {
         		// Add a new column to the table
         		db.execSQL("ALTER TABLE "+TABLE_NAME_POINTS+" ADD COLUMN scoretrnmnt LONG;");
         		// The new column is null on the existing row. In SQL, null plus any value stays
         		// null, so the additive UPDATE_TRN needs a 0 here.
         		db.execSQL( "update "+TABLE_NAME_POINTS+" set scoretrnmnt = 0 where id=1;");
            }
       }

    }
    
}
