/*
 * Returns false when disabled; otherwise the result of owner.a.f().
 */
package com.mob.pushsdk.a;

class FlagCheck extends u.a {

	final u owner;

	FlagCheck(u owner, String name) {
		owner.super(name);
		this.owner=owner;
	}

	@Override
	boolean a(boolean enabled) throws Throwable {
		return enabled&&this.owner.a.f();
	}
}
