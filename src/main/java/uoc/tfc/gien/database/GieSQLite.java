package uoc.tfc.gien.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import uoc.tfc.gien.GienException;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.interactive.Message;
import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.entities.interactive.Resource;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.entities.interactive.Usable;

/**
 * Manages access to SQLite
 */
public class GieSQLite extends SQLiteOpenHelper {
	// Singleton
	private static GieSQLite instance;
	final String TAG = "GieSQLite";
	private Context context;
	
	/**
	 * The constructor is private, so getInstance is the only way to obtain the helper.
	 */
	private GieSQLite(Context context) {
		super(context, "gie", null, 1);
		this.context = context;
	}
	
	/**
	 * Gets the database acess and creates it if not exists
	 * @param context Specific context application
	 * @return GieSQLite acess to database
	 */
	public static synchronized GieSQLite getInstance(Context context) {
		if (instance==null) {
			// The application context is used so the static instance does not hold on to an
			// activity.
			instance=new GieSQLite(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//se crea la tabla de mensajes
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE messages ( ");
		// The id has no AUTOINCREMENT. Inserts bind the entity's own id, so a repeated id fails.
		sb.append("id INTEGER PRIMARY KEY, ");
		sb.append("title TEXT NOT NULL, ");
		sb.append("text TEXT NOT NULL, ");
		sb.append("type TEXT NOT NULL)");
		
		//se crea la tabla de selects
		StringBuilder sbS = new StringBuilder();
		sbS.append("CREATE TABLE selects ( ");
		sbS.append("id INTEGER PRIMARY KEY, ");
		sbS.append("title TEXT NOT NULL, ");
		sbS.append("description TEXT NOT NULL)");
		
		//se crea la tabla de resources
		StringBuilder sbR = new StringBuilder();
		sbR.append("CREATE TABLE resources ( ");
		sbR.append("id INTEGER PRIMARY KEY, ");
		sbR.append("name TEXT NOT NULL, ");
		sbR.append("description TEXT, ");
		sbR.append("uri TEXT, ");
		sbR.append("localpath TEXT, ");
		sbR.append("type TEXT NOT NULL)");
		
		//se crea la tabla de options
		StringBuilder sbO = new StringBuilder();
		sbO.append("CREATE TABLE options ( ");
		sbO.append("id INTEGER PRIMARY KEY, ");
		sbO.append("name TEXT NOT NULL, ");
		sbO.append("description TEXT NOT NULL, ");
		sbO.append("function TEXT NOT NULL)");
		
		//se crea la tabla de itemsinselect
		StringBuilder sbIIS = new StringBuilder();
		sbIIS.append("CREATE TABLE itemsinselect ( ");
		sbIIS.append("idforeign INTEGER NOT NULL, ");
		sbIIS.append("idselect INTEGER NOT NULL, ");
		sbIIS.append("entitytype TEXT NOT NULL, ");
		// The composite key lets one id appear in the same select once as RESOURCE and once as
		// OPTION. The same (idforeign, idselect, entitytype) again is rejected.
		sbIIS.append("PRIMARY KEY (idforeign, idselect, entitytype))");
		
		// The five tables are created in one transaction, so a failing statement leaves none of
		// them committed. The exception is caught, so onCreate still returns normally.
		db.beginTransaction();
		try {
			db.execSQL(sb.toString());
			db.execSQL(sbS.toString());
			db.execSQL(sbR.toString());
			db.execSQL(sbO.toString());
			db.execSQL(sbIIS.toString());
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
		} finally {
			if (db!= null) db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * Inserts all resources of the list into the database
	 * @param list List Resources to insert in the database
	 * @throws GienException Ddbb errors, when nothing from the list is committed
	 */
	public void insertResources(ArrayList<Resource> list) throws GienException {
		SQLiteDatabase db = this.getWritableDatabase();
		
		//preparamos la operacion de insercion
		
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append("INSERT INTO resources");
		sqlQuery.append(" VALUES (?,?,?,?,?,?)");
		
		// All rows share one transaction. A duplicate id stops the loop, and nothing from the list is
		// committed.
		db.beginTransaction();
		try {
			SQLiteStatement sqlInsert = db.compileStatement(sqlQuery.toString());
			
			//insertar cada resource
			for (Resource obj: list) {
				bindResource(sqlInsert, obj);
				sqlInsert.execute();
			}
			sqlInsert.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new GienException(e);
		} finally {
			if (db!=null) db.endTransaction();
		}
	}
	
	/**
	 * Binds a resource to an "INSERT INTO resources" statement. A null description, uri or local
	 * path is left unbound, so it is stored as NULL.
	 */
	private static void bindResource(SQLiteStatement sqlInsert, Resource resource) {
		sqlInsert.clearBindings();
		sqlInsert.bindLong(1, resource.getId());
		sqlInsert.bindString(2, resource.getName());
		if (resource.getDescription() != null) sqlInsert.bindString(3, resource.getDescription());
		if (resource.getUri() != null) sqlInsert.bindString(4, resource.getUri().toString());
		if (resource.getLocalFilePath() != null) sqlInsert.bindString(5, resource.getLocalFilePath());
		sqlInsert.bindString(6, resource.getContenttype().name());
	}
	
	/**
	 * Inserts all messages into the database
	 * @param list List Messages to insert in the database
	 * @throws GienException Ddbb errors, when nothing from the list is committed
	 */
	public void insertMessages(ArrayList<Message> list) throws GienException {
		SQLiteDatabase db = this.getWritableDatabase();
		
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append("INSERT INTO messages");
		sqlQuery.append(" VALUES (?,?,?,?)");
		
		db.beginTransaction();
		try {
			SQLiteStatement sqlInsert = db.compileStatement(sqlQuery.toString());
			
			//insertar cada message
			for (Message obj: list) {
				sqlInsert.clearBindings();
				sqlInsert.bindLong(1, obj.getId());
				sqlInsert.bindString(2, obj.getTitle());
				sqlInsert.bindString(3, obj.getText());
				sqlInsert.bindString(4, obj.getTextType().name());
				sqlInsert.execute();
			}
			sqlInsert.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new GienException(e);
		} finally {
			if (db!=null) db.endTransaction();
		}
	}
	
	/**
	 * Inserts all Selects into the database
	 * @param list List Selects to insert in the database
	 * @throws GienException Ddbb errors, when nothing from the list is committed
	 */
	public void insertSelects(ArrayList<Select> list) throws GienException {
		SQLiteDatabase db = this.getWritableDatabase();
		
		//preparamos la operacion de insercion
		StringBuilder sqlQueryS = new StringBuilder();
		sqlQueryS.append("INSERT INTO selects");
		sqlQueryS.append(" VALUES (?,?,?)");
		
		StringBuilder sqlQueryIIS = new StringBuilder();
		sqlQueryIIS.append("INSERT INTO itemsinselect");
		sqlQueryIIS.append(" VALUES (?,?,?)");
		
		StringBuilder sqlQueryO = new StringBuilder();
		sqlQueryO.append("INSERT INTO options");
		sqlQueryO.append(" VALUES (?,?,?,?)");
		
		StringBuilder sqlQueryR = new StringBuilder();
		sqlQueryR.append("INSERT INTO resources");
		sqlQueryR.append(" VALUES (?,?,?,?,?,?)");
		
		db.beginTransaction();
		try {
			try {
				SQLiteStatement sqlInsertS = db.compileStatement(sqlQueryS.toString());
				SQLiteStatement sqlInsertIIS = db.compileStatement(sqlQueryIIS.toString());
				SQLiteStatement sqlInsertO = db.compileStatement(sqlQueryO.toString());
				SQLiteStatement sqlInsertR = db.compileStatement(sqlQueryR.toString());
				
				//insertar cada select
				for (Select obj: list) {
					sqlInsertS.clearBindings();
					int idselect = obj.getId(); 
					sqlInsertS.bindLong(1, idselect);
					sqlInsertS.bindString(2, obj.getTitle());
					sqlInsertS.bindString(3, obj.getText());
					sqlInsertS.execute();
					
					//insertar cada usable del select, cada uno tras su propio savepoint
					int idforeign = 0;
					ArrayList<Usable> items = obj.getItems();
					for(Usable us: items) {
						// Each item's option or resource row and its link row are written together
						// after a savepoint inside the transaction for the whole list. An item that
						// fails is rolled back to it alone; the other items and selects stay.
						db.execSQL("SAVEPOINT item");
						try {
							Usable.Type entitytype = null;
							if (us instanceof Option) {
								sqlInsertO.clearBindings();
								idforeign = ((Option) us).getId();
								sqlInsertO.bindLong(1, idforeign);
								sqlInsertO.bindString(2, ((Option) us).getName());
								sqlInsertO.bindString(3, ((Option) us).getDescription());
								sqlInsertO.bindString(4, ((Option) us).getFunction());
								sqlInsertO.execute();
								
								entitytype = Usable.Type.OPTION;
							} else if (us instanceof Resource) {
								idforeign = ((Resource) us).getId();
								bindResource(sqlInsertR, (Resource) us);
								sqlInsertR.execute();
								
								entitytype = Usable.Type.RESOURCE;
							}
							
							// An item that is neither Option nor Resource throws. The catch below
							// then rolls it back to its savepoint.
							if (entitytype == null) {
								throw new GienException(context.getString(R.string.invalid_usable_type));
							}
							
							sqlInsertIIS.clearBindings();
							sqlInsertIIS.bindLong(1, idforeign);
							sqlInsertIIS.bindLong(2, idselect);
							sqlInsertIIS.bindString(3, entitytype.name());
							sqlInsertIIS.execute();
							
							db.execSQL("RELEASE item");
						} catch (Exception ex) {
							// The leading ';' keeps Android 4.1 to 8.1 from taking it for a ROLLBACK
							// of the whole transaction.
							db.execSQL(";ROLLBACK TO item");
							db.execSQL("RELEASE item");
						}
					}
				}
				sqlInsertS.close();
				sqlInsertIIS.close();
				sqlInsertO.close();
				sqlInsertR.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				throw new GienException(e);
			}
		} finally {
			if (db!=null) db.endTransaction();
		}
	}
	
	/**
	 * Inserts all Options into the database
	 * @param list List Options to insert in the database
	 * @throws GienException Ddbb errors, when nothing from the list is committed
	 */
	public void insertOptions(ArrayList<Option> list) throws GienException {
		SQLiteDatabase db = this.getWritableDatabase();
		
		//preparamos la operacion de insercion
		
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append("INSERT INTO options");
		sqlQuery.append(" VALUES (?,?,?,?)");
		
		db.beginTransaction();
		try {
			SQLiteStatement sqlInsert = db.compileStatement(sqlQuery.toString());
			
			//insertar cada option
			for (Option obj: list) {
				sqlInsert.clearBindings();
				sqlInsert.bindLong(1, obj.getId());
				sqlInsert.bindString(2, obj.getName());
				sqlInsert.bindString(3, obj.getDescription());
				sqlInsert.bindString(4, obj.getFunction());
				sqlInsert.execute();
			}
			sqlInsert.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new GienException(e);
		} finally {
			if (db!=null) db.endTransaction();
		}
	}

	/**
	 * Inserts all ItemsInSelect into the database
	 * @param list List ItemsInSelects to insert in the database
	 */
	@SuppressWarnings("unused")
	private void insertItemsInSelect(ArrayList<ItemInSelect> list) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		StringBuilder sqlQuery = new StringBuilder();
		sqlQuery.append("INSERT INTO itemsinselect");
		sqlQuery.append(" VALUES (?,?,?)");
		
		db.beginTransaction();
		try {
			SQLiteStatement sqlInsert = db.compileStatement(sqlQuery.toString());
			
			//insertar cada itemsinselect
			for (ItemInSelect obj: list) {
				sqlInsert.clearBindings();
				sqlInsert.bindLong(1, obj.getIdForeign());
				sqlInsert.bindLong(2, obj.getIdSelect());
				sqlInsert.bindString(3, obj.getType());
				sqlInsert.execute();
			}
			sqlInsert.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db!=null) db.endTransaction();
		}
	}
	
	/**
	 * Gets a message from database according to its id
	 * @param id Id to search
	 * @return Message
	 */
	public Message getMessage(int id) {
		Message m = null;
		// Id 0 returns null without querying. getResource and getSelect do the same.
		if (id == 0) return m;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "SELECT * FROM messages WHERE id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					m = new Message();
					m.setId(cursor.getInt(0));
					m.setTitle(cursor.getString(1));
					m.setText(cursor.getString(2));
					// valueOf throws for stored text that is not a TextType constant. The catch
					// then makes the result null.
					m.setTextType(Message.TextType.valueOf(cursor.getString(3)));
				}
				cursor.close();
			}
		} catch (Exception e) {
			m = null;
		}
		
		return m;
	}
	
	/**
	 * Gets a Resource from the database according to its id
	 * @param id Resource id to search
	 * @return Resource Found resource
	 */
	public Resource getResource(int id) {
		Resource resource = null;
		if (id == 0) return resource;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "SELECT * FROM resources WHERE id=" + id;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					resource = resourceFromCursor(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) { }
		
		return resource;
	}
	
	/**
	 * Gets the resource object from current position cursor
	 * @param c Cursor positioned on a resource row
	 * @return Resource Return current resource into cursor
	 */
	private Resource resourceFromCursor(Cursor c) {
		Resource resource;
		if (c != null) {
			resource = new Resource();
			resource.setId(c.getInt(0));
			resource.setName(c.getString(1));
			// description, uri and localpath are nullable columns. They are only set when present,
			// so absent ones keep Resource's defaults.
			if (!c.isNull(2)) {
				resource.setDescription(c.getString(2));
			}
			if (!c.isNull(3)) {
				resource.setUri(c.getString(3));
			}
			if (!c.isNull(4)) {
				resource.setLocalFilePath(c.getString(4));
			}
			resource.setContenttype(Resource.ContentType.valueOf(c.getString(5)));
		} else {
			resource = null;
		}
		
		return resource;
	}
	
	/**
	 * Return a Select object from the database according it´s id
	 * @param id Select id
	 * @return Select Select
	 */
	public Select getSelect(int id) {
		Select s = null;
		if (id == 0) return s;
		
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sqlS = "SELECT * FROM selects WHERE id=" + id; 
			Cursor cursorS = db.rawQuery(sqlS, null);
			if (cursorS != null) {
				if (cursorS.moveToFirst()) {
					s = new Select();
					s.setId(cursorS.getInt(0));
					s.setTitle(cursorS.getString(1));
					s.setText(cursorS.getString(2));
					
					//Obtener los resources del select
					ArrayList<Usable> items = new ArrayList<Usable>();
					// Resources are loaded before options, so items holds all resources, then all
					// options. There is no ORDER BY, so order within each group is whatever SQLite
					// returns.
					String sqlIt = "SELECT * FROM resources WHERE id IN (SELECT idforeign FROM itemsinselect WHERE idselect=" + id + " AND entitytype='RESOURCE')";
					Cursor cursorIt = db.rawQuery(sqlIt, null);
					if (cursorIt != null) {
						if (cursorIt.moveToFirst()) {
							do {
								Resource r = resourceFromCursor(cursorIt);
								if (r != null) {
									items.add(r);
								}
							} while (cursorIt.moveToNext());
						}
						cursorIt.close();
					}
					
					//Obtener las options del Select
					sqlIt = "SELECT * FROM options WHERE id IN (SELECT idforeign FROM itemsinselect WHERE idselect=" + id + " AND entitytype='OPTION')";
					cursorIt = db.rawQuery(sqlIt, null);
					if (cursorIt != null) {
						if (cursorIt.moveToFirst()) {
							do {
								Option o = new Option();
								o.setId(cursorIt.getInt(0));
								o.setName(cursorIt.getString(1));
								o.setDescription(cursorIt.getString(2));
								o.setFunction(cursorIt.getString(3));
								items.add(o);
							} while (cursorIt.moveToNext());
						}
						cursorIt.close();
					}
					
					s.setItems(items);
				}
				cursorS.close();
			}
		} catch (Exception e) {
			s = null;
		}
		
		return s;
	}
	
	/**
	 * Delete all elements of ddbb for obtaining a clean database
	 */
	public void clean() {
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.beginTransaction();
		try {
			//borrar messages
			db.delete("messages", null, null);
			
			//borrar resources
			db.delete("resources", null, null);
			
			//borrar selects
			db.delete("selects", null, null);
			
			//borrar options
			db.delete("options", null, null);
			
			//borrar itemsinselect
			db.delete("itemsinselect", null, null);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) db.endTransaction();
		}
	}
}
