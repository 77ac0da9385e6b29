/*
 * Returns false when disabled; otherwise returns owner.a.a applied to the stored names array.
 */
package com.mob.pushsdk.a;

class ArrayCheckA extends u.a {
	final u owner;
	final String[] names;

	ArrayCheckA(u owner, String name, String[] names) {
		owner.super(name);
		this.owner=owner;
		this.names=names;
	}

	@Override
	boolean a(boolean enabled) throws Throwable {
		return enabled&&this.owner.a.a(this.names);
	}
}
