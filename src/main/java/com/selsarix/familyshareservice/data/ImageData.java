/*
 * Holds an int total, 0 until set, next to one page's ImageItem list; nothing ties the list size
 * to total.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of shared images: total count and this page's items.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<ImageItem> items;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ImageItem> getItems() {
		return items;
	}

	public void setItems(List<ImageItem> items) {
		this.items = items;
	}
}
