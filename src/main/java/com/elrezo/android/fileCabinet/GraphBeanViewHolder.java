/*
 * Holds two TextViews, a first and a second line. They are set once through the package-private
 * constructor and exposed only through getters.
 */
package com.elrezo.android.fileCabinet;

import android.widget.TextView;

public class GraphBeanViewHolder {

	private TextView firstLine;
	private TextView secondLine;
	
	GraphBeanViewHolder(TextView firstLine, TextView secondLine) {
		
		this.firstLine = firstLine;
		this.secondLine = secondLine;
	}

	public TextView getFirstLine() {
		return firstLine;
	}

	public TextView getSecondLine() {
		return secondLine;
	}
	
}
