/*
 * Pairs an int total, 0 until set, with one page's VideoItem list; setItems stores the given list
 * itself, so later changes to it show here.
 */
package com.selsarix.familyshareservice.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable page of shared videos: total count and this page's items.
 */
public class VideoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int total;
	private List<VideoItem> items;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<VideoItem> getItems() {
		return items;
	}

	public void setItems(List<VideoItem> items) {
		this.items = items;
	}
}
