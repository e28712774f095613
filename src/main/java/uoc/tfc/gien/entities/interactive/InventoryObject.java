package uoc.tfc.gien.entities.interactive;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Entity Inventory object
 */
public class InventoryObject extends Option implements Usable, Serializable  {
    /**
     * Enum Tipus InventoryObject can be INFINITE or LIMITED
     */
    public enum AvailabilityType {
        INFINITE,
        LIMITED
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////// VARIABLE DECLARATION ///////////////////////
    ////////////////////////////////////////////////////////////////////
    // UID serializable methods
    private static final long serialVersionUID = 1L;
    // The availability of the object
    private AvailabilityType availability;
    // Units of the object if the type is LIMITED
    private int units;

    ////////////////////////////////////////////////////////////////////
    ///////////////////////// CLASS CONSTRUCTORS ///////////////////////
    ////////////////////////////////////////////////////////////////////
    public InventoryObject() {
    }

    /**
     * units is stored as given whatever the availability, so an INFINITE object may still carry a
     * units value.
     */
    public InventoryObject(int id, String name, String description, String function, AvailabilityType availability, int units) {
        super(id, name, description, function);
        this.setAvailability(availability);
        this.setUnits(units);
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////////// INTERFACE METHODS //////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * Init and parse the JSON data to create the object
     * @param jsonData Json data to create the object
     * @return true if pass
     */
    @Override
    public boolean loadJSON(JSONObject jsonData) {
        boolean res;

        // The parent's return value is not used; only the availability and units parsing below
        // decides the result.
        super.loadJSON(jsonData);
        try {
            // valueOf is case-sensitive and throws for an unknown name, and a missing key throws
            // too; either ends in false. If "units" fails, the availability set here stays.
            setAvailability(InventoryObject.AvailabilityType.valueOf(jsonData.getString("availability")));
            setUnits(jsonData.getInt("units"));

            res = true;

        } catch (Exception ex) {
            ex.printStackTrace();
            res = false;
        }

        return res;
    }

    ////////////////////////////////////////////////////////////////////
    ////////////////////// GETTER & SETTER METHODS /////////////////////
    ////////////////////////////////////////////////////////////////////
    public AvailabilityType getAvailability() {
        return availability;
    }

    public void setAvailability(AvailabilityType availability) {
        this.availability = availability;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }
}
