package uoc.tfc.gien.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URL;
import java.util.Vector;

import uoc.tfc.gien.GienException;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.Favorite;

/**
 * Singleton helper over the "favourites" database at schema version 1; rows are keyed by an
 * auto-assigned id and url must be unique.
 */
public class FavouritesSQLite extends SQLiteOpenHelper {
	// Singleton
	private static FavouritesSQLite instance;
	private static Context context;
	final String TAG = "FavouritesSQLite";
	
	public FavouritesSQLite(Context cntxt) {
		super(cntxt, "favourites", null, 1);
		// The context is static, so every construction replaces it. It is only used to load error
		// strings.
		context = cntxt;
	}
	
	/**
	 * Gets the database acess and creates it if not exists
	 * @param context Specific context application
	 * @return FavouritesSQLite acess to database
	 */
	public static synchronized FavouritesSQLite getInstance(Context context) {
		if (instance==null) {
			// The application context is kept because the static instance outlives any activity.
			instance=new FavouritesSQLite(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Creates table and insert first values
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// onCreate runs only when the database file is first created, so the seeded row
			// appears once. Its url then counts against the UNIQUE constraint.
			db.execSQL("CREATE TABLE favourites ( " +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"url TEXT NOT NULL UNIQUE, " +
					"username TEXT, " +
					"password TEXT, " +
					"name TEXT NOT NULL)"
			);
			
			//Insertamos la primera url favorita
			db.execSQL("INSERT INTO favourites VALUES ( " +
					"null, 'http://www.sample-host.example/tfc/test6', null, null, 'test6')"
			);
			
		} catch (Exception e) {
			//Ha ocurrido algún error
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Insert a new favourite into the database
	 * @param name Name of the favorite
	 * @param url URL of the favorite to store
	 * @param username User to connect with the favorite if it´s required
	 * @param password Password to connect with favorite if it´s required
	 * @throws GienException Ddbb Errors
	 */
	public void addReg(String url, String username, String password, String name) throws GienException {
		SQLiteDatabase db;
		//Obtenemos el acceso a la base de datos
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			throw new GienException(context.getString(R.string.error_opening_database));
		}
		
		//Insertamos el registro con contentValues
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("username", username);
		cv.put("password", password);
		cv.put("name", name);
		// insert returns -1 when no row was written, for example on a url that is already stored
		// (UNIQUE) or a null name (NOT NULL).
		if (db.insert("favourites", "password", cv) == -1) {
			throw new GienException(context.getString(R.string.error_saving_favorite));
		}
	}
	
	/**
	 * Gets a list of all registers ordered by name
	 * @return Vector of favourites
	 */
	public Vector<Favorite> getListReg() {
		Vector<Favorite> result = new Vector<Favorite>();
		
		//Consultamos la BD
		String sql="SELECT * FROM favourites ORDER BY name ASC";
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while(cursor.moveToNext()) {	
			try {
				// Column indexes follow the CREATE TABLE order: id, url, username, password, name.
				// A row whose url does not parse as a URL is skipped, so the list can be shorter
				// than the table.
				result.add(new Favorite(cursor.getInt(0), new URL(cursor.getString(1)), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
			} catch (Exception e) {
			}
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Updates a register in the database
	 * @param id Id register
	 * @param url Url of the register
	 * @param username Username if it´s necesary
	 * @param password Pasword if it´s necesary
	 * @param name Name of the register
	 * @throws GienException Ddbb errors
	 */
	public void updateReg(int id, String url, String username, String password, String name) throws GienException {
		SQLiteDatabase db;
		//Obtenemos el acceso a la base de datos
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			throw new GienException(context.getString(R.string.error_opening_database));
		}
		
		//Actualizamos el registro con contentValues
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("username", username);
		cv.put("password", password);
		cv.put("name", name);
		int res = db.update("favourites", cv, "id=" + id, null);
		// update returns the number of rows changed, so 0 means no row has this id.
		if (res == 0) throw new GienException(context.getString(R.string.error_updating_favorite));
	}
	
	/**
	 * Deletes a register from database
	 * @param id Id register
	 * @throws GienException Ddbb errors
	 */
	public void deleteReg(int id) throws GienException {
		try{
			SQLiteDatabase db = getWritableDatabase();
			// SQLiteException extends SQLException, so its catch must stay first. An id with no
			// matching row deletes nothing and raises nothing.
			db.execSQL("DELETE FROM favourites" +
					" WHERE id=" + id);
		} catch (SQLiteException e) {
			throw new GienException(context.getString(R.string.error_opening_database));
		} catch (SQLException e) {
			throw new GienException(context.getString(R.string.error_deleting_favorite));
		}

	}
}
