/*
 * Returns false when disabled; otherwise returns owner.a.b applied to the stored names array.
 */
package com.mob.pushsdk.a;

class ArrayCheckB extends u.a {
	final u owner;
	final String[] names;

	ArrayCheckB(u owner, String name, String[] names) {
		owner.super(name);
		this.owner=owner;
		this.names=names;
	}

	@Override
	boolean a(boolean enabled) throws Throwable {
		return enabled&&this.owner.a.b(this.names);
	}
}
