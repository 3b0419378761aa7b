// Stand-in for Amazon's catalogue item (never delivered here).
package com.amazon.inapp.purchasing;

public interface Item {
	enum ItemType {
	}

	String getSku();

	String getPrice();

	ItemType getItemType();

	String getTitle();

	String getDescription();
}
