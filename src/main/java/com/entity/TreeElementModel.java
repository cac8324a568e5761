/*
 * Builds a tree in memory: addChild links parent and child and gives the child a depth one below
 * its parent. isOpen holds the expand state a tree list reads. Parceling writes name then value
 * and CREATOR reads them back in that order, so a received node is a bare root.
 */
package com.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a dictionary tree (area, job function, industry, major...): a display name and its
 * code. Top-level nodes have no parent and level 0; addChild links a child one level below.
 * Parcelable so a picked list can travel in an Intent; only name and value are carried.
 */
public class TreeElementModel implements Parcelable {
	private String name;
	private String value;
	private TreeElementModel parent;
	/**
	 * getChilds returns this list itself, so a node added through that list skips addChild and
	 * keeps a null parent and level 0.
	 */
	private final List<TreeElementModel> childs = new ArrayList<TreeElementModel>();
	private int level;
	private boolean isOpen;

	public TreeElementModel(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public TreeElementModel getParent() {
		return this.parent;
	}

	public List<TreeElementModel> getChilds() {
		return this.childs;
	}

	public void addChild(TreeElementModel child) {
		child.parent = this;
		// The level is copied once, so build the tree from the top down. A child added to a root
		// gets level 1, but if that root is later added under another node, the child still reads
		// 1, not 2.
		child.level = this.level + 1;
		// There is no duplicate check, so adding the same child twice lists it twice.
		this.childs.add(child);
	}

	public int getLevel() {
		return this.level;
	}

	public boolean isOpen() {
		return this.isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public static final Parcelable.Creator<TreeElementModel> CREATOR = new Parcelable.Creator<TreeElementModel>() {
		public TreeElementModel createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote, name first; changing the order on one side
			// means changing it on the other.
			return new TreeElementModel(source.readString(), source.readString());
		}

		public TreeElementModel[] newArray(int size) {
			return new TreeElementModel[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.value);
	}
}
