/*
 * Supplies TwoLineAdapter with each stored GIE's row texts.
 */
package uoc.tfc.gien.ui.listAdapters;

import android.content.Context;

import java.util.Vector;

import uoc.tfc.gien.entities.GieListItem;

/**
 * Stored GIEs list: name and description of each GIE.
 */
public class GieAdapter extends TwoLineAdapter<GieListItem> {

	public GieAdapter(Context context, Vector<GieListItem> gies) {
		super(context, gies);
	}

	@Override
	protected CharSequence getTitle(GieListItem item) {
		return item.getName();
	}

	@Override
	protected CharSequence getSubtitle(GieListItem item) {
		// For a GIE whose info failed to load, this is the loading error text.
		return item.getDescription();
	}
}
