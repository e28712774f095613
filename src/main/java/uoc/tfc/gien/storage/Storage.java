/*
 * Locates GIE folders under a "Gies" directory on external storage and reads their JSON files into
 * strings. init must succeed first, because it is the only place that sets the static publicFolder
 * that both getPublicGies overloads list. Each listing keeps the immediate subdirectories that
 * containsGie accepts. One overload returns them as File objects, the other as GieListItem entries
 * built with the given Resources. getInfoJsonContent and getGieJsonContent point getContent at
 * info.json or gie.json inside one such folder.
 */
package uoc.tfc.gien.storage;

import android.content.res.Resources;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import uoc.tfc.gien.entities.GieListItem;

public class Storage {
	
	private static File publicFolder;
	
	private Storage() {}
	
	public String getPublicFolder(){
		return publicFolder.toString();
	}
	
	public static boolean init(){
		// Stays false, and publicFolder stays unset, when external storage is not in the
		// MEDIA_MOUNTED state, for example when it is removed or mounted read-only.
		boolean res = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			publicFolder = new File (Environment.getExternalStorageDirectory().toString(), File.separator + "Gies");
			publicFolder.mkdirs();
			res = true;
		}
		return res;
		
	}
	
	// A folder holds a GIE when it has both gie.json and info.json
	private static boolean containsGie(File folder){
		boolean hasGie=false, hasInfo=false;
		File[] children = folder.listFiles();
		// A folder that can't be listed gives null and holds no GIE.
		if (children == null) return false;
		// The loop stops as soon as both names have been seen; names must match exactly, so
		// "GIE.json" does not count.
		for (int i=0; i<children.length && (!hasGie || !hasInfo); i++){
			if (!hasGie && children[i].getName().compareTo("gie.json")==0){
				hasGie=true;
			}
			if (!hasInfo && children[i].getName().compareTo("info.json")==0){
				hasInfo=true;
			}
		}
		
		return hasGie && hasInfo;
	}
	
	public static List<File> getPublicGies(){
		List<File> list = new ArrayList<File>();
		// Relies on init having returned true, since publicFolder is assigned nowhere else.
		File[] subfolders = publicFolder.listFiles();
		// A folder that can't be listed gives null: no GIEs.
		if (subfolders == null) return list;
		for (File sub : subfolders){
			if (sub.isDirectory() && containsGie(sub)){
				list.add(sub);
			}
		}
		return list;
				
	}
	
	public static Vector<GieListItem> getPublicGies(Resources resources) throws FileNotFoundException, IOException{
		Vector<GieListItem> list = new Vector<GieListItem>();
		File[] subfolders = publicFolder.listFiles();
		// A folder that can't be listed gives null: no GIEs.
		if (subfolders == null) return list;
		for (File sub : subfolders){
			if (sub.isDirectory() && containsGie(sub)){
				list.add(new GieListItem(sub, resources));
			}
		}
		return list;
	}
	
	/**
	 * Returns "" when the path is not a regular file. Open and read errors are swallowed, so the
	 * result keeps whatever text was read before a failure.
	 */
	private static String getContent(File file){
		String res="";
		
		FileReader fr = null;
		if (file.isFile()){
			StringBuffer content = new StringBuffer();
			try{
				fr = new FileReader (file);
				BufferedReader br = new BufferedReader(fr);
				
				String linea;
				// readLine drops line endings and none are added back, so the lines "{" and "}"
				// join as "{}".
				while((linea=br.readLine())!=null){
					content.append(linea);
				}
			}
			catch(FileNotFoundException ex){}
			catch(IOException ex){}
			finally{ try{ fr.close(); }catch(Exception e){} }
			
			res=content.toString();
		}
		
		return res;
	}
	
	public static String getInfoJsonContent(File directory) throws FileNotFoundException, IOException{
		return getContent(new File(directory, File.separator + "info.json"));
	}
	
	public static String getGieJsonContent(File directory) throws FileNotFoundException, IOException{
		return getContent(new File(directory, File.separator + "gie.json"));
	}
}
