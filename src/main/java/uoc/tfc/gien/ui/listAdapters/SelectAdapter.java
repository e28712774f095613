package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;

import java.util.ArrayList;

import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.entities.interactive.Resource;
import uoc.tfc.gien.entities.interactive.Usable;

/**
 * Items of a select: name and description of each resource or option (inventory objects are
 * options too).
 */
public class SelectAdapter extends TwoLineAdapter<Usable> {

	public SelectAdapter(Context context, ArrayList<Usable> items) {
		super(context, items);
	}

	@Override
	protected CharSequence getTitle(Usable item) {
		if (item instanceof Resource) {
			return ((Resource) item).getName();
		}
		return ((Option) item).getName();
	}

	@Override
	protected CharSequence getSubtitle(Usable item) {
		if (item instanceof Resource) {
			return ((Resource) item).getDescription();
		}
		return ((Option) item).getDescription();
	}
}
