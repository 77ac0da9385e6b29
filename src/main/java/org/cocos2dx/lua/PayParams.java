package org.cocos2dx.lua;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order the game's Lua sends to SDKHelper.pay as JSON: sku is the product number that
 * PayHelper matches against the Google product ids, extension goes to the purchase as its payload.
 */
public class PayParams {
	String sku;
	String extension;
	private String orderId;
	private String price;
	private String productId;
	private String productName;
	private String productDesc;
	private String timestamp;

	/** Returns null when the text is not a JSON object. */
	public static PayParams parsePayParams(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			PayParams params = new PayParams();
			params.sku = obj.optString("sku");
			params.extension = obj.optString("extension");
			params.orderId = obj.optString("orderId");
			params.price = obj.optString("price");
			params.productId = obj.optString("productId");
			params.productName = obj.optString("productName");
			params.productDesc = obj.optString("productDesc");
			params.timestamp = obj.optString("timestamp");
			return params;
		} catch (JSONException e) {
			Log.e("PayParams", "bad pay params: " + json, e);
			return null;
		}
	}

	public String getSku() { return sku; }
	public String getOrderId() { return orderId; }
	public String getPrice() { return price; }
	public String getProductId() { return productId; }
	public String getProductName() { return productName; }
	public String getProductDesc() { return productDesc; }
	public String getTimestamp() { return timestamp; }
}
