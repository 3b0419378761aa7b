// Stand-in for Amazon's user id response (never delivered here).
package com.amazon.inapp.purchasing;

public interface GetUserIdResponse {
	String getUserId();
}
