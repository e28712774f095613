package uoc.tfc.gien.database;

/**
 * Relation for items on select and their type
 */
public class ItemInSelect {
	/**
	 * Mirrors one itemsinselect row. The three fields together form that table's primary key.
	 */
	private int idForeign;
	private int idSelect;
	/**
	 * Expected to hold a Usable.Type name, because getSelect matches only 'RESOURCE' and 'OPTION'.
	 * Other strings are stored but never read back.
	 */
	private String entityType;
	
	/**
	 * Creates the relationship between the select and its elements
	 * @param idforeign Usable id
	 * @param idselect Select id
	 * @param type Type of the usable
	 */
	public ItemInSelect(int idforeign, int idselect, String type) {
		setIdForeign(idforeign);
		setIdSelect(idselect);
		setType(type);
	}
	
	/**
	 * Gets idforeign
	 * @return int idforeign
	 */
	public int getIdForeign() {
		return idForeign;
	}
	
	/**
	 * Set idforeign
	 * @param idForeign Id usable
	 */
	public void setIdForeign(int idForeign) {
		this.idForeign = idForeign;
	}
	
	/**
	 * Get idSelect
	 * @return Int idselect
	 */
	public int getIdSelect() {
		return idSelect;
	}
	
	/**
	 * Sets the idselect
	 * @param idSelect Select id
	 */
	public void setIdSelect(int idSelect) {
		this.idSelect = idSelect;
	}
	
	/**
	 * Gets the Usable type
	 * @return String entityType
	 */
	public String getType() {
		return entityType;
	}
	
	/**
	 * Sets the Usable type
	 * @param type String type
	 */
	public void setType(String type) {
		this.entityType = type;
	}
}
