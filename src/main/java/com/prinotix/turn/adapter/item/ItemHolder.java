/*
 * Base for row holders; ItemAdapter writes the row's current position here.
 */
package com.prinotix.turn.adapter.item;

import android.view.View;

public class ItemHolder {
	public int position;
	
	public ItemHolder(View row) {
	}
}
