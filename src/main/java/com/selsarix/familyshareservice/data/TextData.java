/*
 * Pairs an int total, 0 by default, with one page's TextItem list; the two are set separately and
 * nothing keeps them in step.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of shared texts: total count and this page's items.
 */
public class TextData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<TextItem> items;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<TextItem> getItems() {
		return items;
	}

	public void setItems(List<TextItem> items) {
		this.items = items;
	}
}
