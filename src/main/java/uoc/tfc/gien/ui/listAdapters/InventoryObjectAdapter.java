/*
 * Supplies TwoLineAdapter with each inventory object's row texts: its name above, and its units or
 * an unlimited label below.
 */
package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;

import java.util.List;

import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.interactive.InventoryObject;

/**
 * Inventory list: name of each object and its units, or "unlimited" for an INFINITE object.
 */
public class InventoryObjectAdapter extends TwoLineAdapter<InventoryObject> {

	public InventoryObjectAdapter(Context context, List<InventoryObject> objects) {
		super(context, objects);
	}

	@Override
	protected CharSequence getTitle(InventoryObject item) {
		return item.getName();
	}

	@Override
	protected CharSequence getSubtitle(InventoryObject item) {
		// Checked first, so an INFINITE object never shows its unit count.
		if (item.getAvailability() == InventoryObject.AvailabilityType.INFINITE) {
			return getContext().getString(R.string.inventory_unlimited);
		}
		// getUnits fills the format argument of the inventory_units string resource.
		return getContext().getString(R.string.inventory_units, item.getUnits());
	}
}
