/*
 * Value object for either a catalogue product (sku, price, type, description, title) or a purchase
 * (sku and transaction id, with response code and date set afterwards). Which fields are filled
 * depends on the constructor used. Equality and hashing use only the sku, so a HashSet of records
 * holds at most one record per sku.
 */
package net.po.enceladus.core.billing;

/**
 * Contains product or purchase data
 *
 */
public final class ProductRecord {
	private String sku;
	private String price;
	private String type;
	private String description;
	private String title;
	private String responseCode;
	private String purchaseDate;
	private String transactionId;
	

	/**
	 * Parameter order is description before title.
	 */
	public ProductRecord(String sku, String price, String type, String description, String title) {
		this.sku = sku;
		this.price = price;
		this.type = type;
		this.description = description;
		this.title = title;
	}
	
	
	public ProductRecord(String sku, String transactionId) {
		this.sku = sku;
		this.transactionId = transactionId;
	}


	public final String getSku() {
		return sku;
	}

	public final String getPrice() {
		return price;
	}

	public final String getDescription() {
		return description;
	}

	public final String getTitle() {
		return title;
	}

	@Override
	public final String toString() {
		return sku + " - " + price + " \n Type: " + type + " - Desc: " + description + " \n" + title;
	}

	public final void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public final void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	public final String getResponseCode() {
		return this.responseCode;
	}

	public final String getPurchaseDate() {
		return this.purchaseDate;
	}


	public final String getTransactionId() {
		return this.transactionId;
	}

	@Override
	public final int hashCode() {
		// Records with a null sku hash to -1.
		int hash = sku != null ? sku.hashCode() : -1;
		return hash;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean ret = false;
		// A record with a null sku never equals anything; a non-null sku matches any ProductRecord
		// with the same sku, whatever its other fields.
		if (obj != null && obj instanceof ProductRecord && this.sku != null) {
			ProductRecord item = (ProductRecord) obj;
			ret = this.sku.equals(item.sku);
		}
		return ret;
	}

}
