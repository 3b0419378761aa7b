/*
 * Challenge subclass whose configure override is empty and sets nothing.
 */
package net.po.pequenosvelozestwo.stub;

import net.po.pequenosvelozestwo.achievements.Challenge;

public final class StubI extends Challenge {
	@Override
	protected final void configure() {

	}	
}
