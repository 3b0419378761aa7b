/*
 * Serializable holder for a user id, a user image and token strings, which TimeRecord stores as
 * userIdentifier. It has no logic.
 */
package net.po.pequenosvelozestwo.track;

import java.io.Serializable;

public final class UserTokens implements Serializable{
	private static final long serialVersionUID = 1L;
	public String premiumToken;
	public String carPack0Token;
	public String carPack1Token;
	public String carPack2Token;
	public String trackPack1Token;
	public String trackPack2Token;
	public String userId;
	public String userImage;
}
