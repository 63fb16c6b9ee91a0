/*
 * Plain pair of text views for a device name and address in a list row.
 */
package com.galtania.holder;

import android.widget.TextView;

public class ViewHolder {

	public TextView tv_devName;

	public TextView tv_devAddress;
}
